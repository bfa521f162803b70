/*
 * Robolectric tests of the InMobi adapter, where the numeric id selects the outcome and negative
 * ids select failures. The tests cover bidding, banner, interstitial and rewarded loads, a bid
 * restarted before the first one finishes, and failures, including a bid with no activity. setUp
 * inits the adapter and clears the shared event list.
 */
package com.velvovik.adapters.inmobi

import android.os.Looper
import android.widget.FrameLayout
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.android.CAS
import com.inmobi.ads.InMobiBanner
import com.velvovik.example.ExampleHost
import com.velvovik.mediation.MediationInfo
import com.velvovik.mediation.bidding.BidRequest
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InMobiAdapterTest {
    private val adapter = InMobiAdapter()
    /**
     * This is the host's shared list. It is cleared in setUp after init, so the init event never
     * enters a comparison.
     */
    private val events = ExampleHost.events

    @Before
    fun setUp() {
        ExampleHost.setUp()
        ExampleHost.init(adapter)
        events.clear()
    }

    private fun info(id: Long) = MediationInfo("InMobi", JSONObject().put("id", id))

    @Test
    fun biddingUnit() {
        // At floor 1.0, the unit bids 2.35 and its notice is recorded with null. The won unit then
        // gives an agent that already has the ad cached.
        val agent = ExampleHost.auction("U", adapter.initBidding(2, info(1234), null), 1.0)!!
        assertTrue(agent.isAdCached())
        assertEquals(listOf("U bid:2.35", "U notice:null", "U loaded"), events)
    }

    @Test
    fun banner() {
        // The banner view wraps the InMobiBanner in a FrameLayout, so the click goes to its first
        // child.
        val agent = ExampleHost.load("B", adapter.initBanner(info(7), AdSize.BANNER))
        ((agent.getView() as FrameLayout).getChildAt(0) as InMobiBanner).performClick()
        assertEquals("7-creative", agent.creativeIdentifier)
        assertEquals(listOf("B loaded", "B clicked"), events)
    }

    @Test
    fun interstitial() {
        ExampleHost.showFullscreen("I", adapter.initInterstitial(info(7)))
        ExampleHost.showFullscreen("R", ExampleHost.initRewarded(adapter, info(7)))
        val agent = ExampleHost.load("F", adapter.initInterstitial(info(7)))
        // Finishing the activity before the show makes the show fail with an Exception whose
        // message is null.
        ExampleHost.activity.finish()
        agent.showAd(ExampleHost.activity)
        ExampleHost.idle()
        assertEquals(listOf("I loaded", "I shown", "I revenue:0.0", "I clicked", "I completed", "I closed",
            "R loaded", "R shown", "R revenue:0.0", "R clicked", "R completed", "R closed",
            "F loaded", "F showFailed:Exception:null"), events)
    }

    @Test
    fun staleAgentIsIgnored() {
        val unit = adapter.initBidding(1, info(7), AdSize.BANNER)
        unit.listener = { ExampleHost.record("U", it) }
        unit.beginBid(BidRequest(ExampleHost.activity, 1.0, AdSize.BANNER))
        // Only one main-looper task runs before the second beginBid. The test expects a single
        // bid:0.08 in the end.
        shadowOf(Looper.getMainLooper()).runOneTask()
        unit.beginBid(BidRequest(ExampleHost.activity, 1.0, AdSize.BANNER))
        ExampleHost.idle()
        assertEquals(listOf("U bid:0.08"), events)
    }

    @Test
    fun failures() {
        // The ids map as follows: -1 gives NO_FILL with 3, and -3 gives REQUEST_INVALID with 6. In
        // auctions, -2 gives REQUEST_TIMED_OUT with 2, and -4 gives INTERNAL_ERROR with 0.
        ExampleHost.load("B", adapter.initBanner(info(-1), AdSize.BANNER))
        ExampleHost.load("I", adapter.initInterstitial(info(-3)))
        ExampleHost.auction("U", adapter.initBidding(2, info(-2), null), 1.0)
        ExampleHost.auction("U", adapter.initBidding(1, info(-4), AdSize.BANNER), 1.0, AdSize.BANNER)
        // With no activity, a bid started from the application context fails with
        // ActivityNotFoundException and code 3.
        CAS.contextService.activityOrNull = null
        val unit = adapter.initBidding(2, info(7), null)
        unit.listener = { ExampleHost.record("P", it) }
        unit.beginBid(BidRequest(ExampleHost.activity.application, 1.0))
        ExampleHost.idle()
        assertEquals(listOf("B failed:3:NO_FILL:-1", "I failed:6:REQUEST_INVALID:-1",
            "U bidFailed:2:REQUEST_TIMED_OUT:-1", "U bidFailed:0:INTERNAL_ERROR:-1",
            "P bidFailed:3:android.content.ActivityNotFoundException: No activity:-1"), events)
    }
}
