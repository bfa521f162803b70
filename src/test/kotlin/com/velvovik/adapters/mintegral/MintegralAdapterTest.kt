/*
 * Robolectric tests that drive MintegralAdapter through the shared ExampleHost and compare the
 * exact list of recorded events for banner, native banner, interstitial, rewarded, auction notices
 * and error mapping. Each test starts from a freshly reset host that is initialised with this
 * adapter, so the expected lists hold only events from the test's own steps. Bidding units all
 * share one placement; only the unitId varies, and the error test puts the failure text into it.
 * Win and loss notices are read back from Robolectric log lines under the "BidResponsed" tag.
 */
package com.velvovik.adapters.mintegral

import com.cleversolutions.ads.AdSize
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
        // Clearing after init drops whatever initialisation recorded, and clearing ShadowLog keeps
        // notices from one test out of the next.
        events.clear()
        ShadowLog.clear()
    }

    /**
     * The type numbers used below are 1 for banner or native, 2 for interstitial and 4 for
     * rewarded; the size stays null unless a test passes one.
     */
    private fun unit(type: Int, unitId: String = "u", size: AdSize? = null) = adapter.initBidding(type,
        MediationInfo("Mintegral", JSONObject().put("placementId", "p").put("unitId", unitId)), size)

    private fun notices() = ShadowLog.getLogsForTag("BidResponsed").map { it.msg }

    @Test
    fun banner() {
        val unit = unit(1, size = AdSize.BANNER)
        val agent = ExampleHost.auction("B", unit, 1.0, AdSize.BANNER) as MediationBannerAgent
        // The bid markup is expected to carry the 320x50 dimensions of AdSize.BANNER.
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
        // A click after disposeAd must add no second "clicked", and the detached view must have no
        // parent.
        view.performClick()
        assertNull(view.parent)
        // With these inputs the bid is 1.0 above the floor passed to auction, and revenue is the
        // bid divided by 1000, so 2.0 gives 0.002.
        assertEquals(listOf("B bid:2.0", "B notice:null", "B loaded", "B revenue:0.002", "B clicked"), events)
    }

    @Test
    fun nativeBanner() {
        // With no size given, a type-1 unit yields a CASNativeView instead of an MBBannerView, and
        // the headline shows the unitId.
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
            // The second showAd comes after the first show has finished, and it is expected to
            // report notReady, so each loaded ad shows once.
            agent.showAd(ExampleHost.activity)
        }
        assertEquals(listOf("I bid:1.0", "I notice:null", "I loaded", "I shown", "I revenue:0.001",
            "I clicked", "I closed", "I notReady", "R bid:1.0", "R notice:null", "R loaded", "R shown",
            "R revenue:0.001", "R clicked", "R completed", "R closed", "R notReady"), events)
    }

    @Test
    fun noticesWinOnceAndLoseOnlyWhenExpired() {
        val unit = unit(2)
        val answers = mutableListOf<String?>()
        // Each answer is recorded as the first key of the returned JSON, or null when no JSON
        // comes back.
        fun notice(won: Boolean, reason: Int = 0) =
            unit.sendNotice(AuctionNotice(won, 1.0, reason) { answers += it?.keys()?.next() })
        fun bid() = unit.beginBid(BidRequest(ExampleHost.activity, 0.0)).also { ExampleHost.idle() }
        // The answers list below follows these steps: a win before any bid gives "warning"; a win
        // after disposeBid gives "error"; the first win on a live bid gives null and is logged,
        // and a second win gives "warning". A loss on an unexpired bid answers null, logs nothing
        // and keeps the bid. Once the bid has expired, loss reason 2 logs "timeout" and clears the
        // bid, and reason 1 logs "price not highest".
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
    fun errorMapping() {
        // Loading an agent without a bid fails as no fill, code 3. The texts below map to codes 2,
        // 3 and 6, and any other text maps to 0.
        ExampleHost.load("L", unit(4).initAgent())
        for (message in listOf("Load timeout", "EXCEPTION: no ads", "invalid unit id", "other"))
            ExampleHost.auction("F", unit(2, "error=$message"), 1.0)
        assertEquals(listOf("L failed:3:no fill: empty bid token:-1", "F bidFailed:2:Load timeout:-1",
            "F bidFailed:3:EXCEPTION: no ads:-1", "F bidFailed:6:invalid unit id:-1", "F bidFailed:0:other:-1"), events)
    }
}
