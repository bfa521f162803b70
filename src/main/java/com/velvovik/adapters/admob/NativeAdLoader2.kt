/*
 * Loads one Ad Manager native ad for a banner agent and reports back to it. The loaded ad gets its
 * paid listener before it is wrapped and handed to onNativeAdLoaded. This object also serves as
 * the AdListener for clicks and load failures.
 */
package com.velvovik.adapters.admob

import com.velvovik.mediation.MediationBannerAgent
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.nativead.NativeAdOptions

internal class NativeAdLoader2(private val agent: MediationBannerAgent) : AdListener() {

    /**
     * Each call builds a new AdLoader from agent.context and starts one request with the given
     * request and options.
     */
    fun loadMainThread(adUnit: String, request: AdManagerAdRequest, options: NativeAdOptions) {
        AdLoader.Builder(agent.context, adUnit)
            .forNativeAd { ad ->
                ad.onPaidEventListener = OnPaidEventListener { AdRequestHelper.sendPurchase(agent, it) }
                agent.onNativeAdLoaded(AdManagerNativeContent(ad))
            }
            .withAdListener(this)
            .withNativeAdOptions(options)
            .build()
            .loadAd(request)
    }

    override fun onAdClicked() {
        agent.onAdClicked()
    }

    override fun onAdFailedToLoad(error: LoadAdError) {
        AdRequestHelper.onAdFailedToLoad(agent, error)
    }
}
