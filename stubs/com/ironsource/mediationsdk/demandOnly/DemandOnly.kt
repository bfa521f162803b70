// Stand-in for the IronSource SDK's demand-only listeners and banner layout. A loaded layout holds a
// plain ad view (a click on it is the ad's click) and tells its listener it was shown when it is
// attached to a window.
package com.ironsource.mediationsdk.demandOnly

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import com.ironsource.mediationsdk.ISBannerSize
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.logger.IronSourceError

interface ISDemandOnlyInterstitialListener {
    fun onInterstitialAdReady(placementId: String?)
    fun onInterstitialAdLoadFailed(placementId: String?, error: IronSourceError)
    fun onInterstitialAdOpened(placementId: String?)
    fun onInterstitialAdClosed(placementId: String?)
    fun onInterstitialAdShowFailed(placementId: String?, error: IronSourceError)
    fun onInterstitialAdClicked(placementId: String?)
}

interface ISDemandOnlyRewardedVideoListener {
    fun onRewardedVideoAdLoadSuccess(instanceId: String?)
    fun onRewardedVideoAdLoadFailed(instanceId: String?, error: IronSourceError?)
    fun onRewardedVideoAdOpened(instanceId: String?)
    fun onRewardedVideoAdClosed(instanceId: String?)
    fun onRewardedVideoAdShowFailed(instanceId: String?, error: IronSourceError?)
    fun onRewardedVideoAdClicked(instanceId: String?)
    fun onRewardedVideoAdRewarded(instanceId: String?)
}

interface ISDemandOnlyBannerListener {
    fun onBannerAdLoaded(placementId: String?)
    fun onBannerAdLoadFailed(placementId: String?, error: IronSourceError)
    fun onBannerAdShown(placementId: String?)
    fun onBannerAdClicked(placementId: String?)
    fun onBannerAdLeftApplication(placementId: String?)
}

class ISDemandOnlyBannerLayout(activity: Activity, private val size: ISBannerSize) :
    FrameLayout(activity) {
    private var listener: ISDemandOnlyBannerListener? = null
    private var placementId: String? = null
    var bannerView: View? = null
        private set
    var isDestroyed = false
        private set

    fun setBannerDemandOnlyListener(listener: ISDemandOnlyBannerListener) {
        this.listener = listener
    }

    internal fun load(placementId: String) = IronSource.load(placementId, IronSource.AD_UNIT.BANNER,
        { listener?.onBannerAdLoadFailed(placementId, it) }) {
        this.placementId = placementId
        bannerView = View(context).apply { setOnClickListener { listener?.onBannerAdClicked(placementId) } }
        addView(bannerView, LayoutParams(size.containerParams.width, size.containerParams.height))
        listener?.onBannerAdLoaded(placementId)
    }

    internal fun destroy() {
        isDestroyed = true
        bannerView = null
        removeAllViews()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (bannerView != null) listener?.onBannerAdShown(placementId)
    }
}
