/*
 * Shared base for the Chartboost fullscreen formats, where subclasses only supply the Ad through
 * createAd. requestAd stores the new Ad, then either reports it loaded at once or caches it, with
 * the cache callback routed through CacheResultHandler. showAd shows the stored ad only while the
 * SDK reports it cached. A recorded impression, not the show callback, reports the ad as shown,
 * and dismissal reports it closed. Most members are final, so every subclass keeps this flow.
 */
package com.velvovik.adapters.chartboost

import android.app.Activity
import com.chartboost.sdk.ads.Ad
import com.chartboost.sdk.callbacks.DismissibleAdCallback
import com.chartboost.sdk.events.CacheError
import com.chartboost.sdk.events.CacheEvent
import com.chartboost.sdk.events.ClickError
import com.chartboost.sdk.events.ClickEvent
import com.chartboost.sdk.events.DismissEvent
import com.chartboost.sdk.events.ImpressionEvent
import com.chartboost.sdk.events.ShowError
import com.chartboost.sdk.events.ShowEvent
import com.velvovik.mediation.MediationAgent

internal abstract class ChartboostFullscreenAgent(location: String) :
    MediationAgent(location), DismissibleAdCallback {

    final override fun disposeAd() {
        super.disposeAd()
        // The cache is cleared before the reference is dropped; once ad is null, isAdCached
        // returns false.
        ad?.clearCache()
        ad = null
    }

    final override fun isAdCached(): Boolean {
        return super.isAdCached() && ad != null
    }

    private var ad: Ad? = null

    protected abstract fun createAd(): Ad

    override fun requestAd() {
        val ad = createAd()
        this.ad = ad
        if (ad.isCached()) onAdLoaded() else {
            ad.cache()
        }
    }

    /**
     * The activity argument is not used. The ad is shown only when one is held and the SDK reports
     * it cached; otherwise onAdNotReadyToShow is called.
     */
    final override fun showAd(activity: Activity) {
        val ad = ad
        if (ad != null && ad.isCached()) ad.show()
        else onAdNotReadyToShow()
    }

    final override fun onAdLoaded(event: CacheEvent, cacheError: CacheError?) {
        CacheResultHandler.onCacheResult(this, cacheError)
    }

    final override fun onAdRequestedToShow(event: ShowEvent) {

    }

    /**
     * Success is not reported here, because onImpressionRecorded does that. INTERNET_UNAVAILABLE
     * becomes an Error carrying the error's text, and any other code becomes an Exception named by
     * the code and carrying the SDK's cause.
     */
    final override fun onAdShown(event: ShowEvent, error: ShowError?) {
        if (error != null) {
            onAdFailedToShow(
                if (error.code == ShowError.Code.INTERNET_UNAVAILABLE) Error(error.toString())
                else Exception(error.code.name, error.exception)
            )
        }
    }

    final override fun onAdClicked(clickEvent: ClickEvent, error: ClickError?) {
        if (error == null) {
            onAdClicked()
        } else {
            warning("Ad click failed: ${error.code.name}")
        }
    }

    final override fun onImpressionRecorded(event: ImpressionEvent) {
        creativeIdentifier = event.adID
        // The creative ID is set first, so it is already current when the shown event is reported.
        onAdShown()
    }

    final override fun onAdDismiss(event: DismissEvent) {
        onAdClosed()
    }
}
