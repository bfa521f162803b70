/*
 * Loads a Yandex native ad and renders it as this agent's banner view. A request builds targeting
 * from CAS.targetingOptions and starts a NativeAdLoader with this agent as listener. On load, the
 * ad is wrapped in YandexNativeAdContent and laid out at the banner size on the main handler. An
 * ad whose media needs more height than the banner is reported as a load failure instead.
 * disposeAd clears the loader, content and view together.
 */
package com.velvovik.adapters.yandex

import android.content.Context
import android.view.View
import com.velvovik.mediation.MediationBannerAgent
import com.velvovik.sdk.base.CASHandler
import com.cleversolutions.ads.android.CAS
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.nativeads.NativeAd
import com.yandex.mobile.ads.nativeads.NativeAdEventListener
import com.yandex.mobile.ads.nativeads.NativeAdLoadListener
import com.yandex.mobile.ads.nativeads.NativeAdLoader
import com.yandex.mobile.ads.nativeads.NativeAdRequestConfiguration

internal class YandexBannerAgent(
    placement: String
) : MediationBannerAgent(placement),
    NativeAdLoadListener,
    NativeAdEventListener {

    private var view: View? = null
    private var nativeContent: YandexNativeAdContent? = null
    private var loader: NativeAdLoader? = null

    init {
        setWaitForPayments(true)
    }

    override fun getView(): View? = view

    override fun requestAd() {
        requestMainThread()
    }

    override fun disposeAd() {
        super.disposeAd()
        nativeContent = null
        loader = null
        view = null
    }

    override fun onRequestMainThread() {
        val requestOptions = NativeAdRequestConfiguration.Builder(placementId)
            .setShouldLoadImagesAutomatically(true)
        val targetingOptions = CAS.targetingOptions
        // Age is sent only when positive, so zero or a negative value leaves it unset.
        if (targetingOptions.age > 0) {
            requestOptions.setAge(targetingOptions.age.toString())
        }
        // Only codes 1 and 2 map to a gender, and any other value sends none.
        if (targetingOptions.gender == 1) {
            requestOptions.setGender("male")
        } else if (targetingOptions.gender == 2) {
            requestOptions.setGender("female")
        }
        targetingOptions.location?.let { location ->
            requestOptions.setLocation(location)
        }

        val adLoader = NativeAdLoader(context)
        adLoader.setNativeAdLoadListener(this)
        adLoader.loadAd(requestOptions.build())
        // Kept so that disposeAd can drop the loader along with the rest of the ad state.
        loader = adLoader
    }

    override fun onAdLoaded(nativeAd: NativeAd) {
        // Registers this agent for the ad's events, so that onImpression receives its impressions.
        nativeAd.setNativeAdEventListener(this)
        // Read once before posting, so the block uses this value rather than reading the property
        // again later.
        val context = context
        CASHandler.main(10) {
            showLoadedAd(nativeAd, context, this)
        }
    }

    private fun showLoadedAd(
        nativeAd: NativeAd,
        context: Context,
        agent: YandexBannerAgent
    ) {
        val contentView = YandexNativeAdContent(nativeAd, context)
        // The media content must fit into the banner height
        if (contentView.mediaContentHeightRequired > agent.size.height) {
            // For example, a video ad with aspect ratio 1.5 needs 200, so a banner 250 high shows
            // it while one 50 high fails here.
            agent.onAdFailedToLoad("An ad has been loaded that does not meet the requirements for display", 0, 10000)
        } else {
            view = contentView.loadAdToView(agent, agent.size)
            // The content is kept only when a view was produced, so a null view leaves
            // nativeContent unset.
            if (view != null) {
                nativeContent = contentView
            }
        }
    }

    override fun onImpression(data: ImpressionData?) {
        handleImpression(data)
    }

    override fun onAdFailedToLoad(error: AdRequestError) {
        YandexAdHelper.parseError(this, error)
    }

    override fun onLeftApplication() {}

    override fun onReturnedToApplication() {}
}
