/*
 * Runs the Ad Manager adapter through the host: init, then a banner, a native ad in a medium
 * rectangle, an interstitial and a rewarded ad, each loaded, shown and disposed.
 */
package com.velvovik.example

import com.cleversolutions.ads.AdSize
import com.velvovik.adapters.admob.AdManagerAdapter
import com.velvovik.mediation.MediationInfo
import org.json.JSONObject

fun adManagerExample() {
    val adapter = AdManagerAdapter()
    ExampleHost.init(adapter)
    fun info(id: String) = MediationInfo(adapter.net, JSONObject().put("id", id))
    ExampleHost.showBanner("AdManagerBanner", adapter.initBanner(info("home_banner"), AdSize.BANNER))
    val rect = AdSize.MEDIUM_RECTANGLE
    ExampleHost.showBanner("AdManagerNative", adapter.initNative(info("feed_native"), rect), rect)
    ExampleHost.showFullscreen("AdManagerInterstitial", adapter.initInterstitial(info("level_end")))
    ExampleHost.showFullscreen("AdManagerRewarded", ExampleHost.initRewarded(adapter, info("extra_life")))
    // Only loaded: its load events are recorded, but the agent is never shown or disposed.
    ExampleHost.load("AdManagerInterstitial", adapter.initInterstitial(info("level_end/error=3")))
}
