/*
 * Wraps a Google Ad Manager banner view as a mediation banner agent. onRequestMainThread builds
 * the AdManagerAdView, sets its size and ad unit, attaches a listener that forwards clicks, load
 * failures and loads back to this agent, and starts the load. The view lives in adView, which
 * getView returns and pause and resume forward to. The agent registers itself as the paid event
 * listener, so onPaidEvent passes revenue to AdRequestHelper.sendPurchase.
 */
package com.velvovik.adapters.admob

import android.graphics.Color
import android.view.View
import com.velvovik.mediation.MediationBannerAgent
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.admanager.AdManagerAdView

internal class AdManagerBannerAgent(adUnit: String) : MediationBannerAgent(adUnit),
    OnPaidEventListener {

    /**
     * Non-null only from a request that passed the visibility check until disposeAd runs.
     */
    var adView: AdManagerAdView? = null

    override fun getView(): View? = adView

    init {
        // Waits for payments only when AdRequestHelper.isWaitingAuction reports false for this
        // agent.
        setWaitForPayments(!AdRequestHelper.isWaitingAuction(this))
    }

    override fun disposeAd() {
        super.disposeAd()
        // Destruction goes through destroyMainThread; the override below destroys the view.
        // Clearing the field afterwards turns later pause and resume calls into no-ops.
        destroyMainThread(adView)
        adView = null
    }

    override fun onDestroyMainThread(target: Any) {
        super.onDestroyMainThread(target)
        if (target is AdManagerAdView) target.destroy()
    }

    override fun onRequestMainThread() {
        val ad = AdManagerAdView(contextService.context)
        ad.visibility = View.VISIBLE

        // The OS may refuse to make the ad view visible
        if (ad.visibility != View.VISIBLE) {
            // Returns before any listener or field is set, so adView keeps whatever value it had
            // before this request.
            onAdFailedToLoad("Ad blocked by OS", 3, 360000)
            return
        }
        ad.setBackgroundColor(Color.TRANSPARENT)
        ad.adSize = toAdSize(size)
        ad.adUnitId = placementId
        ad.adListener = object : AdListener() {
            override fun onAdClicked() {
                this@AdManagerBannerAgent.onAdClicked()
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                AdRequestHelper.onAdFailedToLoad(this@AdManagerBannerAgent, error)
            }

            override fun onAdLoaded() {
                // Reads the response id through the adView field rather than the local view, so it
                // is null if disposeAd cleared the field before the load finished.
                creativeIdentifier = adView?.responseInfo?.responseId
                this@AdManagerBannerAgent.onAdLoaded()
            }
        }
        ad.onPaidEventListener = this
        // Stored before loadAd so the listener's onAdLoaded can find the view through the field.
        adView = ad

        ad.loadAd(AdRequestHelper.createRequest(this).build())
    }

    override fun pause() {
        adView?.pause()
    }

    override fun requestAd() {
        requestMainThread()
    }

    override fun resume() {
        adView?.resume()
    }

    override fun onPaidEvent(value: AdValue) {
        AdRequestHelper.sendPurchase(this, value)
    }

    /**
     * Adaptive wins over inline, so a size flagged as both gets the anchored adaptive size. Fixed
     * sizes are picked by sizeId, not by the width and height in size, and any unknown id falls
     * back to BANNER.
     */
    private fun toAdSize(size: com.cleversolutions.ads.AdSize): AdSize {
        return if (size.isAdaptive) {
            AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                contextService.context, size.width
            )
        } else if (size.isInline) {
            // Passes both width and height from the requested size; anchored adaptive uses only
            // the width.
            AdSize.getInlineAdaptiveBannerAdSize(size.width, size.height)
        } else when (sizeId) {
            // 1 is the leaderboard size id, 2 the medium rectangle
            1 -> AdSize.LEADERBOARD
            2 -> AdSize.MEDIUM_RECTANGLE
            else -> AdSize.BANNER
        }
    }

}
