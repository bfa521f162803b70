/*
 * Runs Vungle through bidding units only, each built from an "id", a "native" flag and fixed
 * publisher and endpoint ids. A placement for "mrec" is put into the SDK's config before any unit
 * bids, so the MREC unit's checks find it. Banner and MREC share one loop, which passes their size
 * both to the bid request and to showBanner.
 */
package com.velvovik.example

import com.cleversolutions.ads.AdSize
import com.velvovik.adapters.vungle.VungleAdapter
import com.velvovik.mediation.MediationBannerAgent
import com.velvovik.mediation.MediationInfo
import com.vungle.ads.internal.ConfigManager
import com.vungle.ads.internal.Placement
import org.json.JSONObject

/** Vungle: each format is a bidding unit; its auction's winning agent loads the markup and shows. */
fun vungleExample() {
    val adapter = VungleAdapter()
    ExampleHost.init(adapter, "vungle-example-app")
    // The SDK's config knows the MREC placement: its format and header bidding are checked.
    ConfigManager.placements["mrec"] = Placement("mrec", true)
    fun unit(type: Int, id: String, native: Boolean = false) = adapter.initBidding(
        type, MediationInfo("Vungle", JSONObject().put("id", id).put("native", native)
            .put("publisherId", "example-publisher").put("endPointId", "example-endpoint")), null
    )
    for ((name, size) in listOf("VungleBanner" to AdSize.BANNER, "VungleMREC" to AdSize.MEDIUM_RECTANGLE)) {
        val agent = ExampleHost.auction(name, unit(1, if (size == AdSize.BANNER) "banner" else "mrec"), 1.0, size)
        // The is check covers both a null result and a non-banner agent: in either case nothing is
        // shown.
        if (agent is MediationBannerAgent) ExampleHost.showBanner(name, agent, size)
    }
    // Native is a type 1 unit with the native flag set and no size.
    ExampleHost.auction("VungleNative", unit(1, "native", true), 0.5)
        ?.let { ExampleHost.showBanner("VungleNative", it as MediationBannerAgent) }
    ExampleHost.auction("VungleInterstitial", unit(2, "interstitial"), 2.0)
        ?.let { ExampleHost.showFullscreen("VungleInterstitial", it) }
    ExampleHost.auction("VungleRewarded", unit(4, "rewarded"), 3.0)
        ?.let { ExampleHost.showFullscreen("VungleRewarded", it) }
}
