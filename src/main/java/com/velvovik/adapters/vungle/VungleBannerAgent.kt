/*
 * Adapts a Vungle banner view to the mediation banner agent. requestAd hands off to
 * onRequestMainThread, which picks a size from sizeId, builds a VungleBannerView with this agent
 * as its listener and loads the stored bid markup. Vungle callbacks are passed on as click, load,
 * failure and revenue events, and a play failure goes through the same path as a load failure.
 * disposeAd passes the view to destroyMainThread, and the onDestroyMainThread hook detaches the
 * listener before finishing the ad.
 */
package com.velvovik.adapters.vungle

import android.view.View
import com.velvovik.mediation.MediationBannerAgent
import com.vungle.ads.BannerAdListener
import com.vungle.ads.BaseAd
import com.vungle.ads.VungleAdSize
import com.vungle.ads.VungleBannerView
import com.vungle.ads.VungleError

internal class VungleBannerAgent(id: String, private val adMarkup: String) :
    MediationBannerAgent(id), BannerAdListener {

    init {
        setWaitForPayments(true)
    }

    var bannerView: VungleBannerView? = null

    override fun disposeAd() {
        super.disposeAd()
        // destroyMainThread receives the reference before the field is cleared, so getView returns
        // null from here on.
        destroyMainThread(bannerView)
        bannerView = null
    }

    override fun getView(): View? {
        return bannerView
    }

    override fun onAdClicked(baseAd: BaseAd) {
        onAdClicked()
    }

    override fun onAdEnd(baseAd: BaseAd) {

    }

    override fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError) {
        VungleErrorHandler.onLoadFailed(this, adError)
    }

    override fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError) {
        onAdFailedToLoad(baseAd, adError)
    }

    override fun onAdImpression(baseAd: BaseAd) {
        onAdRevenuePaid()
    }

    override fun onAdLeftApplication(baseAd: BaseAd) {

    }

    override fun onAdLoaded(baseAd: BaseAd) {
        // The creative id is stored first so it is already set when the load is announced.
        creativeIdentifier = baseAd.getCreativeId()
        onAdLoaded()
    }

    override fun onAdStart(baseAd: BaseAd) {

    }

    override fun onDestroyMainThread(target: Any) {
        if (target is VungleBannerView) {
            // The listener is detached before finishAd so this agent stops receiving callbacks
            // from the view being destroyed.
            target.setAdListener(null)
            target.finishAd()
        }
    }

    override fun onRequestMainThread() {
        // Size id: 1 - leaderboard, 2 - medium rectangle, otherwise standard banner
        val adSize = when (sizeId) {
            1 -> VungleAdSize.BANNER_LEADERBOARD
            2 -> VungleAdSize.MREC
            else -> VungleAdSize.BANNER
        }
        val vungleBannerView = VungleBannerView(context, placementId, adSize)
        vungleBannerView.setAdListener(this)
        vungleBannerView.layoutParams = createLayoutParams()

        vungleBannerView.load(adMarkup)

        // The view is stored only after load has been started, so getView returns null until this
        // line runs, and disposeAd depends on this field to destroy it.
        bannerView = vungleBannerView
    }

    override fun requestAd() {
        requestMainThread()
    }
}
