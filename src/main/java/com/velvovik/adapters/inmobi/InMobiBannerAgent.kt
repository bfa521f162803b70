/*
 * Adapts an InMobi banner to the mediation banner agent, with two load paths chosen by whether a
 * bidding unit was given. Without one, a request calls load() directly. With one, preloadBid first
 * calls preload() during bidding, and the later request calls preloadManager.load() on the same
 * banner. The inner listener sends fetch results to the bidding unit, tagged with this agent, and
 * sends load results, clicks and creative IDs to the agent's own events. createBanner wraps the
 * InMobiBanner in a FrameLayout container, which getView returns; disposeAd destroys the banner
 * and drops both references.
 */
package com.velvovik.adapters.inmobi

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.velvovik.mediation.MediationBannerAgent
import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiBanner
import com.inmobi.ads.listeners.BannerAdEventListener

internal class InMobiBannerAgent(private val placement: Long, bidding: InMobiBiddingUnit?) :
    MediationBannerAgent(placement.toString()), InMobiBiddingUnit.BiddingAgent {

    /**
     * Built at construction with the bidding unit; whether its biddingUnit is null selects the
     * load path in onRequestMainThread.
     */
    private val listener = BannerListener(bidding)

    private inner class BannerListener(val biddingUnit: InMobiBiddingUnit?) :
        BannerAdEventListener() {

        override fun onAdLoadSucceeded(inMobiBanner: InMobiBanner, info: AdMetaInfo) {
            creativeIdentifier = info.creativeID
            onAdLoaded()
        }

        override fun onAdLoadFailed(inMobiBanner: InMobiBanner, status: InMobiAdRequestStatus) {
            onAdFailedToLoad(status.message, AdapterUtils.toErrorCode(status))
        }

        override fun onAdFetchSuccessful(inMobiBanner: InMobiBanner, info: AdMetaInfo) {
            // Fetch callbacks come from the preload step; passing this agent lets the unit ignore
            // agents that are no longer current.
            biddingUnit?.onLoadSucceeded(this@InMobiBannerAgent, info)
        }

        override fun onAdFetchFailed(inMobiBanner: InMobiBanner, status: InMobiAdRequestStatus) {
            biddingUnit?.onLoadFailed(this@InMobiBannerAgent, status)
        }

        override fun onAdClicked(inMobiBanner: InMobiBanner, params: Map<Any, Any>) {
            onAdClicked()
        }
    }

    private var banner: InMobiBanner? = null
    var container: FrameLayout? = null

    override fun disposeAd() {
        super.disposeAd()
        destroyMainThread(banner)
        // The container is cleared along with the banner, so getView returns null after disposal.
        container = null
        banner = null
    }

    override fun onDestroyMainThread(target: Any) {
        super.onDestroyMainThread(target)
        if (target is InMobiBanner) target.destroy()
    }

    override fun getView(): View? {
        return container
    }

    override fun onRequestMainThread() {
        // Reuses the banner built by preloadBid, so the preloaded ad is the one that is loaded; a
        // new banner is built only when none is held.
        val banner = banner ?: createBanner(context.applicationContext)
        if (listener.biddingUnit != null)
            banner.preloadManager.load()
        else
            banner.load()
    }

    override fun requestAd() {
        // The SDK work happens in onRequestMainThread, reached through requestMainThread.
        requestMainThread()
    }

    fun createBanner(context: Context): InMobiBanner {
        // Any previous banner is destroyed first; a failure there is logged as a warning and does
        // not stop the new banner from being built.
        try {
            this.banner?.destroy()
        } catch (ex: Throwable) {
            warning("Destroy error: $ex")
        }
        val inMobiBanner = InMobiBanner(context, placement)
        inMobiBanner.setExtras(AdapterUtils.createExtras(privacySettings))
        // Auto-refresh and animation are off, so the banner shows one ad until it is requested
        // again.
        inMobiBanner.setEnableAutoRefresh(false)
        inMobiBanner.setAnimationType(InMobiBanner.AnimationType.ANIMATION_OFF)
        inMobiBanner.setListener(listener)
        // The banner gets a FrameLayout.LayoutParams with the same width and height, while the
        // container takes the layout params object itself.
        val layoutParams = createLayoutParams()
        inMobiBanner.layoutParams = FrameLayout.LayoutParams(layoutParams.width, layoutParams.height)

        val frameLayout = FrameLayout(context.applicationContext)
        frameLayout.layoutParams = layoutParams
        frameLayout.addView(inMobiBanner)

        this.banner = inMobiBanner
        this.container = frameLayout
        return inMobiBanner
    }

    override fun preloadBid(context: Context, bidding: InMobiBiddingUnit) {
        // Builds the banner with the supplied context's application context when none exists, so
        // the later request reuses it. The bidding argument is not read, because the listener
        // already holds the unit.
        val banner = banner ?: createBanner(context.applicationContext)
        banner.preloadManager.preload()
    }
}
