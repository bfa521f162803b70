/*
 * Robolectric tests of the ad manager adapter, run through ExampleHost. Each test builds an agent
 * from a MediationInfo whose id string selects the outcome, such as error=3, precision=1 or image.
 * It then compares the event strings recorded under that test's name. The events helper keeps only
 * lines starting with that name and a space, and strips the prefix. The GDPR and CCPA answers are
 * cleared before init, because CAS.privacy is shared by every test.
 */
package com.velvovik.adapters.admob

import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.android.CAS
import com.google.android.gms.ads.nativead.NativeAdView
import com.velvovik.example.ExampleHost
import com.velvovik.mediation.MediationInfo
import com.velvovik.sdk.nativead.CASNativeView
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdManagerAdapterTest {
    private val adapter = AdManagerAdapter()
    private val activity get() = ExampleHost.activity

    @Before
    fun setUp() {
        ExampleHost.setUp()
        // Cleared here because bannerSizesAndPrivacy leaves consent false and opt-out true behind
        // it.
        CAS.privacy.consentGDPR = null
        CAS.privacy.outSaleCCPA = null
        ExampleHost.init(adapter)
    }

    private fun info(id: String) = MediationInfo(adapter.net, JSONObject().put("id", id))

    private fun events(name: String) =
        ExampleHost.events.filter { it.startsWith("$name ") }.map { it.substringAfter(' ') }

    @Test
    fun banner() {
        val agent = ExampleHost.load("B", adapter.initBanner(info("unit"), AdSize.BANNER))
        // The creative id carries the ad unit and the size sent for AdSize.BANNER, joined by @.
        assertEquals("unit@320x50", agent.creativeIdentifier)
        val view = agent.getView()!!
        activity.setContentView(view)
        view.performClick()
        // The click after disposeAd and idle must add no event, so the list ends with a single
        // clicked.
        agent.disposeAd()
        ExampleHost.idle()
        view.performClick()
        assertEquals(listOf("loaded", "revenue:0.004:1", "clicked"), events("B"))
    }

    @Test
    fun bannerSizesAndPrivacy() {
        // Each size maps to the id suffix the request carries. Adaptive 400 keeps its width with
        // height 50, and inline 300x200 is kept as is. Fixed sizes snap: 320x100 to 728x90,
        // 336x280 to 300x250, and 468x60 to 320x50.
        mapOf(
            AdSize(400, 0, isAdaptive = true) to "400x50",
            AdSize(300, 200, isInline = true) to "300x200",
            AdSize(320, 100) to "728x90",
            AdSize(336, 280) to "300x250",
            AdSize(468, 60) to "320x50"
        ).forEach { (size, expected) ->
            assertEquals("u@$expected", ExampleHost.load("B", adapter.initBanner(info("u"), size)).creativeIdentifier)
        }
        CAS.privacy.consentGDPR = false
        CAS.privacy.outSaleCCPA = true
        // With GDPR consent false and CCPA opt-out true, the request id gains &npa and then &rdp.
        assertEquals("u&npa&rdp", ExampleHost.load("I", adapter.initInterstitial(info("u"))).creativeIdentifier)
    }

    @Test
    fun nativeBanner() {
        val agent = ExampleHost.load("N", adapter.initNative(info("native"), AdSize.MEDIUM_RECTANGLE))
        val view = agent.getView() as CASNativeView
        val adView = view.getChildAt(0) as NativeAdView
        // An ad with media content must bind both the media view and the AdChoices view.
        assertNotNull(adView.mediaView)
        assertNotNull(adView.adChoicesView)
        activity.setContentView(view)
        view.callToActionView!!.performClick()
        agent.disposeAd()
        ExampleHost.idle()
        view.callToActionView!!.performClick()
        // After dispose and idle, the agent hands out no view, and the second click adds nothing.
        assertNull(agent.getView())
        assertEquals(listOf("loaded", "revenue:0.006:1", "clicked"), events("N"))
    }

    @Test
    fun interstitial() {
        val agent = adapter.initInterstitial(info("inter"))
        agent.eventHandler = { ExampleHost.record("I", it) }
        // Showing before any load records notReady first.
        agent.showAd(activity)
        ExampleHost.load("I", agent)
        // The second show of the same ad fails with "already been shown" instead of showing again.
        repeat(2) {
            agent.showAd(activity)
            ExampleHost.idle()
        }
        agent.disposeAd()
        assertEquals(listOf("notReady", "loaded", "shown", "revenue:0.005:1", "clicked", "closed",
            "showFailed:Exception:The ad has already been shown"), events("I"))
    }

    @Test
    fun rewarded() {
        val agent = ExampleHost.initRewarded(adapter, info("reward"))
        ExampleHost.showFullscreen("R", agent)
        // A show after the ad has closed records notReady, so one load gives one show.
        agent.showAd(activity)
        assertEquals(listOf("loaded", "shown", "revenue:0.006:1", "clicked", "completed", "closed", "notReady"),
            events("R"))
    }

    @Test
    fun loadErrors() {
        // Error codes map as follows: 3 and 9 give No Fill, 2 gives Timeout, 1, 8 and 11 give 6
        // with the SDK's message, and 0 gives 0. Banner and native with error=2 both give Timeout.
        listOf(3, 9, 2, 1, 8, 11, 0).forEach { ExampleHost.load("E", adapter.initInterstitial(info("error=$it"))) }
        ExampleHost.load("E", adapter.initBanner(info("error=2"), AdSize.BANNER))
        ExampleHost.load("E", adapter.initNative(info("error=2"), AdSize.BANNER))
        val error = { code: Int -> "Load error $code for error=$code" }
        assertEquals(listOf("3:No Fill", "3:No Fill", "2:Timeout", "6:" + error(1), "6:" + error(8), "6:" + error(11),
            "0:" + error(0), "2:Timeout", "2:Timeout").map { "failed:$it:-1" }, events("E"))
    }

    @Test
    fun revenue() {
        // Estimated, unknown (precise: the other tests)
        listOf(1, 0).forEach { ExampleHost.showFullscreen("P", adapter.initInterstitial(info("precision=$it"))) }
        // The revenue events must read precision=1 as accuracy 2 and precision=0 as accuracy 0.
        // Ads in the other tests report 1.
        assertEquals(listOf("revenue:0.011:2", "revenue:0.011:0"), events("P").filter { it.startsWith("revenue") })
    }

    @Test
    fun nativeMedia() {
        // Images without media content
        val agent = ExampleHost.load("M", adapter.initNative(info("image"), AdSize.MEDIUM_RECTANGLE))
        val adView = (agent.getView() as CASNativeView).getChildAt(0) as NativeAdView
        // An ad with images but no media content binds imageView, leaving mediaView null.
        assertTrue(adView.mediaView == null && adView.imageView != null)
    }
}
