// Stand-in for the LevelPlay SDK's banner view and its listener: loads for an ad unit id, holds a
// plain ad view (a click on it is the ad's click) and counts an impression when it is attached to a
// window.
package com.unity3d.mediation.banner

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.LevelPlayAdSize

interface LevelPlayBannerAdViewListener {
    fun onAdLoaded(levelPlayAdInfo: LevelPlayAdInfo)
    fun onAdLoadFailed(error: LevelPlayAdError)
    fun onAdClicked(levelPlayAdInfo: LevelPlayAdInfo)
}

class LevelPlayBannerAdView(context: Context, private val adUnitId: String) : FrameLayout(context) {
    private var adSize = LevelPlayAdSize.BANNER
    private var listener: LevelPlayBannerAdViewListener? = null
    private var ad: AdInfo? = null

    fun setAdSize(size: LevelPlayAdSize) {
        adSize = size
    }

    fun setBannerListener(listener: LevelPlayBannerAdViewListener) {
        this.listener = listener
    }

    fun loadAd() = IronSource.load(adUnitId, IronSource.AD_UNIT.BANNER,
        { listener?.onAdLoadFailed(LevelPlayAdError(it.errorCode, it.errorMessage)) }) { loaded ->
        ad = loaded
        removeAllViews()
        addView(View(context).apply {
            setOnClickListener { listener?.onAdClicked(LevelPlayAdInfo(loaded)) }
        }, LayoutParams(adSize.width, adSize.height))
        listener?.onAdLoaded(LevelPlayAdInfo(loaded))
    }

    /** The stand-in does not refresh. */
    fun pauseAutoRefresh() {
    }

    fun destroy() {
        ad = null
        removeAllViews()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        ad?.let { IronSource.impression(it) }
    }
}
