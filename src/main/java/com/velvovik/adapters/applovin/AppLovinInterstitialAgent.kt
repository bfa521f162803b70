/*
 * Loads AppLovin interstitial ads and keeps the received ad in loadedAd. Each showAd call creates
 * a new AppLovinInterstitialAd to show the stored ad. SDK display, hide and click callbacks are
 * forwarded to the agent's events, and disposeAd drops the stored ad.
 */
package com.velvovik.adapters.applovin

import android.app.Activity
import com.applovin.adview.AppLovinInterstitialAd
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdDisplayListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinAdSize
import com.applovin.sdk.AppLovinSdk
import com.velvovik.mediation.MediationAgent

class AppLovinInterstitialAgent(zone: String, private val sdk: AppLovinSdk) : MediationAgent(zone),
    AppLovinAdLoadListener, AppLovinAdDisplayListener, AppLovinAdClickListener {

    private var loadedAd: AppLovinAd? = null

    override fun requestAd() {
        if (placementId.isEmpty()) {
            sdk.adService.loadNextAd(AppLovinAdSize.INTERSTITIAL, this)
        } else {
            sdk.adService.loadNextAdForZoneId(placementId, this)
        }
    }

    override fun showAd(activity: Activity) {
        // The local copy lets the null check smart-cast the mutable field.
        val loadedAd = loadedAd
        if (loadedAd == null) {
            onAdNotReadyToShow()
            return
        }

        val interstitialAd = AppLovinInterstitialAd.create(sdk, activity)
        interstitialAd.setAdClickListener(this)
        interstitialAd.setAdDisplayListener(this)

        interstitialAd.showAndRender(loadedAd)
    }

    override fun disposeAd() {
        super.disposeAd()
        loadedAd = null
    }

    override fun failedToReceiveAd(errorCode: Int) {
        MaxAdapterHelper.onAdLoadFailed(this, errorCode)
    }

    override fun isAdCached(): Boolean {
        // Both the base cache state and a stored ad are needed. A null ad from the SDK still fires
        // onAdLoaded but leaves this false, so showAd reports not ready.
        return super.isAdCached() && loadedAd != null
    }

    override fun adReceived(ad: AppLovinAd?) {
        loadedAd = ad
        onAdLoaded()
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
}
