/*
 * Runs Mintegral purely through bidding. Each unit's settings carry a unitId and a placementId
 * built from "p-" plus it, so unitId "banner" gives "p-banner". Banner and native winners go to
 * showBanner, and interstitial and rewarded winners to showFullscreen. The last unit is bid on by
 * hand, without auction, so its bid can be expired and a loss notice sent before the bid is read
 * back.
 */
package com.velvovik.example

import com.cleversolutions.ads.AdSize
import com.velvovik.adapters.mintegral.MintegralAdapter
import com.velvovik.mediation.MediationBannerAgent
import com.velvovik.mediation.MediationInfo
import com.velvovik.mediation.bidding.AuctionNotice
import com.velvovik.mediation.bidding.BidRequest
import org.json.JSONObject

/** Mintegral: each format is a bidding unit's auction, then the winning agent shown. */
fun mintegralExample() {
    val adapter = MintegralAdapter()
    ExampleHost.init(adapter)
    fun unit(type: Int, unitId: String, size: AdSize?) = adapter.initBidding(type,
        MediationInfo("Mintegral", JSONObject().put("placementId", "p-$unitId").put("unitId", unitId)), size)
    ExampleHost.auction("MintegralBanner", unit(1, "banner", AdSize.BANNER), 1.0, AdSize.BANNER)
        ?.let { ExampleHost.showBanner("MintegralBanner", it as MediationBannerAgent) }
    // Same type as the banner unit but with no size; its winner still goes through the banner
    // path.
    ExampleHost.auction("MintegralNative", unit(1, "native", null), 1.0)
        ?.let { ExampleHost.showBanner("MintegralNative", it as MediationBannerAgent) }
    for ((type, name) in listOf(2 to "MintegralInterstitial", 4 to "MintegralRewarded")) {
        ExampleHost.auction(name, unit(type, name, null), 2.0)?.let { ExampleHost.showFullscreen(name, it) }
    }
    // A bid that expired and lost: the loss notice (logged by the SDK), then the unit drops the bid.
    val lost = unit(2, "lost", null)
    lost.listener = { ExampleHost.record("MintegralLost", it) }
    lost.beginBid(BidRequest(ExampleHost.activity, 0.0))
    ExampleHost.idle()
    lost.setExpireBid()
    lost.sendNotice(AuctionNotice(false, 3.0, 2) { ExampleHost.record("MintegralLost", "notice:$it") })
    // Logged after the notice, so the line shows what the unit holds once the loss has been
    // handled.
    ExampleHost.record("MintegralLost", "bid:${lost.bid}")
}
