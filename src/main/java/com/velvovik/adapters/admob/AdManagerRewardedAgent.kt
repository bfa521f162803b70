/*
 * Loads and shows a Google rewarded ad through the same load, show and dispose flow as the
 * interstitial agent. The agent is also the OnUserEarnedRewardListener passed to show, so an
 * earned reward becomes onAdCompleted. showAd attaches a new FullScreenCallback for content and
 * paid events before showing. disposeAd clears this class's fields before calling super.disposeAd,
 * which is the reverse of the interstitial agent's order.
 */
package com.velvovik.adapters.admob

import android.app.Activity
import com.velvovik.mediation.MediationAgent
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

internal class AdManagerRewardedAgent(adUnit: String) : MediationAgent(adUnit), OnUserEarnedRewardListener {

    private var ad: RewardedAd? = null
    private var callback: FullScreenCallback? = null

    init {
        setWaitForPayments(true)
        // Lets the ad be shown without a network connection, the same as in the interstitial
        // agent.
        showWithoutNetwork = true
    }

    override fun disposeAd() {
        callback = null
        ad?.fullScreenContentCallback = null
        ad = null
        super.disposeAd()
    }

    override fun isAdCached(): Boolean {
        // Cached only while the base state agrees and a loaded ad is held.
        return super.isAdCached() && ad != null
    }

    override fun onRequestMainThread() {
        RewardedAd.load(
            contextService.context,
            placementId,
            AdRequestHelper.createRequest(this).build(),
            object : RewardedAdLoadCallback() {
                override fun onAdLoaded(rewardedAd: RewardedAd) {
                    this@AdManagerRewardedAgent.ad = rewardedAd
                    // Records the response id before onAdLoaded, so it is already set when the
                    // agent reports the load.
                    creativeIdentifier = rewardedAd.responseInfo.responseId
                    this@AdManagerRewardedAgent.onAdLoaded()
                }

                override fun onAdFailedToLoad(error: LoadAdError) {
                    AdRequestHelper.onAdFailedToLoad(this@AdManagerRewardedAgent, error)
                }
            })
    }

    override fun onUserEarnedReward(rewardItem: RewardItem) {
        // Ignores the reward's type and amount, and only marks the ad completed.
        onAdCompleted()
    }

    override fun requestAd() {
        requestMainThread()
    }

    override fun showAd(activity: Activity) {
        val ad = ad
        if (ad == null) {
            onAdNotReadyToShow()
        } else {
            // Each show gets its own callback, which also serves as the paid event listener.
            val callback = FullScreenCallback(this).also { callback = it }
            ad.fullScreenContentCallback = callback
            ad.onPaidEventListener = callback
            // Passes this agent as the reward listener, so onUserEarnedReward fires on this
            // instance.
            ad.show(activity, this)
        }
    }

}
