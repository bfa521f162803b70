/*
 * Robolectric tests of the ironSource adapter across its paths. These cover mediation banners,
 * LevelPlay banner views and fullscreen ads, bidding units, demand-only placements, error mapping
 * and network display names. Each test inits with app key "appkey". The id picks the ad unit, and
 * an error or showerror prefix picks the failure. kinds keeps only event names, because revenue
 * values vary. recorded wires an agent's events without loading, for tests that drive beginRequest
 * themselves.
 */
package com.velvovik.adapters.ironsource

import com.cleversolutions.ads.AdSize
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.IronSourceBannerLayout
import com.ironsource.mediationsdk.WaterfallConfiguration
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerLayout
import com.unity3d.mediation.banner.LevelPlayBannerAdView
import com.velvovik.example.ExampleHost
import com.velvovik.mediation.MediationAgent
import com.velvovik.mediation.MediationInfo
import com.velvovik.mediation.bidding.BidRequest
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IronSourceAdapterTest {
    private val adapter = IronSourceAdapter()

    private fun info(id: String, demandOnly: Boolean = false) =
        MediationInfo("IronSource", JSONObject().put("id", id).put("demandOnly", demandOnly))

    private fun events(name: String) =
        ExampleHost.events.filter { it.startsWith("$name ") }.map { it.substringAfter(' ') }

    /** Event names only: revenue values follow the SDK's floors. */
    private fun kinds(name: String) = events(name).map { it.substringBefore(':') }

    private fun <T : MediationAgent> recorded(agent: T, name: String) =
        agent.also { it.eventHandler = { e -> ExampleHost.record(name, e) } }

    @Before
    fun setUp() {
        ExampleHost.setUp()
        ExampleHost.init(adapter, "appkey")
    }

    @Test
    fun levelPlayBanner() {
        val agent = adapter.initBanner(info("DefaultBanner"), AdSize.BANNER)
        ExampleHost.load("b", agent)
        // The view is a ContextAwareBannerLayout holding the SDK's view as its first child.
        val view = agent.getView() as ContextAwareBannerLayout
        ExampleHost.activity.setContentView(view)
        view.getChildAt(0).performClick()
        // Auto refresh by mediation must be off, and disposeAd destroys the layout at once,
        // without idle.
        assertTrue(view.flagToDisableAutoRefreshByISMediation)
        agent.disposeAd()
        assertTrue(view.isDestroyed)
        assertEquals(listOf("loaded", "revenue", "clicked"), kinds("b"))
    }

    @Test
    fun checkCanLoad() {
        fun banner(name: String, size: AdSize) = recorded(
            adapter.initBanner(info(name), size).also { it.size = size }, name)
        val a = banner("a", AdSize.BANNER)
        val b = banner("b", AdSize.BANNER)
        // Both requests start before idle. b, started while a is loading, fails with Instance
        // already loading and 5000.
        a.beginRequest()
        b.beginRequest()
        ExampleHost.idle()
        assertEquals(listOf("loaded"), events("a"))
        assertEquals(listOf("failed:0:Instance already loading:5000"), events("b"))
        val aView = a.getView() as IronSourceBannerLayout
        // Loading b again destroys a's layout.
        ExampleHost.load("b", b)
        assertTrue(aView.isDestroyed)
        ExampleHost.activity.setContentView(b.getView())
        // While b's view is on screen, the MEDIUM_RECTANGLE banner c fails with Instance already
        // used.
        val c = ExampleHost.load("c", banner("c", AdSize.MEDIUM_RECTANGLE))
        assertEquals("failed:0:Instance already used:5000", events("c").last())
        ExampleHost.activity.setContentView(android.view.View(ExampleHost.activity))
        // Once b's view leaves the screen, c loads, and b is told its instance changed size.
        ExampleHost.load("c", c)
        assertEquals("failed:0:Instance changed size:5000", events("b").last())
        assertEquals("loaded", events("c").last())
        c.disposeAd()
    }

    @Test
    fun levelPlayBannerView() {
        val agent = adapter.initBanner(info("bannerAdUnit0016"), AdSize.BANNER)
        // With an adaptive 360x50 size, the inner view takes width 360.
        agent.size = AdSize(360, 50, isAdaptive = true)
        ExampleHost.load("b2", agent)
        val view = agent.getView() as LevelPlayBannerAdView
        assertEquals(360, view.getChildAt(0).layoutParams.width)
        ExampleHost.activity.setContentView(view)
        // The identifier is the ad unit and the format, joined by a colon.
        assertEquals("bannerAdUnit0016:banner", agent.identifier)
        agent.disposeAd()
        // The child is removed only after idle.
        assertEquals(1, view.childCount)
        ExampleHost.idle()
        assertEquals(0, view.childCount)
        assertEquals(listOf("loaded", "revenue"), kinds("b2"))
    }

    @Test
    fun interstitialAndRewarded() {
        ExampleHost.showFullscreen("i", adapter.initInterstitial(info("DefaultInterstitial")))
        assertEquals(listOf("loaded", "shown", "revenue", "clicked", "closed"), kinds("i"))
        ExampleHost.showFullscreen("r", ExampleHost.initRewarded(adapter, info("DefaultRewardedVideo")))
        assertEquals(listOf("loaded", "shown", "revenue", "clicked", "completed", "closed"), kinds("r"))
        // LevelPlay loads and shows take the app key.
        ExampleHost.init(adapter, "showerror509")
        ExampleHost.showFullscreen("f", adapter.initInterstitial(info("DefaultInterstitial")))
        // With app key showerror509, the load succeeds but the show fails, naming that key.
        assertEquals(listOf("loaded", "showFailed:Exception:Show failed for showerror509"), events("f"))
    }

    @Test
    fun bidding() {
        val unit = adapter.initBidding(2, info("DefaultInterstitial"), null)
        ExampleHost.auction("u", unit, 2.5)
        // A known price gives accuracy 1, and the auction at floor 0.0 gives 2.
        assertEquals(1, unit.priceAccuracy)
        // Unknown price: the last price, never under the floor, else 0.001.
        ExampleHost.auction("u", unit, 0.0)
        assertEquals(2, unit.priceAccuracy)
        // Floor 3.0 is above the last price of 2.5, so this bid comes out at 3.0.
        unit.beginBid(BidRequest(ExampleHost.activity, 3.0))
        // An empty interstitial waterfall configuration is set while this bid is pending, before
        // idle.
        IronSource.setWaterfallConfiguration(WaterfallConfiguration.empty(), IronSource.AD_UNIT.INTERSTITIAL)
        ExampleHost.idle()
        ExampleHost.auction("v", adapter.initBidding(4, info("DefaultRewardedVideo"), null), 0.0)
        ExampleHost.auction("w", adapter.initBidding(1, info("bannerAdUnit0016"), null), 1.5)
        // u bids 2.5 known, then 2.5 reused, then 3.0 floored. v has no last price and floor 0.0,
        // so it bids 0.001. w bids its floor of 1.5.
        assertEquals(listOf("bid:2.5", "bid:2.5", "bid:3.0"), events("u").filter { it.startsWith("bid") })
        assertTrue("bid:0.001" in events("v"))
        assertTrue("bid:1.5" in events("w"))
    }

    @Test
    fun reportLoadError() {
        // Each demand-only load with errorN is disposed once it has recorded its failure. For
        // example, 1057 gives 1001:Expired ads:0, and the unlisted 42 gives 0 with " Code: 42"
        // appended.
        mapOf(
            509 to "3:No Fill:-1", 510 to "3:No ad for error510:-1", 520 to "2:Timeout:-1",
            526 to "1004:Not ready:-1", 1057 to "1001:Expired ads:0", 604 to "0:Frequency capped:10000",
            600 to "0:Not initialized:10000", 501 to "6:No ad for error501:-1", 42 to "0:No ad for error42 Code: 42:-1"
        ).forEach { (code, want) ->
            ExampleHost.load("x", adapter.initInterstitial(info("error$code", true))).disposeAd()
            assertEquals("failed:$want", events("x").last())
        }
    }

    @Test
    fun reportImpressionAndNetworkNames() {
        // Without the host's format, a rewarded agent drops its rewarded_video impression.
        ExampleHost.showFullscreen("y", adapter.initRewarded(info("y")))
        // Five events and no revenue among them.
        assertEquals(listOf("loaded", "shown", "clicked", "completed", "closed"), events("y"))
        // Only the banner view (a MaxAdapterHelper) takes the instance id from it (levelPlayBannerView).
        val agent = ExampleHost.load("x", ExampleHost.initRewarded(adapter, info("x")))
        agent.showAd(ExampleHost.activity)
        ExampleHost.idle()
        // The third event is revenue:0.0:0.
        assertEquals("revenue:0.0:0", events("x")[2])
        // Network and identifier stay IronSource and x after the impression.
        assertEquals("IronSource" to "x", agent.network to agent.identifier)
        // UNITYADS maps to Unity, fyber to DTExchange, and both the empty string and ironSource
        // map to IronSource.
        assertEquals(listOf("Unity", "DTExchange", "IronSource", "IronSource"),
            listOf("UNITYADS", "fyber", "", "ironSource").map { toNetworkDisplayName(it) })
    }

    @Test
    fun demandOnlyInterstitial() {
        fun agent() = adapter.initInterstitial(info("dInter", true))
        val a = ExampleHost.load("a", agent())
        // While a holds the placement, b fails with Placement already in use.
        ExampleHost.load("b", agent())
        a.showAd(ExampleHost.activity)
        ExampleHost.idle()
        a.disposeAd()
        // Once a is disposed, the placement is free again, so c loads.
        ExampleHost.load("c", agent()).disposeAd()
        val d = recorded(agent(), "d")
        // d's loaded is asserted with no idle after beginRequest.
        d.beginRequest()
        assertEquals(listOf("loaded", "shown", "revenue:0.0", "clicked", "closed"), events("a"))
        assertEquals(listOf("failed:0:Placement already in use:5000"), events("b"))
        assertEquals(listOf("loaded"), events("c"))
        assertEquals(listOf("loaded"), events("d"))
        d.disposeAd()
    }

    @Test
    fun demandOnlyRewarded() {
        ExampleHost.showFullscreen("r", ExampleHost.initRewarded(adapter, info("dRewarded", true)))
        assertEquals(listOf("loaded", "shown", "revenue:0.0", "clicked", "completed", "closed"), events("r"))
    }

    @Test
    fun demandOnlyBanner() {
        val agent = ExampleHost.load("b", adapter.initBanner(info("dBanner", true), AdSize.BANNER))
        val layout = agent.getView() as ISDemandOnlyBannerLayout
        layout.bannerView!!.performClick()
        ExampleHost.activity.setContentView(layout)
        // impressionComplete destroys the layout. It also records failed with 1001 and Impression
        // done, after shown and revenue.
        agent.impressionComplete()
        assertTrue(layout.isDestroyed)
        agent.disposeAd()
        // A new agent for the same placement loads after the dispose.
        ExampleHost.load("c", adapter.initBanner(info("dBanner", true), AdSize.BANNER)).disposeAd()
        assertEquals(listOf("loaded", "clicked", "shown", "revenue:0.0", "failed:1001:Impression done:0"),
            events("b"))
        assertEquals(listOf("loaded"), events("c"))
    }

    @Test
    fun demandOnlyRouting() {
        // Demand-only showerror509 fails the show just as LevelPlay does, and error520 gives
        // Timeout with code 2.
        ExampleHost.showFullscreen("a", adapter.initInterstitial(info("showerror509", true)))
        ExampleHost.showFullscreen("r", ExampleHost.initRewarded(adapter, info("showerror509", true)))
        ExampleHost.load("e", ExampleHost.initRewarded(adapter, info("error520", true))).disposeAd()
        val failed = listOf("loaded", "showFailed:Exception:Show failed for showerror509")
        assertEquals(failed, events("a"))
        assertEquals(failed, events("r"))
        assertEquals(listOf("failed:2:Timeout:-1"), events("e"))
    }
}
