/*
 * Adapts a Chartboost banner to the mediation banner agent, with this agent acting as the SDK's
 * BannerCallback. requestAd builds a Banner for placementId at the size mapped from sizeId and
 * stores it. It then either reports the ad loaded at once, when the banner is already cached, or
 * starts caching and lets the cache callback decide the result through CacheResultHandler. create
 * marks a show as pending and shows the banner, and impressionComplete clears that mark and the
 * banner's cache once. disposeAd releases the banner through the main-thread destroy path and
 * drops the reference that getView returns.
 */
package com.velvovik.adapters.chartboost

import android.view.View
import com.chartboost.sdk.Mediation
import com.chartboost.sdk.ads.Banner
import com.chartboost.sdk.callbacks.BannerCallback
import com.chartboost.sdk.events.CacheError
import com.chartboost.sdk.events.CacheEvent
import com.chartboost.sdk.events.ClickError
import com.chartboost.sdk.events.ClickEvent
import com.chartboost.sdk.events.ImpressionEvent
import com.chartboost.sdk.events.ShowError
import com.chartboost.sdk.events.ShowEvent
import com.velvovik.mediation.MediationBannerAgent

internal class ChartboostBannerAgent(
    location: String,
    private val mediation: Mediation
) : MediationBannerAgent(location), BannerCallback {

    /**
     * A sizeId of 1 gives LEADERBOARD and 2 gives MEDIUM; any other value, including 0, falls back
     * to STANDARD. The getter is read when requestAd builds the banner, so a later change to
     * sizeId only affects the next request.
     */
    private val bannerSize: Banner.BannerSize
        get() = when (sizeId) {
            1 -> Banner.BannerSize.LEADERBOARD
            2 -> Banner.BannerSize.MEDIUM
            else -> Banner.BannerSize.STANDARD
        }

    /**
     * Set by create and cleared by impressionComplete, so clearCache runs at most once per create
     * call.
     */
    private var pendingShow = false

    private var banner: Banner? = null

    override fun disposeAd() {
        super.disposeAd()
        // The banner is handed over before the field is nulled; the onDestroyMainThread override
        // detaches it when the target is a Banner.
        destroyMainThread(banner)
        // Runs while banner is still set, so a pending show still clears this banner's cache.
        impressionComplete()
        banner = null
    }

    override fun onDestroyMainThread(target: Any) {
        super.onDestroyMainThread(target)
        if (target is Banner) target.detach()
    }

    override fun getView(): View? {
        return banner
    }

    override fun requestAd() {
        val appContext = context.applicationContext
        val banner = Banner(
            appContext,
            placementId, bannerSize, this, mediation
        )
        // Stored before caching, so callbacks arriving during cache() and getView already see the
        // new banner.
        this.banner = banner
        // When the SDK already holds a cached ad, loading is reported straight away and cache() is
        // skipped.
        if (banner.isCached()) {
            onAdLoaded()
            return
        }
        banner.cache()
    }

    override fun create() {
        pendingShow = true
        banner?.show()
    }

    override fun impressionComplete() {
        if (pendingShow) {
            pendingShow = false
            banner?.clearCache()
        }
    }

    override fun onAdLoaded(event: CacheEvent, cacheError: CacheError?) {
        // The ad ID is recorded before CacheResultHandler reports the outcome from cacheError.
        creativeIdentifier = event.adID
        CacheResultHandler.onCacheResult(this, cacheError)
    }

    override fun onAdRequestedToShow(event: ShowEvent) {

    }

    /**
     * A show error is only logged here; no failure event is raised for banners.
     */
    override fun onAdShown(event: ShowEvent, error: ShowError?) {
        if (error != null) {
            warning("Show failed: ${error.code.name}")
        }
    }

    override fun onAdClicked(clickEvent: ClickEvent, error: ClickError?) {
        if (error == null) {
            onAdClicked()
        } else {
            warning("Ad Click failed: ${error.code.name}")
        }
    }

    override fun onImpressionRecorded(event: ImpressionEvent) {
        // The impression's ad ID overwrites the one stored when the ad was cached.
        creativeIdentifier = event.adID
    }
}
