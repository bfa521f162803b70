/*
 * Loads a Vungle NativeAd from bid markup and renders it as the view for a mediation banner slot.
 * requestAd creates the ad against the found activity and stores it. onAdLoaded ignores callbacks
 * from any other ad object, then on the main thread wraps the stored ad in VungleNativeAdContent
 * and renders it at the slot size. The content is kept only when rendering produced a view, which
 * is what isAdCached checks. disposeAd destroys the content through the main-thread destroy hook
 * and clears all three references.
 */
package com.velvovik.adapters.vungle

import android.view.View
import com.velvovik.mediation.MediationBannerAgent
import com.velvovik.sdk.base.CASHandler
import com.vungle.ads.BaseAd
import com.vungle.ads.NativeAd
import com.vungle.ads.NativeAdListener
import com.vungle.ads.VungleError

class VungleNativeAgent(id: String, private val adMarkup: String) :
    MediationBannerAgent(id), NativeAdListener {

    private var nativeContent: VungleNativeAdContent? = null

    private var nativeAd: NativeAd? = null

    private var view: View? = null

    override fun disposeAd() {
        super.disposeAd()
        destroyMainThread(nativeContent)
        nativeContent = null
        nativeAd = null
        view = null
    }

    override fun getView(): View? {
        return view
    }

    override fun isAdCached(): Boolean {
        return super.isAdCached() && nativeContent != null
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
        // Callbacks from an ad replaced by a newer request, or arriving after disposeAd has
        // cleared nativeAd, are dropped here.
        if (nativeAd != baseAd) return

        creativeIdentifier = baseAd.getCreativeId()
        CASHandler.main(10) {
            // nativeAd is read again inside the posted block because disposeAd may have cleared it
            // before the block runs.
            val ad = nativeAd
            if (ad != null) {
                val content = VungleNativeAdContent(ad)
                view = content.loadAdToView(this, size)
                if (view != null) {
                    nativeContent = content
                }
            }
        }
    }

    override fun onAdStart(baseAd: BaseAd) {

    }

    override fun onDestroyMainThread(target: Any) {
        super.onDestroyMainThread(target)
        if (target is VungleNativeAdContent) {
            target.destroy()
        }
    }

    override fun requestAd() {
        val vungleNativeAd = NativeAd(findActivity(), placementId)
        vungleNativeAd.setAdListener(this)
        vungleNativeAd.setAdOptionsPosition(1)

        vungleNativeAd.load(adMarkup)

        nativeAd = vungleNativeAd
    }
}
