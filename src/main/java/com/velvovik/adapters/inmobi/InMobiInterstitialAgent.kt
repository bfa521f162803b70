/*
 * Adapts an InMobi interstitial, including rewarded use through onRewardsUnlocked, to the
 * mediation agent. Loading follows two paths: with a bidding unit, preloadBid preloads during
 * bidding and the later request calls preloadManager.load() on the same interstitial; without one,
 * the request calls load(). The inner listener sends fetch results to the bidding unit and turns
 * load, display, click, dismiss and reward callbacks into the agent's events. Unlike the banner,
 * the SDK object needs an Activity, taken from the caller or from findActivity. showAd shows only
 * when the SDK reports the ad ready; disposeAd drops the held interstitial without calling any SDK
 * teardown.
 */
package com.velvovik.adapters.inmobi

import android.app.Activity
import android.content.Context
import com.velvovik.mediation.MediationAgent
import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiInterstitial
import com.inmobi.ads.listeners.InterstitialAdEventListener

internal class InMobiInterstitialAgent(
    private val placement: Long,
    bidding: InMobiBiddingUnit?
) : MediationAgent(placement.toString()), InMobiBiddingUnit.BiddingAgent {

    init {
        // This agent opts out of the base class's showWithoutNetwork behaviour.
        showWithoutNetwork = false
    }

    /**
     * Holds the bidding unit; whether it is null selects the load path in onRequestMainThread.
     */
    private val listener = InterstitialListener(bidding)
    private var interstitial: InMobiInterstitial? = null

    override fun isAdCached(): Boolean {
        // Also needs a held interstitial, so the result turns false after disposeAd.
        return super.isAdCached() && interstitial != null
    }

    private inner class InterstitialListener(val biddingUnit: InMobiBiddingUnit?) :
        InterstitialAdEventListener() {

        override fun onAdLoadSucceeded(inMobiInterstitial: InMobiInterstitial, info: AdMetaInfo) {
            creativeIdentifier = info.creativeID
            onAdLoaded()
        }

        override fun onAdLoadFailed(
            inMobiInterstitial: InMobiInterstitial,
            status: InMobiAdRequestStatus
        ) {
            onAdFailedToLoad(status.message, AdapterUtils.toErrorCode(status))
        }

        override fun onAdFetchSuccessful(inMobiInterstitial: InMobiInterstitial, info: AdMetaInfo) {
            // Tagged with this agent, so the unit ignores results from agents that are no longer
            // current.
            biddingUnit?.onLoadSucceeded(this@InMobiInterstitialAgent, info)
        }

        override fun onAdFetchFailed(
            inMobiInterstitial: InMobiInterstitial,
            status: InMobiAdRequestStatus
        ) {
            biddingUnit?.onLoadFailed(this@InMobiInterstitialAgent, status)
        }

        override fun onAdClicked(inMobiInterstitial: InMobiInterstitial, params: Map<Any, Any>) {
            onAdClicked()
        }

        override fun onAdDisplayed(inMobiInterstitial: InMobiInterstitial, info: AdMetaInfo) {
            onAdShown()
        }

        override fun onAdDisplayFailed(inMobiInterstitial: InMobiInterstitial) {
            // The SDK gives no detail here, so an Exception with no message is reported.
            onAdFailedToShow(Exception())
        }

        override fun onAdDismissed(inMobiInterstitial: InMobiInterstitial) {
            onAdClosed()
        }

        override fun onRewardsUnlocked(
            inMobiInterstitial: InMobiInterstitial,
            params: Map<Any, Any>
        ) {
            // Unlocked rewards are reported as completion of the ad.
            onAdCompleted()
        }
    }

    fun createInterstitial(context: Activity): InMobiInterstitial {
        // This agent is passed to the SDK as its listener at construction, so no separate
        // setListener call is needed.
        val inMobiInterstitial = InMobiInterstitial(context, placement, listener)
        inMobiInterstitial.setExtras(AdapterUtils.createExtras(privacySettings))
        interstitial = inMobiInterstitial
        return inMobiInterstitial
    }

    override fun disposeAd() {
        super.disposeAd()
        interstitial = null
    }

    override fun onRequestMainThread() {
        // Reuses the interstitial built by preloadBid; otherwise one is built with the activity
        // from findActivity.
        val interstitial = interstitial ?: createInterstitial(findActivity())
        if (listener.biddingUnit != null)
            interstitial.preloadManager.load()
        else interstitial.load()
    }

    override fun requestAd() {
        requestMainThread()
    }

    /**
     * The activity argument is not used. Readiness comes from the SDK's isReady rather than
     * isAdCached; when it is false, onAdNotReadyToShow is called.
     */
    override fun showAd(activity: Activity) {
        val interstitial = interstitial
        if (interstitial != null && interstitial.isReady)
            interstitial.show()
        else onAdNotReadyToShow()
    }

    override fun preloadBid(context: Context, bidding: InMobiBiddingUnit) {
        val interstitial = interstitial
            ?: createInterstitial(context as? Activity ?: findActivity())
        interstitial.preloadManager.preload()
    }
}
