/*
 * Robolectric tests of the AppLovin adapter. They cover init and later setting changes, app-id
 * verification, the manifest key check, banner sizes and lifecycle, fullscreen events, and load
 * error mapping. Each test inits a shared adapter through ExampleHost with an 86-character key.
 * Assertions drop the first event, which is the init event. CAS settings and privacy are global,
 * so tests reset what they change.
 */
package com.velvovik.adapters.applovin

import android.os.Bundle
import com.applovin.adview.AppLovinAdView
import com.applovin.sdk.AppLovinPrivacySettings
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.android.CAS
import com.velvovik.example.ExampleHost
import com.velvovik.example.ExampleHost.events
import com.velvovik.mediation.MediationInfo
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppLovinAdapterTest {
    /**
     * 86 characters passes getVerifyError, while appending one more character gives "AppId is
     * invalid".
     */
    private val appId = "k".repeat(86)
    private val adapter = AppLovinAdapter()

    @Before
    fun setUp() {
        ExampleHost.setUp()
    }

    private fun info(zone: String) = MediationInfo("AppLovin", JSONObject().put("id", zone))

    private fun init() = adapter.also { ExampleHost.init(it, appId) }

    @Test
    fun initAndLaterChanges() {
        CAS.settings.debugMode = true
        CAS.privacy.consentGDPR = false
        // The settings are captured at init, with debug on and consent false. Debug is then
        // switched off without calling the adapter.
        val s = init().sdk.settings
        CAS.settings.debugMode = false
        // The init event and the key are recorded. verbose still reflects debug mode at init, mute
        // starts false, and consent is false.
        assertEquals(listOf("AppLovin initialized", appId, true, false, false),
            events + listOf(adapter.sdk.initializedKey, s.verbose, s.mute, AppLovinPrivacySettings.userConsent))
        // Later changes reach the SDK only through these callbacks, giving verbose false, mute
        // true and consent true.
        adapter.onDebugModeChanged(false)
        adapter.onMuteAdSoundsChanged(true)
        CAS.privacy.consentGDPR = true
        adapter.onUserPrivacyChanged(CAS.privacy)
        // Reset because CAS.privacy is shared by all tests.
        CAS.privacy.consentGDPR = null
        assertEquals(listOf(false, true, true), listOf(s.verbose, s.mute, AppLovinPrivacySettings.userConsent))
    }

    @Test
    fun verifyErrors() {
        fun check(id: String, coppa: Boolean?) =
            adapter.apply { appID = id; CAS.privacy.appliesCOPPA = coppa }.getVerifyError()
        assertEquals(listOf("AppId is empty", "AppId is invalid", null, null, "Not allowed under COPPA restrictions"),
            listOf(check("", null), check(appId + "k", null), check(appId, null), check(appId, false), check(appId, true)))
        // Cleared so later tests see COPPA unknown.
        CAS.privacy.appliesCOPPA = null
    }

    @Test
    fun manifestKeyMustMatchAppId() {
        val app = ExampleHost.activity.application
        // Puts a different key into the manifest's meta-data under applovin.sdk.key.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!
            .metaData = Bundle().apply { putString("applovin.sdk.key", "m".repeat(86)) }
        init()
        ExampleHost.init(AppLovinAdapter(), "m".repeat(86))
        // Init with a key that differs from the manifest's fails with Invalid App Id. A fresh
        // adapter with the matching key then initialises. Each event is cut at " in " before
        // comparing.
        assertEquals(listOf("AppLovin initFailed:Invalid App Id", "AppLovin initialized"), events.map { it.substringBefore(" in ") })
    }

    @Test
    fun banner() {
        val agent = init().initBanner(info(""), AdSize.BANNER)
        agent.resume() // before any ad: no view to resume yet
        val view = ExampleHost.load("b", agent).getView() as AppLovinAdView
        view.performClick()
        agent.pause()
        assertEquals(true, view.isPaused)
        agent.resume()
        assertEquals(false, view.isPaused)
        agent.disposeAd()
        // Dispose is deferred: the view is destroyed only once idle runs the main looper.
        assertEquals(false, view.isDestroyed)
        ExampleHost.idle()
        assertEquals(true, view.isDestroyed)
        // LEADERBOARD with a zone loads and shows an AppLovinAdView. MEDIUM_RECTANGLE fails with
        // Wrong size, with or without a zone, and shows no view.
        ExampleHost.showBanner("z", adapter.initBanner(info("zone"), AdSize.LEADERBOARD), AdSize.LEADERBOARD)
        val mrec = AdSize.MEDIUM_RECTANGLE
        ExampleHost.showBanner("m", adapter.initBanner(info(""), mrec), mrec)
        ExampleHost.showBanner("m", adapter.initBanner(info("zone"), mrec), mrec)
        val wrong = "m failed:0:java.lang.Exception: Wrong size:-1"
        // drop(1) skips the init event.
        assertEquals(listOf("b loaded", "b clicked", "z loaded", "z view:AppLovinAdView", wrong, "m view:null", wrong, "m view:null"),
            events.drop(1))
    }

    @Test
    fun interstitial() {
        val agent = init().initInterstitial(info(""))
        ExampleHost.showFullscreen("i", agent)
        agent.showAd(ExampleHost.activity)
        assertEquals(listOf("i loaded", "i shown", "i revenue:0.0", "i clicked", "i closed", "i notReady"), events.drop(1))
    }

    @Test
    fun rewarded() {
        val agent = ExampleHost.initRewarded(init(), info("zone"))
        ExampleHost.showFullscreen("r", agent)
        // A new request followed by an immediate show, with no idle in between, records notReady.
        agent.beginRequest()
        agent.showAd(ExampleHost.activity)
        assertEquals(listOf("r loaded", "r shown", "r revenue:0.0", "r clicked", "r completed", "r closed", "r notReady"),
            events.drop(1))
    }

    @Test
    fun loadErrorMapping() {
        init()
        listOf(204, 408, 503).forEach { ExampleHost.load("e", adapter.initInterstitial(info("error=$it"))) }
        ExampleHost.load("e", ExampleHost.initRewarded(adapter, info("error=400")))
        ExampleHost.load("e", adapter.initBanner(info("error=7"), AdSize.BANNER))
        // The codes map as follows: 204 gives No Fill, 408 Timeout, 503 No connection, and 400
        // Invalid request. The unlisted 7 gives code 0 with "Code: 7".
        assertEquals(listOf("3:No Fill", "2:Timeout", "2:No connection", "6:Invalid request", "0:Code: 7")
            .map { "e failed:$it:-1" }, events.drop(1))
    }
}
