/*
 * Banner layout for the IronSource SDK that takes its activity from a ContextService instead of
 * its own context. It reports touches to DetectTouchUtils before normal dispatch and can hide
 * itself from visibility checks through a public flag. Copies made by the b override are built the
 * same way, so they share the ContextService.
 */
package com.velvovik.adapters.ironsource

import android.content.Context
import android.graphics.Point
import android.graphics.Rect
import android.view.MotionEvent

import com.velvovik.mediation.ContextService
import com.ironsource.mediationsdk.IronSourceBannerLayout
import com.safedk.android.analytics.brandsafety.DetectTouchUtils

internal class ContextAwareBannerLayout(
    context: Context,
    private val contextService: ContextService,
) : IronSourceBannerLayout(context) {

    /**
     * When set, the layout reports that no part of it is visible on screen.
     */
    var flagToDisableAutoRefreshByISMediation: Boolean = false

    override fun b(): IronSourceBannerLayout {
        // Create clone layout.
        return ContextAwareBannerLayout(context, contextService).apply {
            setBannerSize(this@ContextAwareBannerLayout.size)
            setPlacementName(this@ContextAwareBannerLayout.placementName)
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        DetectTouchUtils.viewOnTouch("com.supersonicads", this, ev)
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Null whenever the service has no current activity.
     */
    override fun getActivity() = contextService.activityOrNull

    override fun getGlobalVisibleRect(r: Rect?, globalOffset: Point?): Boolean {
        // Returns false without filling r, so no part of the layout counts as visible and the rect
        // stays as passed.
        if (flagToDisableAutoRefreshByISMediation) return false
        return super.getGlobalVisibleRect(r, globalOffset)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The zero-size branch is never taken; measuring is always left to the superclass.
        if (1 == 0) {
            setMeasuredDimension(0, 0)
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }
}
