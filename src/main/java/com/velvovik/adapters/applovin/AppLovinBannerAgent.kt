/*
 * Loads AppLovin banner ads through the SDK's ad service and renders each received ad into one
 * AppLovinAdView that the agent keeps until disposal. requestAd starts a load, and the SDK answers
 * through adReceived or failedToReceiveAd. The first successful answer builds the view that
 * getView, pause and resume then work on. disposeAd hands the view to destroyMainThread, and the
 * onDestroyMainThread override destroys it.
 */
package com.velvovik.adapters.applovin

import android.view.View
import com.applovin.adview.AppLovinAdView
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinAdSize
import com.applovin.sdk.AppLovinSdk
import com.velvovik.mediation.MediationBannerAgent

class AppLovinBannerAgent(zone: String, private val sdk: AppLovinSdk) : MediationBannerAgent(zone),
    AppLovinAdClickListener, AppLovinAdLoadListener {

    private var adView: AppLovinAdView? = null

    override fun requestAd() {
        // An empty placement ID loads by the size from sizeId; otherwise the zone decides the ad.
        if (placementId.isEmpty()) {
            sdk.adService.loadNextAd(getAdSize(), this)
        } else {
            sdk.adService.loadNextAdForZoneId(placementId, this)
        }
    }

    override fun disposeAd() {
        super.disposeAd()
        destroyMainThread(adView)
        adView = null
    }

    override fun pause() {
        adView?.pause()
    }

    override fun resume() {
        adView?.resume()
    }

    override fun getView(): View? {
        return adView
    }

    override fun failedToReceiveAd(errorCode: Int) {
        MaxAdapterHelper.onAdLoadFailed(this, errorCode)
    }

    override fun adReceived(ad: AppLovinAd?) {
        if (ad == null) {
            onAdFailedToLoad("Ad lost view", 0)
            return
        }
        try {
            // The view is built once and reused for later ads. The return inside apply leaves
            // adReceived itself, so no render or load callback follows it.
            val view = adView ?: AppLovinAdView(sdk, getAdSize(), context).apply {
                setAdClickListener(this@AppLovinBannerAgent)
                layoutParams = createLayoutParams()
                adView = this
                visibility = View.VISIBLE
                if (visibility != View.VISIBLE) {
                    onAdFailedToLoad("Ad blocked by OS", 0, 360000)
                    return
                }
            }
            view.renderAd(ad)
            onAdLoaded()
        } catch (e: Throwable) {
            // Any failure is reported as a load failure with its text, including the exception
            // getAdSize throws for a sizeId other than 0 or 1.
            onAdFailedToLoad(e.toString(), 0)
        }
    }

    private fun getAdSize() =
        when (sizeId) {
            0 -> AppLovinAdSize.BANNER
            1 -> AppLovinAdSize.LEADER
            else -> throw Exception("Wrong size")
        }

    override fun adClicked(ad: AppLovinAd?) {
        onAdClicked()
    }

    override fun onDestroyMainThread(target: Any) {
        super.onDestroyMainThread(target)
        if (target is AppLovinAdView) target.destroy()
    }
}
