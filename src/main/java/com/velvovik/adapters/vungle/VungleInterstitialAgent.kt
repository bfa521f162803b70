/*
 * Loads a Vungle InterstitialAd from bid markup and maps its fullscreen callbacks to agent events.
 * Start is reported as shown, end as closed, and impression as revenue paid, while load and play
 * failures go to separate handlers. The stored ad in fullscreenAd is what isAdCached and showAd
 * depend on, and disposeAd clears it. The class is open and exposes its markup and a setter for
 * the stored ad, so a subclass can load a different fullscreen ad type and still reuse these
 * callbacks and showAd.
 */
package com.velvovik.adapters.vungle

import android.app.Activity
import com.velvovik.mediation.MediationAgent
import com.vungle.ads.BaseAd
import com.vungle.ads.BaseFullscreenAd
import com.vungle.ads.FullscreenAdListener
import com.vungle.ads.InterstitialAd
import com.vungle.ads.VungleError

internal open class VungleInterstitialAgent(id: String, private val adMarkup: String) :
    MediationAgent(id), FullscreenAdListener {

    init {
        setWaitForPayments(true)
    }

    private var fullscreenAd: BaseFullscreenAd? = null

    protected fun getAdMarkup(): String {
        return adMarkup
    }

    protected fun setFullscreenAd(ad: BaseFullscreenAd?) {
        fullscreenAd = ad
    }

    override fun disposeAd() {
        super.disposeAd()
        fullscreenAd = null
    }

    override fun isAdCached(): Boolean {
        // Both the base state and a stored ad are required, so once disposeAd clears the ad this
        // returns false.
        return super.isAdCached() && fullscreenAd != null
    }

    override fun onAdClicked(baseAd: BaseAd) {
        onAdClicked()
    }

    override fun onAdEnd(baseAd: BaseAd) {
        onAdClosed()
    }

    override fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError) {
        VungleErrorHandler.onLoadFailed(this, adError)
    }

    override fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError) {
        VungleErrorHandler.onPlayFailed(this, adError)
    }

    override fun onAdImpression(baseAd: BaseAd) {
        onAdRevenuePaid()
    }

    override fun onAdLeftApplication(baseAd: BaseAd) {

    }

    override fun onAdLoaded(baseAd: BaseAd) {
        creativeIdentifier = baseAd.getCreativeId()
        onAdLoaded()
    }

    override fun onAdStart(baseAd: BaseAd) {
        onAdShown()
    }

    override fun requestAd() {
        val vungleInterstitialAd = InterstitialAd(
            context.applicationContext, placementId
        )
        vungleInterstitialAd.setAdListener(this)

        vungleInterstitialAd.load(adMarkup)

        // Each request replaces any earlier stored ad reference with the new ad.
        fullscreenAd = vungleInterstitialAd
    }

    override fun showAd(activity: Activity) {
        // If no ad is stored, because none was requested or it was disposed, onAdNotReadyToShow is
        // reported instead of playing.
        fullscreenAd?.play(activity) ?: onAdNotReadyToShow()
    }
}
