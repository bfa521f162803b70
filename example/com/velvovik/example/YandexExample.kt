/*
 * Runs Yandex with every id paired with sspId "1": a banner, a native ad in a medium rectangle, an
 * interstitial and a rewarded ad, then one bidder unit for each of types 1, 2 and 4 at a floor of
 * 0.5.
 */
package com.velvovik.example

import com.cleversolutions.ads.AdSize
import com.velvovik.adapters.yandex.YandexAdapter
import com.velvovik.mediation.MediationBannerAgent
import com.velvovik.mediation.MediationInfo
import org.json.JSONObject

/** Yandex: banner, native banner, interstitial, rewarded, and the bidder unit per format. */
fun yandexExample() {
    val adapter = YandexAdapter()
    fun info(id: String) = MediationInfo("Yandex", JSONObject().put("id", id).put("sspId", "1"))
    ExampleHost.init(adapter)
    ExampleHost.showBanner("YandexBanner", adapter.initBanner(info("R-M-banner"), AdSize.BANNER))
    val native = AdSize.MEDIUM_RECTANGLE
    ExampleHost.showBanner("YandexNative", adapter.initNative(info("R-M-native"), native), native)
    ExampleHost.showFullscreen("YandexInterstitial", adapter.initInterstitial(info("R-M-inter")))
    ExampleHost.showFullscreen("YandexRewarded", ExampleHost.initRewarded(adapter, info("R-M-rewarded")))
    for (type in listOf(1, 2, 4)) {
        val name = "YandexBidder$type"
        // All three units get the banner size, even the fullscreen types. The winner's class, not
        // the type, decides how it is shown.
        val unit = adapter.initBidding(type, info("R-M-bid-$type"), AdSize.BANNER)
        val agent = ExampleHost.auction(name, unit, 0.5, AdSize.BANNER) ?: continue
        if (agent is MediationBannerAgent) ExampleHost.showBanner(name, agent)
        else ExampleHost.showFullscreen(name, agent)
    }
}

