/*
 * Rewarded agent that loads through the IronSource manual rewarded listener and shows only when
 * the SDK reports a video as available.
 */
package com.velvovik.adapters.ironsource

import android.app.Activity

import com.ironsource.mediationsdk.IronSource

internal class IronSourceRewardedAgent(unitId: String) : IronSourceInterstitialBaseAgent(unitId) {

    override fun requestAd() {
        // Clears the previous ad info before attaching this agent as listener and loading.
        setAdInfo(null)
        IronSource.setLevelPlayRewardedVideoManualListener(this)
        IronSource.loadRewardedVideo()
    }

    override fun showAd(activity: Activity) {
        if (IronSource.isRewardedVideoAvailable()) {
            // Impression listening starts only when a show actually happens.
            IronSource.addImpressionDataListener(this)
            IronSource.showRewardedVideo(activity)
        } else {
            onAdNotReadyToShow()
        }
    }
}
