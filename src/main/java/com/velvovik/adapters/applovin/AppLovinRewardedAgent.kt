/*
 * Loads and shows AppLovin rewarded ads through an AppLovinIncentivizedInterstitial, which holds
 * the preloaded ad itself. Each requestAd replaces that object and preloads it with this agent as
 * the load listener. showAd passes the agent as reward, display and click listener. Only a
 * verified reward produces onAdCompleted; quota, rejection and validation failures pass without
 * any event.
 */
package com.velvovik.adapters.applovin

import android.app.Activity
import com.applovin.adview.AppLovinIncentivizedInterstitial
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdDisplayListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinAdRewardListener
import com.applovin.sdk.AppLovinSdk
import com.velvovik.mediation.MediationAgent

class AppLovinRewardedAgent(zone: String, private val sdk: AppLovinSdk) : MediationAgent(zone),
    AppLovinAdLoadListener, AppLovinAdDisplayListener, AppLovinAdClickListener,
    AppLovinAdRewardListener {

    private var incentivized: AppLovinIncentivizedInterstitial? = null

    override fun requestAd() {
        // An empty placement ID creates a default instance; otherwise the instance is bound to
        // that zone.
        incentivized = if (placementId.isEmpty()) {
            AppLovinIncentivizedInterstitial.create(sdk)
        } else {
            AppLovinIncentivizedInterstitial.create(placementId, sdk)
        }
        incentivized!!.preload(this)
    }

    override fun showAd(activity: Activity) {
        val incentivized = incentivized
        // isAdCached only needs the object to exist, so readiness is checked again here before
        // showing.
        if (incentivized == null || !incentivized.isAdReadyToDisplay()) {
            onAdNotReadyToShow()
            return
        }

        // No video playback listener is passed.
        incentivized.show(activity, this, null, this, this)
    }

    override fun disposeAd() {
        super.disposeAd()
        incentivized = null
    }

    override fun failedToReceiveAd(errorCode: Int) {
        MaxAdapterHelper.onAdLoadFailed(this, errorCode)
    }

    override fun isAdCached(): Boolean {
        return super.isAdCached() && incentivized != null
    }

    override fun adReceived(ad: AppLovinAd?) {
        // The ad is not kept here because the incentivized object already holds it.
        onAdLoaded()
    }

    override fun validationRequestFailed(ad: AppLovinAd?, responseCode: Int) {
        // Ignore
    }

    override fun adDisplayed(ad: AppLovinAd?) {
        onAdShown()
    }

    override fun adHidden(ad: AppLovinAd?) {
        onAdClosed()
    }

    override fun adClicked(ad: AppLovinAd?) {
        onAdClicked()
    }

    override fun userRewardVerified(ad: AppLovinAd?, options: Map<String, String>?) {
        onAdCompleted()
    }

    override fun userOverQuota(ad: AppLovinAd?, options: Map<String, String>?) {
        // Ignore
    }

    override fun userRewardRejected(ad: AppLovinAd?, options: Map<String, String>?) {
        // Ignore
    }
}
