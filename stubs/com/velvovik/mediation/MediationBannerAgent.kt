// Stand-in for the mediation SDK's MediationBannerAgent (the host that loads the adapters): a banner
// of the size the host asks for, and the hooks the host calls on a shown banner.
package com.velvovik.mediation

import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import com.cleversolutions.ads.AdSize
import com.velvovik.sdk.nativead.NativeAdContent

abstract class MediationBannerAgent(placementId: String) : MediationAgent(placementId) {

    var size: AdSize = AdSize.BANNER

    /** 0 banner, 1 leaderboard, 2 medium rectangle. */
    val sizeId: Int
        get() = when {
            size.height >= 250 -> 2
            size.height >= 90 -> 1
            else -> 0
        }

    init {
        adType = AdType.Banner
    }

    abstract fun getView(): View?

    open fun create() {
    }

    open fun impressionComplete() {
    }

    open fun pause() {
    }

    open fun resume() {
    }

    open fun onNativeAdLoaded(ad: NativeAdContent) {
    }

    fun createLayoutParams() =
        FrameLayout.LayoutParams(toPixels(size.width), toPixels(size.height), Gravity.CENTER)

    fun createAdaptiveLayout() = FrameLayout.LayoutParams(
        toPixels(size.width), toPixels(size.height), Gravity.CENTER_HORIZONTAL or Gravity.TOP
    )

    private fun toPixels(dp: Int) = (dp * context.resources.displayMetrics.density).toInt()
}
