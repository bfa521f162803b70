/*
 * Robolectric tests for UnityAdapter through ExampleHost, covering banner load and disposal, a
 * full-screen show, load errors and show failures. The placement id works as a scripted outcome:
 * ids such as "NO_FILL" or "TIMEOUT" make loads fail, and other ids load. The events helper strips
 * the agent-name prefix and then clears the shared list, so each assertion covers only the events
 * recorded since the previous call.
 */
package com.velvovik.adapters.unity

import com.cleversolutions.ads.AdSize
import com.unity3d.ads.IUnityAdsShowListener
import com.unity3d.ads.UnityAds.UnityAdsShowCompletionState.SKIPPED
import com.unity3d.ads.UnityAds.UnityAdsShowError.*
import com.unity3d.services.banners.BannerView
import com.velvovik.example.ExampleHost
import com.velvovik.mediation.MediationInfo
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UnityAdapterTest {
    private val adapter = UnityAdapter()

    @Before
    fun setUp() {
        ExampleHost.setUp()
        // Initialisation uses game id "game"; loadErrors later initialises again with "" to
        // trigger the missing-game-id path.
        ExampleHost.init(adapter, "game")
    }

    private fun info(id: String) = MediationInfo("Unity", JSONObject().put("id", id))

    private fun events(): List<String> =
        ExampleHost.events.map { it.substringAfter(' ') }.also { ExampleHost.events.clear() }

    @Test
    fun banner() {
        val agent = adapter.initBanner(info("banner"), AdSize.BANNER)
        // The size is changed after initBanner, and the expected height of 250 shows that load
        // uses the later medium-rectangle size.
        agent.size = AdSize.MEDIUM_RECTANGLE
        ExampleHost.load("B", agent)
        val view = agent.getView() as BannerView
        assertEquals(250, view.layoutParams.height)
        view.performClick()
        ExampleHost.activity.setContentView(view)
        ExampleHost.idle()
        agent.disposeAd()
        ExampleHost.idle()
        // The elvis chain gives null only if the listener, the parent and the agent's view are all
        // null after disposal.
        assertNull(view.listener ?: view.parent ?: agent.getView())
        // Revenue is expected after the click, only once the view has been attached and the looper
        // has gone idle.
        assertEquals(listOf("initialized", "loaded", "clicked", "revenue:0.0"), events())
        for (id in listOf("NO_FILL", "WEBVIEW_ERROR"))
            // A failed banner load leaves getView null; NO_FILL maps to code 3, and WEBVIEW_ERROR
            // maps to code 0 with its raw name as the message.
            assertNull(ExampleHost.load("B", adapter.initBanner(info(id), AdSize.BANNER)).getView())
        assertEquals(listOf("failed:3:No Fill:-1", "failed:0:WEBVIEW_ERROR:-1"), events())
    }

    @Test
    fun fullscreen() {
        ExampleHost.showFullscreen("I", ExampleHost.initRewarded(adapter, info("video")))
        assertEquals(
            listOf("initialized", "loaded", "shown", "revenue:0.0", "clicked", "completed", "closed"),
            events()
        )
    }

    @Test
    fun loadErrors() {
        for (id in listOf("NO_FILL", "INVALID_ARGUMENT", "TIMEOUT", "INTERNAL_ERROR"))
            ExampleHost.load("I", adapter.initInterstitial(info(id)))
        // Initialising with an empty game id records initFailed, and a later load then fails with
        // code 0, "Not initialized".
        ExampleHost.init(adapter, "")
        ExampleHost.load("I", adapter.initInterstitial(info("video")))
        assertEquals(
            listOf(
                "initialized", "failed:3:No Fill:-1", "failed:6:INVALID_ARGUMENT:-1",
                "failed:2:Timeout:-1", "failed:0:INTERNAL_ERROR:-1",
                "initFailed:No game id", "failed:0:Not initialized:-1"
            ),
            events()
        )
    }

    @Test
    fun showFailures() {
        val agent = adapter.initInterstitial(info("v"))
        // The handler is set directly and nothing is loaded, so every event below comes from
        // showAd and from the listener calls made by hand.
        agent.eventHandler = { ExampleHost.record("I", it) }
        agent.showAd(ExampleHost.activity)
        ExampleHost.idle()
        val listener = agent as IUnityAdsShowListener
        // Of these scripted failures, only the ones shown in the expected list reach the handler.
        // The SKIPPED completion yields "closed" with no "completed", and a finishing activity
        // refuses the show.
        listener.onUnityAdsShowFailure("other", NO_CONNECTION, "m")
        listener.onUnityAdsShowFailure("v", null, "m")
        listener.onUnityAdsShowFailure("v", NOT_READY, null)
        listener.onUnityAdsShowFailure("v", TIMEOUT, "m")
        listener.onUnityAdsShowFailure("v", INTERNAL_ERROR, "m")
        listener.onUnityAdsShowFailure("v", NOT_READY, "Show Invocation Timeout")
        listener.onUnityAdsShowFailure("v", NO_CONNECTION, "m")
        listener.onUnityAdsShowComplete("v", SKIPPED)
        ExampleHost.activity.finish()
        agent.showAd(ExampleHost.activity)
        assertEquals(
            listOf(
                "initialized", "showFailed:Exception:NOT_READY", "showFailed:Error:m", "closed",
                "showFailed:Error:Target activity is finishing"
            ),
            events()
        )
    }
}
