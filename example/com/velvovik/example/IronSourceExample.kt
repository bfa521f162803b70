/*
 * Drives the IronSource adapter with an app key. It shows LevelPlay banners (by placement name and
 * by 16-character ad unit id), an interstitial and a rewarded ad, then runs three auctions at a
 * floor of 2.5, then the demand-only formats. The "demandOnly" flag and the id's length decide
 * which agent class IronSourceAdapter builds. Demand-only agents share one SDK listener per
 * format, keyed by placement, so the interstitial placement is loaded and disposed first and then
 * used by a second agent.
 */
package com.velvovik.example

import com.cleversolutions.ads.AdSize
import com.velvovik.adapters.ironsource.IronSourceAdapter
import com.velvovik.mediation.MediationBannerAgent
import com.velvovik.mediation.MediationInfo
import org.json.JSONObject

/** IronSource: the LevelPlay formats and bidding units, then the demand-only formats. */
fun ironSourceExample() {
    val adapter = IronSourceAdapter()
    ExampleHost.init(adapter, "isappkey")
    fun info(id: String, demandOnly: Boolean = false) =
        MediationInfo("IronSource", JSONObject().put("id", id).put("demandOnly", demandOnly))
    ExampleHost.showBanner("IronSourceBanner", adapter.initBanner(info("DefaultBanner"), AdSize.BANNER))
    // A 16-character id is a LevelPlay ad unit: IronSourceBannerAgent2.
    ExampleHost.showBanner("IronSourceBanner2",
        adapter.initBanner(info("bannerAdUnit0016"), AdSize.BANNER), AdSize.MEDIUM_RECTANGLE)
    ExampleHost.showFullscreen("IronSourceInterstitial", adapter.initInterstitial(info("DefaultInterstitial")))
    ExampleHost.showFullscreen("IronSourceRewarded", ExampleHost.initRewarded(adapter, info("DefaultRewardedVideo")))
    // Each winner is shown according to its actual class rather than its type number, since a
    // unit's agent may be a banner or a fullscreen one.
    for ((type, id) in listOf(1 to "bannerAdUnit0016", 2 to "DefaultInterstitial", 4 to "DefaultRewardedVideo")) {
        val name = "IronSourceBidding$type"
        // A unit without a bid skips straight to the next type.
        val agent = ExampleHost.auction(name, adapter.initBidding(type, info(id), null), 2.5) ?: continue
        if (agent is MediationBannerAgent) ExampleHost.showBanner(name, agent)
        else ExampleHost.showFullscreen(name, agent)
    }
    // Loaded and disposed unshown, the SDK keeps the ad: the next agent of the placement has it at once.
    ExampleHost.load("IronSourceDemandOnlyInterstitial", adapter.initInterstitial(info("doInter", true))).disposeAd()
    ExampleHost.showFullscreen("IronSourceDemandOnlyInterstitial", adapter.initInterstitial(info("doInter", true)))
    ExampleHost.showFullscreen("IronSourceDemandOnlyRewarded", ExampleHost.initRewarded(adapter, info("doRewarded", true)))
    ExampleHost.showBanner("IronSourceDemandOnlyBanner", adapter.initBanner(info("doBanner", true), AdSize.BANNER))
}
