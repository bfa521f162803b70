package com.velvovik.adapters.admob

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.android.CAS
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.nativead.*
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
        assertEquals("unit@320x50", agent.creativeIdentifier)
        val view = agent.getView()!!
        activity.setContentView(view)
        view.performClick()
        agent.disposeAd()
        ExampleHost.idle()
        view.performClick()
        assertEquals(listOf("loaded", "revenue:0.004:1", "clicked"), events("B"))
    }

    @Test
    fun bannerSizesAndPrivacy() {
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
        assertEquals("u&npa&rdp", ExampleHost.load("I", adapter.initInterstitial(info("u"))).creativeIdentifier)
    }

    @Test
    fun nativeBanner() {
        val agent = ExampleHost.load("N", adapter.initNative(info("native"), AdSize.MEDIUM_RECTANGLE))
        val view = agent.getView() as CASNativeView
        val adView = view.getChildAt(0) as NativeAdView
        assertNotNull(adView.mediaView)
        assertNotNull(adView.adChoicesView)
        activity.setContentView(view)
        view.callToActionView!!.performClick()
        agent.disposeAd()
        ExampleHost.idle()
        view.callToActionView!!.performClick()
        assertNull(agent.getView())
        assertEquals(listOf("loaded", "revenue:0.006:1", "clicked"), events("N"))
    }

    @Test
    fun interstitial() {
        val agent = adapter.initInterstitial(info("inter"))
        agent.eventHandler = { ExampleHost.record("I", it) }
        agent.showAd(activity)
        ExampleHost.load("I", agent)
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
        agent.showAd(activity)
        assertEquals(listOf("loaded", "shown", "revenue:0.006:1", "clicked", "completed", "closed", "notReady"),
            events("R"))
    }

    @Test
    fun loadErrors() {
        listOf(3, 9, 2, 1, 8, 11, 0).forEach { ExampleHost.load("E", adapter.initInterstitial(info("error=$it"))) }
        ExampleHost.load("E", adapter.initBanner(info("error=2"), AdSize.BANNER))
        ExampleHost.load("E", adapter.initNative(info("error=2"), AdSize.BANNER))
        val error = { code: Int -> "Load error $code for error=$code" }
        assertEquals(listOf("3:No Fill", "3:No Fill", "2:Timeout", "6:" + error(1), "6:" + error(8), "6:" + error(11),
            "0:" + error(0), "2:Timeout", "2:Timeout").map { "failed:$it:-1" }, events("E"))
    }

    @Test
    fun revenue() {
        val agent = adapter.initInterstitial(info("r"))
        agent.eventHandler = { ExampleHost.record("P", it) }
        // Precise, estimated, unknown
        listOf(AdValue(3, 2_500_000), AdValue(1, 1500), AdValue(0, 70)).forEach { AdRequestHelper.sendPurchase(agent, it) }
        assertEquals(listOf("revenue:2.5:1", "revenue:0.0015:2", "revenue:7.0E-5:0"), events("P"))
    }

    @Test
    fun nativeMedia() {
        val video = AdManagerNativeContent(NativeAd("v", MediaContent(1.5f, true, null)))
        assertEquals(1.5f, video.mediaContentAspectRatio, 0f)
        assertTrue(video.hasMediaContent && video.hasVideoContent)
        assertEquals(120, video.mediaContentHeightRequired)
        assertTrue(video.createMediaContentView(activity) is MediaView)
        video.destroy()
        assertNull(video.createMediaContentView(activity))

        val bitmap = BitmapDrawable(activity.resources, Bitmap.createBitmap(1200, 628, Bitmap.Config.ARGB_8888))
        val image = AdManagerNativeContent(NativeAd("i", null, listOf(NativeAd.Image(bitmap, null))))
        assertEquals(1200f / 628, image.mediaContentAspectRatio, 0.01f)
        assertTrue(image.hasMediaContent && !image.hasVideoContent)
        assertTrue(image.createMediaContentView(activity) is ImageView)

        assertFalse(AdManagerNativeContent(NativeAd("n", null)).hasMediaContent)
    }
}
