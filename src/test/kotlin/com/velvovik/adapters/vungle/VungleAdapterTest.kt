/*
 * Robolectric tests for VungleAdapter bidding units through ExampleHost: banner, native,
 * full-screen, the request body for each ad type, the order in which bids are refused, and error
 * mapping. Units are built from the JSON fragment ok, which holds a placement id, publisherId and
 * endPointId. Adding native:true selects a native ad, and placement ids such as "load=2" or
 * "play=1" script failures. The events helper filters the shared list by agent name, so a test
 * that runs several auctions can assert each agent's events separately. requestPerType points the
 * "bidding.endpoint" system property at a local HttpServer to capture the request.
 */
package com.velvovik.adapters.vungle

import android.net.ConnectivityManager
import android.os.SystemClock
import com.cleversolutions.ads.AdSize
import com.sun.net.httpserver.HttpServer
import com.velvovik.example.ExampleHost
import com.velvovik.mediation.MediationInfo
import com.velvovik.mediation.bidding.BidRequest
import com.velvovik.sdk.nativead.CASNativeView
import com.vungle.ads.*
import com.vungle.ads.internal.ConfigManager
import com.vungle.ads.internal.Placement
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class VungleAdapterTest {
    private val adapter = VungleAdapter()
    /**
     * Single-quoted keys and values are accepted by org.json; unit wraps this fragment in braces
     * before parsing.
     */
    private val ok = "id:'p',publisherId:'pub',endPointId:'ep'"
    private val host = ExampleHost

    @Before
    fun setUp() {
        host.setUp()
        host.init(adapter, "vungle-test-app")
    }

    private fun unit(type: Int, s: String = ok) =
        adapter.initBidding(type, MediationInfo("Vungle", JSONObject("{$s}")), null)!!

    /**
     * The medium-rectangle size makes a type-1 unit render as a VungleAdSize.MREC banner.
     */
    private fun win(name: String, type: Int, s: String = ok) =
        host.auction(name, unit(type, s), 1.0, AdSize.MEDIUM_RECTANGLE)!!

    private fun events(name: String, vararg e: String) =
        assertEquals(e.map { "$name $it" }, host.events.filter { it.startsWith("$name ") })

    @Test
    fun banner() {
        val agent = win("B", 1) as VungleBannerAgent
        val view = agent.getView() as VungleBannerView
        assertEquals(VungleAdSize.MREC, view.adSize)
        assertEquals(true, agent.creativeIdentifier?.startsWith("creative-"))
        host.activity.setContentView(view)
        view.performClick()
        agent.disposeAd()
        host.idle()
        // A click after disposeAd is expected to add no second "clicked".
        view.performClick()
        host.idle()
        events("B", "bid:2.0", "notice:null", "loaded", "revenue:0.002", "clicked")
    }

    @Test
    fun nativeAd() {
        val agent = win("N", 1, "$ok,native:true") as VungleNativeAgent
        // Time is moved on 10 ms before idling, ahead of reading the native view's call-to-action.
        SystemClock.sleep(10)
        host.idle()
        val cta = (agent.getView() as CASNativeView).callToActionView!!
        cta.performClick()
        agent.disposeAd()
        host.idle()
        cta.performClick()
        host.idle()
        events("N", "bid:2.0", "notice:null", "loaded", "revenue:0.002", "clicked")
    }

    @Test
    fun fullscreen() {
        host.showFullscreen("I", win("I", 2))
        host.showFullscreen("R", win("R", 4))
        val played = arrayOf("bid:2.0", "notice:null", "loaded", "shown", "revenue:0.002")
        events("I", *played, "clicked", "closed")
        events("R", *played, "clicked", "completed", "closed")
    }

    @Test
    fun requestPerType() {
        var body = JSONObject()
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // The handler keeps the latest body and answers 204 with length -1, meaning an empty
        // response, so only the captured request matters.
        server.createContext("/bid/t/ep") {
            body = JSONObject(it.requestBody.reader().readText())
            it.sendResponseHeaders(204, -1)
            it.close()
        }
        server.start()
        System.setProperty("bidding.endpoint", "http://127.0.0.1:${server.address.port}")
        fun imp(type: Int, s: String = ok): JSONObject {
            // The body is read straight after beginBid, so this relies on the request having been
            // sent by the time beginBid returns; each call overwrites body.
            unit(type, s).beginBid(BidRequest(host.activity, 1.0))
            return body.getJSONArray("imp").getJSONObject(0)
        }
        val native = imp(1, "$ok,native:true")
        // Native asks for api [5]; a sizeless banner defaults to a width of 320; rewarded video
        // caps maxduration at 60; the interstitial ext carries the SDK's bidding token.
        assertEquals("[5]", native.getJSONObject("native").getJSONArray("api").toString())
        assertEquals(320, imp(1).getJSONObject("banner").getInt("w"))
        assertEquals(60, imp(4).getJSONObject("video").getInt("maxduration"))
        val ext = imp(2).getJSONObject("ext").getJSONObject("vungle")
        server.stop(0)
        assertEquals(VungleAds.getBiddingToken(host.activity), ext.getString("bid_token"))
        assertEquals("pub", body.getJSONObject("app").getJSONObject("publisher").getString("id"))
    }

    @Test
    fun bidRefusesInOrder() {
        // The current network info is saved so it can be restored after the no-connection case;
        // placement "p" is first registered as a non-bidding interstitial.
        val manager = host.activity.getSystemService(ConnectivityManager::class.java)!!
        val info = manager.activeNetworkInfo
        shadowOf(manager).setActiveNetworkInfo(null)
        ConfigManager.placements["p"] = Placement("interstitial", false)
        host.init(adapter, "")
        fun bid(type: Int, s: String = ok) = host.auction("U", unit(type, s), 1.0)
        // Trace of the order of checks: a missing endPointId fails first, then a missing
        // publisherId, then no connection (2), then an uninitialised SDK (3). After init, rewarded
        // and native do not match the interstitial placement (6). A non-bidding placement fails
        // (6), and a bidding placement with no token gives "Bid token is empty" (2).
        bid(2, "id:'p',publisherId:'pub'")
        bid(2, "id:'p',endPointId:'ep'")
        bid(2)
        shadowOf(manager).setActiveNetworkInfo(info)
        bid(2)
        host.init(adapter, "app1")
        bid(4)
        bid(1, "$ok,native:true")
        bid(2)
        ConfigManager.placements["p"] = Placement("interstitial", true)
        bid(2)
        // ConfigManager.placements is static, so it is cleared to keep these entries out of other
        // tests.
        ConfigManager.placements.clear()
        val failed = listOf(
            "6:Endpoint is not configured properly", "6:PublisherId is not configured properly",
            "2:Not connection", "3:Not initialized", "6:Invalid placement format",
            "6:Invalid placement format", "6:Placement is not bidding", "2:Bid token is empty"
        ).map { "bidFailed:$it:-1" }
        events("U", *failed.toTypedArray())
    }

    @Test
    fun errorsMapToFailures() {
        // Swapping the placement id scripts the outcome: "load=N" fails loading with error N, and
        // "play=N" fails at show or render time.
        fun at(id: String) = ok.replace("'p'", "'$id'")
        // load=2 maps to failure code 3 and load=1 to code 0; play=1 loads but its first show
        // fails and the second reports notReady; play=3 delivers the banner view and then fails
        // with 1004.
        win("F", 2, at("load=2"))
        win("F", 4, at("load=1"))
        val full = win("F", 2, at("play=1"))
        full.showAd(host.activity)
        full.showAd(host.activity)
        host.idle()
        host.showBanner("F", win("F", 1, at("play=3")) as VungleBannerAgent)
        val bid = arrayOf("bid:2.0", "notice:null")
        events(
            "F", *bid, "failed:3:Error 2:-1", *bid, "failed:0:Error 1:-1", *bid, "loaded",
            "showFailed:VungleError:Error 1", "notReady", *bid, "loaded", "view:VungleBannerView",
            "failed:1004:Error 3:-1"
        )
    }
}
