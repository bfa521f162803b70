/*
 * Loads and shows a Google Ad Manager interstitial. onRequestMainThread starts
 * AdManagerInterstitialAd.load. On success the ad is stored and its response id recorded before
 * onAdLoaded runs, and on failure the error goes to AdRequestHelper. showAd attaches a new
 * FullScreenCallback as both the content and paid event listener, then shows the ad. disposeAd
 * detaches that callback and drops the ad, so isAdCached then reports false.
 */
package com.velvovik.adapters.admob

import android.app.Activity
import com.velvovik.mediation.MediationAgent
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback

internal class AdManagerInterstitialAgent(adUnit: String) : MediationAgent(adUnit) {

    private var ad: AdManagerInterstitialAd? = null
    private var callback: FullScreenCallback? = null

    init {
        // Always waits for payments, unlike the banner agents, which ask AdRequestHelper.
        setWaitForPayments(true)
        showWithoutNetwork = true
    }

    override fun disposeAd() {
        super.disposeAd()
        callback = null
        // Detaches the callback from the ad before dropping it, so the ad no longer reports to
        // this agent's callback.
        ad?.fullScreenContentCallback = null
        ad = null
    }

    override fun isAdCached(): Boolean {
        // Both the base state and a held ad are needed, so a disposed agent never counts as
        // cached.
        return super.isAdCached() && ad != null
    }

    override fun onRequestMainThread() {
        AdManagerInterstitialAd.load(
            contextService.context,
            placementId,
            AdRequestHelper.createRequest(this).build(),
            object : AdManagerInterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitialAd: AdManagerInterstitialAd) {
                    this@AdManagerInterstitialAgent.ad = interstitialAd
                    creativeIdentifier = interstitialAd.responseInfo.responseId
                    this@AdManagerInterstitialAgent.onAdLoaded()
                }

                override fun onAdFailedToLoad(error: LoadAdError) {
                    AdRequestHelper.onAdFailedToLoad(this@AdManagerInterstitialAgent, error)
                }
            })
    }

    override fun requestAd() {
        requestMainThread()
    }

    override fun showAd(activity: Activity) {
        // A local copy lets the null check smart cast the mutable property.
        val ad = ad
        if (ad == null) {
            onAdNotReadyToShow()
        } else {
            // A new callback is made for every show, and the field keeps the latest one until
            // disposeAd.
            val callback = FullScreenCallback(this).also { callback = it }
            ad.fullScreenContentCallback = callback
            ad.onPaidEventListener = callback
            ad.show(activity)
        }
    }

}
