/*
 * Loads and holds a Yandex inline banner view for mediation. A request tears down any previous
 * view and builds a fresh BannerAdView, sized from the agent's size and loaded with a request
 * parsed from the markup. This agent listens for that view's load, failure and impression events.
 * Disposal hands the view to destroyMainThread, whose callback detaches the listener and destroys
 * it.
 */
package com.velvovik.adapters.yandex

import android.view.View
import com.velvovik.mediation.MediationBannerAgent
import com.yandex.mobile.ads.banner.BannerAdEventListener
import com.yandex.mobile.ads.banner.BannerAdSize
import com.yandex.mobile.ads.banner.BannerAdView
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData

class BannerAgent(
    id: String,
    private val markup: String? = null,
    private val billingUrl: String? = null
) : MediationBannerAgent(id), BannerAdEventListener {

    var bannerView: BannerAdView? = null

    init {
        setWaitForPayments(true)
    }

    override fun getView(): View? = bannerView

    override fun create() {
        YandexAdHelper.setBillingUrl(billingUrl)
    }

    override fun requestAd() {
        requestMainThread()
    }

    override fun onRequestMainThread() {
        val previousView = bannerView
        // Errors while tearing down the old view are only logged, so the new request still goes
        // ahead. The field is cleared before the new view is assigned.
        if (previousView != null) {
            try {
                previousView.setBannerAdEventListener(null)
                previousView.destroy()
            } catch (e: Throwable) {
                warning("Destroy view: $e")
            }
        }
        bannerView = null
        val view = BannerAdView(context)
        view.visibility = View.VISIBLE
        if (view.visibility != View.VISIBLE)
            throw Error("Ad blocked by OS")
        bannerView = view
        view.setAdUnitId(placementId)
        view.setAdSize(BannerAdSize.inlineSize(context, size.width, size.height))
        view.setBannerAdEventListener(this)
        view.layoutParams = createAdaptiveLayout()
        view.loadAd(YandexAdHelper.parseAdRequest(markup))
    }

    override fun disposeAd() {
        super.disposeAd()
        destroyMainThread(bannerView)
        bannerView = null
    }

    override fun onDestroyMainThread(target: Any) {
        super.onDestroyMainThread(target)
        if (target is BannerAdView) {
            target.setBannerAdEventListener(null)
            target.destroy()
        }
    }

    override fun onAdLoaded() {
        // Layout params are recomputed once the ad has loaded, before the base class is told.
        bannerView?.layoutParams = createAdaptiveLayout()
        super.onAdLoaded()
    }

    override fun onAdFailedToLoad(error: AdRequestError) {
        YandexAdHelper.parseError(this, error)
    }

    /**
     * Leaving and returning to the app need no handling here.
     */
    override fun onLeftApplication() = Unit

    override fun onReturnedToApplication() = Unit

    override fun onImpression(data: ImpressionData?) {
        YandexAdHelper.parseImpressionData(this, data)
    }
}
