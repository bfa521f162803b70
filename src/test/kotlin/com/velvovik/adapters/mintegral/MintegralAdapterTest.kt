package com.velvovik.adapters.mintegral

import com.cleversolutions.ads.AdSize
import com.mbridge.msdk.mbbid.out.BidListennning
import com.mbridge.msdk.mbbid.out.BidResponsed
import com.mbridge.msdk.out.BannerAdListener
import com.mbridge.msdk.out.MBBannerView
import com.velvovik.example.ExampleHost
import com.velvovik.mediation.MediationBannerAgent
import com.velvovik.mediation.MediationInfo
import com.velvovik.mediation.bidding.AuctionNotice
import com.velvovik.mediation.bidding.BidRequest
import com.velvovik.sdk.nativead.CASNativeView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class MintegralAdapterTest {
    private val adapter = MintegralAdapter()
    private val events = ExampleHost.events

    @Before
    fun setUp() {
        ExampleHost.setUp()
        ExampleHost.init(adapter)
        events.clear()
        ShadowLog.clear()
    }

    private fun unit(type: Int, unitId: String = "u", size: AdSize? = null) = adapter.initBidding(type,
        MediationInfo("Mintegral", JSONObject().put("placementId", "p").put("unitId", unitId)), size)

    private fun notices() = ShadowLog.getLogsForTag("BidResponsed").map { it.msg }

    @Test
    fun banner() {
        val unit = unit(1, size = AdSize.BANNER)
        val agent = ExampleHost.auction("B", unit, 1.0, AdSize.BANNER) as MediationBannerAgent
        assertTrue(unit.bid!!.adMarkup!!.contains("/320x50/"))
        val view = agent.getView() as MBBannerView
        assertEquals(view.creativeIdWithUnitId, agent.creativeIdentifier)
        ExampleHost.activity.setContentView(view)
        view.performClick()
        (agent as BannerAdListener).showFullScreen(null)
        assertTrue(agent.isRefreshTimerPaused)
        agent.closeFullScreen(null)
        assertFalse(agent.isRefreshTimerPaused)
        agent.disposeAd()
        ExampleHost.idle()
        view.performClick()
        assertNull(view.parent)
        assertEquals(listOf("B bid:2.0", "B notice:null", "B loaded", "B revenue:0.002", "B clicked"), events)
    }

    @Test
    fun nativeBanner() {
        val agent = ExampleHost.auction("N", unit(1), 1.0) as MediationBannerAgent
        val view = agent.getView() as CASNativeView
        assertEquals("u", view.headlineView!!.text)
        ExampleHost.activity.setContentView(view)
        ExampleHost.idle()
        view.callToActionView!!.performClick()
        agent.disposeAd()
        ExampleHost.idle()
        view.callToActionView!!.performClick()
        assertEquals(listOf("N bid:2.0", "N notice:null", "N loaded", "N revenue:0.002", "N clicked"), events)
    }

    @Test
    fun interstitialAndRewarded() {
        for ((type, name) in listOf(2 to "I", 4 to "R")) {
            val agent = ExampleHost.auction(name, unit(type), 0.0)!!
            agent.showAd(ExampleHost.activity)
            ExampleHost.idle()
            agent.showAd(ExampleHost.activity)
        }
        assertEquals(listOf("I bid:1.0", "I notice:null", "I loaded", "I shown", "I revenue:0.001",
            "I closed", "I notReady", "R bid:1.0", "R notice:null", "R loaded", "R shown",
            "R revenue:0.001", "R completed", "R closed", "R notReady"), events)
    }

    @Test
    fun noticesWinOnceAndLoseOnlyWhenExpired() {
        val unit = unit(2)
        val answers = mutableListOf<String?>()
        fun notice(won: Boolean, reason: Int = 0) =
            unit.sendNotice(AuctionNotice(won, 1.0, reason) { answers += it?.keys()?.next() })
        fun bid() = unit.beginBid(BidRequest(ExampleHost.activity, 0.0)).also { ExampleHost.idle() }
        notice(true)
        bid()
        unit.disposeBid()
        notice(true)
        bid()
        notice(true)
        notice(true)
        notice(false)
        assertNotNull(unit.bid)
        unit.setExpireBid()
        notice(false, 2)
        assertNull(unit.bid)
        bid()
        unit.setExpireBid()
        notice(false, 1)
        assertEquals(listOf("warning", "error", null, "warning", null, null, null), answers)
        assertEquals(listOf("win u:1.0", "loss u:1.0: timeout", "loss u:1.0: price not highest"), notices())
    }

    @Test
    fun bidFailures() {
        ExampleHost.auction("F", unit(2, "nofill"), 1.0)
        val unit = unit(2)
        unit.listener = { ExampleHost.record("U", it) }
        (unit as BidListennning).onSuccessed(BidResponsed("a", "free", "USD", "t"))
        unit.onSuccessed(BidResponsed("b", "1.5", "USD", null))
        ExampleHost.idle()
        assertNull(unit.bid)
        assertEquals(listOf("F bidFailed:3:no fill:-1", "U bidFailed:3:Price is empty or not Double: free:-1",
            "U bidFailed:3:AdMarkup is empty with price: 1.5:-1"), events)
        assertEquals(listOf("loss a: price not highest", "loss b: price not highest"), notices())
    }

    @Test
    fun errorMapping() {
        ExampleHost.load("L", unit(4).initAgent())
        assertEquals(listOf("L failed:3:no fill: empty bid token:-1"), events)
        assertEquals(2 to "Load timeout", MintegralErrorMapper.makeError("Load timeout"))
        assertEquals(3, MintegralErrorMapper.makeError("EXCEPTION: no ads").first)
        assertEquals(6, MintegralErrorMapper.makeError("invalid unit id").first)
        assertEquals(0 to "Unknown error", MintegralErrorMapper.makeError(null))
    }
}
