/*
 * Runs InMobi with one Long placement for every format: a plain banner, an interstitial and a
 * rewarded ad, then two auctions at a floor of 1.0 whose winners are shown. A null result from
 * auction means there was no bid, and the let then skips the show.
 */
package com.velvovik.example

import com.cleversolutions.ads.AdSize
import com.velvovik.adapters.inmobi.InMobiAdapter
import com.velvovik.mediation.MediationBannerAgent
import com.velvovik.mediation.MediationInfo
import org.json.JSONObject

/** InMobi: plain banner, interstitial and rewarded, then a bidding unit's auction for each. */
fun inMobiExample() {
    val adapter = InMobiAdapter()
    ExampleHost.init(adapter)
    val info = MediationInfo("InMobi", JSONObject().put("id", 1234L))
    ExampleHost.showBanner("InMobiBanner", adapter.initBanner(info, AdSize.BANNER))
    ExampleHost.showFullscreen("InMobiInterstitial", adapter.initInterstitial(info))
    ExampleHost.showFullscreen("InMobiRewarded", ExampleHost.initRewarded(adapter, info))
    // The winner of this banner-sized unit is cast to a banner agent; the cast throws if it is not
    // one.
    ExampleHost.auction("InMobiBidBanner", adapter.initBidding(1, info, AdSize.BANNER), 1.0, AdSize.BANNER)
        ?.let { ExampleHost.showBanner("InMobiBidBanner", it as MediationBannerAgent) }
    ExampleHost.auction("InMobiBidInterstitial", adapter.initBidding(2, info, null), 1.0)
        ?.let { ExampleHost.showFullscreen("InMobiBidInterstitial", it) }
}
