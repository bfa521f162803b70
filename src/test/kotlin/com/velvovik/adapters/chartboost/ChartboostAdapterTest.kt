/*
 * Robolectric tests of the Chartboost adapter, where the id is the location name. These tests
 * check how banner and fullscreen agents share one location's cached ad, and how load and show
 * errors are reported. The events helper strips the name and clears the shared list, so each
 * assert sees only what happened since the previous one.
 */
package com.velvovik.adapters.chartboost

import com.chartboost.sdk.ads.Banner
import com.cleversolutions.ads.AdSize
import com.velvovik.example.ExampleHost
import com.velvovik.mediation.MediationInfo
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChartboostAdapterTest {
    private val adapter = ChartboostAdapter()

    @Before
    fun setUp() {
        ExampleHost.setUp()
    }

    private fun info(id: String) = MediationInfo("Chartboost", JSONObject().put("id", id))

    private fun events(): List<String> =
        ExampleHost.events.map { it.substringAfter(' ') }.also { ExampleHost.events.clear() }

    @Test
    fun banner() {
        val agent = ExampleHost.load("B", adapter.initBanner(info("Home"), AdSize.BANNER))
        val view = agent.getView() as Banner
        view.performClick()
        ExampleHost.activity.setContentView(view)
        // After the impression completes, the shown view reports not cached. A new request then
        // loads again, recording the second loaded, and the current view is cached.
        agent.create()
        ExampleHost.idle()
        agent.impressionComplete()
        assertFalse(view.isCached())
        agent.beginRequest()
        ExampleHost.idle()
        agent.impressionComplete()
        val current = agent.getView() as Banner
        assertTrue(current.isCached())
        assertEquals(listOf("loaded", "clicked", "loaded"), events())
        // A location cached by another agent: the new banner keeps its view.
        val cached = ExampleHost.load("B", adapter.initBanner(info("Home"), AdSize.BANNER))
        assertTrue(cached.getView() is Banner)
        ExampleHost.activity.setContentView(current)
        agent.disposeAd()
        ExampleHost.idle()
        // Dispose, once idle runs, removes the view from its parent.
        assertNull(current.parent)
    }

    @Test
    fun interstitial() {
        val agent = adapter.initInterstitial(info("Level"))
        ExampleHost.showFullscreen("I", agent)
        // The creative id begins with the location name and a dash.
        assertTrue(agent.creativeIdentifier!!.startsWith("Level-"))
        val shown = arrayOf("shown", "revenue:0.0", "clicked", "closed")
        assertEquals(listOf("loaded", *shown), events())
        // A location cached by another agent: the new agent keeps the ad and shows it; disposing an
        // agent clears the location's cache, so a third agent has nothing to show.
        val first = ExampleHost.load("I", adapter.initInterstitial(info("Level")))
        val second = ExampleHost.load("I", adapter.initInterstitial(info("Level")))
        second.showAd(ExampleHost.activity)
        ExampleHost.idle()
        val third = ExampleHost.load("I", adapter.initInterstitial(info("Level")))
        // first and second each load. second shows the shared ad, and third loads too. After first
        // is disposed, third's show records notReady.
        first.disposeAd()
        third.showAd(ExampleHost.activity)
        ExampleHost.idle()
        assertEquals(listOf("loaded", "loaded", *shown, "loaded", "notReady"), events())
    }

    @Test
    fun rewarded() {
        ExampleHost.showFullscreen("R", ExampleHost.initRewarded(adapter, info("Bonus")))
        assertEquals(listOf("loaded", "shown", "revenue:0.0", "clicked", "completed", "closed"), events())
    }

    @Test
    fun errors() {
        for (id in listOf("NO_AD_FOUND", "NETWORK_FAILURE", "INTERNAL", "INTERNET_UNAVAILABLE", "NO_CACHED_AD"))
            // NO_AD_FOUND, NETWORK_FAILURE and INTERNAL fail the load, and the show then gives
            // notReady. INTERNET_UNAVAILABLE and NO_CACHED_AD load but fail on show, one with the
            // ShowError text and the other with an Exception.
            ExampleHost.showFullscreen("I", adapter.initInterstitial(info(id)))
        assertEquals(
            listOf(
                "failed:3:No Fill:-1", "notReady", "failed:2:Timeout:-1", "notReady",
                "failed:0:INTERNAL:-1", "notReady", "loaded",
                "showFailed:Error:ShowError(code=INTERNET_UNAVAILABLE, exception=null)",
                "loaded", "showFailed:Exception:NO_CACHED_AD"
            ),
            events()
        )
    }
}
