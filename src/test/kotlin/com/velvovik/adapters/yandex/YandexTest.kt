/*
 * Robolectric tests for YandexAdapter through ExampleHost: banner, native with targeting,
 * interstitial, rewarded, bidding with billing, the bid request for each type, a lost notice, and
 * error mapping. Revenue events carry a trailing number, which is 2 for plain loads and 1 for
 * bidding wins in these tests. Billing requests are checked by polling log lines under the
 * "Yandex" tag, because they finish outside the test thread. bidRequestPerType captures request
 * bodies with a local HttpServer that it reaches through the "bidding.endpoint" system property.
 */
package com.velvovik.adapters.yandex

import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.android.CAS
import com.sun.net.httpserver.HttpServer
import com.velvovik.example.ExampleHost
import com.velvovik.mediation.MediationBannerAgent
import com.velvovik.mediation.MediationInfo
import com.velvovik.mediation.bidding.AuctionNotice
import com.velvovik.mediation.bidding.BidRequest
import com.velvovik.sdk.nativead.CASNativeView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class YandexTest {
    private val adapter = YandexAdapter()
    private val events = ExampleHost.events

    @Before
    fun setUp() {
        ExampleHost.setUp()
        ExampleHost.init(adapter)
        events.clear()
    }

    /**
     * The sspId becomes the ssp-id query parameter of the bid URL; an empty one is refused before
     * any request is sent.
     */
    private fun info(id: String, sspId: String = "7") =
        MediationInfo("Yandex", JSONObject().put("id", id).put("sspId", sspId))

    private fun loadNative(size: AdSize): MediationBannerAgent {
        // The size is set on the agent as well as passed to initNative, before loading.
        val agent = adapter.initNative(info("native"), size).also { it.size = size }
        return ExampleHost.load("N", agent)
    }

    /** The billing requests' log lines, once there are count of them (or after 5 s). */
    private fun billings(count: Int): List<String> {
        var logs = emptyList<String>()
        // Polls up to 50 times, 100 ms apart, which is about 5 s. If count is never reached it
        // returns the lines it has, so the caller's assertion fails instead of hanging.
        for (i in 1..50) {
            logs = ShadowLog.getLogsForTag("Yandex").map { it.msg }.filter { it.startsWith("Billing") }
            if (logs.size >= count) break
            Thread.sleep(100)
        }
        return logs
    }

    @Test
    fun banner() {
        ExampleHost.showBanner("B", adapter.initBanner(info("unit"), AdSize.BANNER))
        assertEquals(listOf("B loaded", "B view:BannerAdView", "B shown", "B revenue:4.0E-4:2"), events)
    }

    @Test
    fun nativeBannerWithTargeting() {
        // Targeting is global CAS state, so it is set only for this load and reset afterwards; the
        // expected body text shows that it reached the ad.
        CAS.targetingOptions.age = 30
        CAS.targetingOptions.gender = 2
        val view = loadNative(AdSize.MEDIUM_RECTANGLE).getView() as CASNativeView
        CAS.targetingOptions.age = 0
        CAS.targetingOptions.gender = 0
        assertEquals("For age 30, female", view.bodyView!!.text.toString())
        ExampleHost.activity.setContentView(view)
        ExampleHost.idle()
        assertEquals(listOf("N loaded", "N revenue:6.0E-4:2"), events)
    }

    @Test
    fun nativeMediaTallerThanBannerFails() {
        // A native ad in a 320x50 banner fails with code 0 and network code 10000, as the test
        // name says its media is taller than the banner.
        loadNative(AdSize.BANNER)
        assertEquals(
            listOf("N failed:0:An ad has been loaded that does not meet the requirements for display:10000"),
            events
        )
    }

    @Test
    fun interstitialShowsOnce() {
        val agent = ExampleHost.load("I", adapter.initInterstitial(info("inter")))
        // The second show is expected to fail with "already shown" rather than replay the ad.
        repeat(2) {
            agent.showAd(ExampleHost.activity)
            ExampleHost.idle()
        }
        assertEquals(
            listOf("I loaded", "I shown", "I revenue:5.0E-4:2", "I closed",
                "I showFailed:Exception:The ad has already been shown"),
            events
        )
    }

    @Test
    fun rewarded() {
        val agent = ExampleHost.load("R", ExampleHost.initRewarded(adapter, info("reward")))
        agent.showAd(ExampleHost.activity)
        // Only "shown" is expected synchronously from showAd; revenue, reward and close arrive
        // after the looper idles.
        assertEquals(listOf("R loaded", "R shown"), events)
        ExampleHost.idle()
        assertEquals(listOf("R loaded", "R shown", "R revenue:6.0E-4:2", "R completed", "R closed"), events)
    }

    @Test
    fun bidderWinsAndBillsOnShow() {
        // Each of the two wins is expected to record one revenue event with source 1 and to log
        // one billing request with price 1.5 that is answered 204.
        val banner = ExampleHost.auction("U", adapter.initBidding(1, info("bid"), null), 0.5, AdSize.BANNER)
        ExampleHost.showBanner("U", banner as MediationBannerAgent)
        val rewarded = ExampleHost.auction("U", adapter.initBidding(4, info("bid"), null), 0.5)!!
        ExampleHost.showFullscreen("U", rewarded)
        assertEquals(2, events.count { it == "U revenue:3.0E-4:1" })
        assertEquals(2, billings(2).count { it.matches(Regex("Billing .*/billing\\?price=1.5: 204")) })
    }

    @Test
    fun bidRequestPerType() {
        val asks = mutableListOf<String>()
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") {
                val imp = JSONObject(it.requestBody.bufferedReader().readText()).also { body ->
                    asks += body.getJSONObject("user").getJSONArray("data").getJSONObject(0)
                        .getJSONArray("segment").getJSONObject(0).getString("signal")
                }.getJSONArray("imp").getJSONObject(0)
                asks += "${it.requestURI} ${imp.getJSONObject("ext")["ad_type"]} ${imp["instl"]}" +
                    " ${imp["rwdd"]} ${imp.optJSONObject("banner")}"
                it.sendResponseHeaders(204, -1)
                it.close()
            }
            start()
        }
        System.setProperty("bidding.endpoint", "http://127.0.0.1:${server.address.port}")
        // GDPR consent shows up as gdpr_consent=1 in the signal; it is reset to null afterwards
        // because it is global.
        CAS.privacy.consentGDPR = true
        for (type in listOf(1, 2, 4)) {
            // The expected lines pair with types 1, 2 and 4: ad_type is banner, interstitial or
            // rewarded, instl is 1 for full-screen only, rwdd is 1 for rewarded only, and only the
            // banner carries a 320x50 banner object.
            ExampleHost.auction("U", adapter.initBidding(type, info("bid"), null), 1.0, AdSize.BANNER)
        }
        CAS.privacy.consentGDPR = null
        server.stop(0)
        assertEquals(listOf(
            "BANNER;320x50;gdpr_consent=1", "/openbidding?ssp-id=7 banner 0 0 {\"w\":320,\"h\":50}",
            "INTERSTITIAL;;gdpr_consent=1", "/openbidding?ssp-id=7 interstitial 1 0 null",
            "REWARDED;;gdpr_consent=1", "/openbidding?ssp-id=7 rewarded 1 1 null"
        ), asks)
    }

    @Test
    fun emptySspIdAndLostNotice() {
        // An empty sspId fails with code 6, "Endpoint is not configured properly".
        ExampleHost.auction("E", adapter.initBidding(2, info("bid", ""), null), 1.0)
        assertEquals(listOf("E bidFailed:6:Endpoint is not configured properly:-1"), events)
        val unit = adapter.initBidding(2, info("bid"), null)
        unit.beginBid(BidRequest(ExampleHost.activity, 1.0))
        ExampleHost.idle()
        // A lost notice must drop the cached bid.
        unit.sendNotice(AuctionNotice(false, 2.0))
        assertFalse(unit.isAdCached())
    }

    @Test
    fun loadErrorsMapToHostCodes() {
        for (code in 1..5) ExampleHost.load("E", adapter.initInterstitial(info("error-$code")))
        // split(":")[1] takes the host code from "E failed:code:...", so error-1 to error-5 map to
        // 0, 6, 2, 3 and 0.
        assertEquals(listOf("0", "6", "2", "3", "0"), events.map { it.split(":")[1] })
    }
}
