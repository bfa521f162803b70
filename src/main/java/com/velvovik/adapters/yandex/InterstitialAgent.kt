/*
 * Loads and shows a Yandex interstitial for mediation. Each request creates a new loader that this
 * agent listens on, and a loaded ad is stored and then reported. Showing attaches the event
 * listener, shows the ad and sets the billing URL. The ad counts as cached only while the base
 * check passes and an ad is stored. Disposal detaches both listeners and drops both references.
 */
package com.velvovik.adapters.yandex

import android.app.Activity
import com.velvovik.mediation.MediationAgent
import com.yandex.mobile.ads.common.AdError
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.interstitial.InterstitialAd
import com.yandex.mobile.ads.interstitial.InterstitialAdEventListener
import com.yandex.mobile.ads.interstitial.InterstitialAdLoadListener
import com.yandex.mobile.ads.interstitial.InterstitialAdLoader

class InterstitialAgent(
    id: String,
    private val markup: String? = null,
    private val billingUrl: String? = null
) : MediationAgent(id), InterstitialAdEventListener, InterstitialAdLoadListener {

    private var loader: InterstitialAdLoader? = null
    private var interstitialAd: InterstitialAd? = null

    init {
        setWaitForPayments(true)
        showWithoutNetwork = false
    }

    override fun isAdCached(): Boolean = super.isAdCached() && interstitialAd != null

    override fun disposeAd() {
        super.disposeAd()
        loader?.setAdLoadListener(null)
        interstitialAd?.setAdEventListener(null)
        interstitialAd = null
        loader = null
    }

    override fun requestAd() {
        requestMainThread()
    }

    override fun onRequestMainThread() {
        val loader = InterstitialAdLoader(context)
        loader.setAdLoadListener(this)
        loader.loadAd(YandexAdHelper.parseAdRequest(placementId, markup))
        this.loader = loader
    }

    override fun showAd(activity: Activity) {
        val ad = interstitialAd
        // With no stored ad, the base is told the ad is not ready and nothing is shown.
        if (ad == null) {
            onAdNotReadyToShow()
            return
        }
        ad.setAdEventListener(this)
        ad.show(activity)
        YandexAdHelper.setBillingUrl(billingUrl)
    }

    override fun onAdFailedToLoad(error: AdRequestError) {
        YandexAdHelper.parseError(this, error)
    }

    override fun onAdLoaded(interstitialAd: InterstitialAd) {
        // The ad is stored before the base callback, so isAdCached and showAd can see it.
        this.interstitialAd = interstitialAd
        onAdLoaded()
    }

    override fun onAdFailedToShow(adError: AdError) {
        // The Yandex error description is wrapped in an Exception for the base class.
        onAdFailedToShow(Exception(adError.description))
    }

    override fun onAdDismissed() {
        // Called when ad is dismissed.
        onAdClosed()
    }

    override fun onAdImpression(data: ImpressionData?) {
        YandexAdHelper.parseImpressionData(this, data)
    }
}
