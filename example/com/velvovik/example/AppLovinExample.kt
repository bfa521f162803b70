/*
 * Drives the AppLovin adapter end to end. It runs two inits with different app keys, then changes
 * debug mode, mute and GDPR consent live and reads them back from the SDK. A banner is clicked,
 * paused, resumed and destroyed by hand, followed by a zone banner, an interstitial and two
 * rewarded agents. Every step's events go through ExampleHost, so the printed log shows what the
 * adapter reported.
 */
package com.velvovik.example

import com.applovin.adview.AppLovinAdView
import com.applovin.sdk.AppLovinPrivacySettings
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.android.CAS
import com.velvovik.adapters.applovin.AppLovinAdapter
import com.velvovik.mediation.MediationInfo
import org.json.JSONObject

/** AppLovin: init (a bad app id, then a good one, then later changes), banner, interstitial, rewarded. */
fun appLovinExample() {
    ExampleHost.init(AppLovinAdapter(), "short")
    val adapter = AppLovinAdapter()
    ExampleHost.init(adapter, "k".repeat(86))
    adapter.onDebugModeChanged(true)
    adapter.onMuteAdSoundsChanged(true)
    CAS.privacy.consentGDPR = true
    adapter.onUserPrivacyChanged(CAS.privacy)
    // Consent goes back to unknown once the adapter has seen it, so the later networks in the run
    // start without it. The recorded line reads the SDK's state, not CAS.privacy.
    CAS.privacy.consentGDPR = null
    val s = adapter.sdk.settings
    ExampleHost.record("AppLovin", "verbose:${s.verbose} muted:${s.mute} consent:${AppLovinPrivacySettings.userConsent}")
    fun info(zone: String) = MediationInfo("AppLovin", JSONObject().put("id", zone))

    val banner = ExampleHost.load("AppLovinBanner", adapter.initBanner(info(""), AdSize.BANNER))
    val view = banner.getView() as AppLovinAdView
    view.performClick()
    banner.pause()
    ExampleHost.record("AppLovinBanner", "paused:${view.isPaused}")
    banner.resume()
    banner.disposeAd()
    // The looper is drained before isDestroyed is read, so any work that disposeAd posted to the
    // main thread has already run.
    ExampleHost.idle()
    ExampleHost.record("AppLovinBanner", "destroyed:${view.isDestroyed}")
    val zoneBanner = adapter.initBanner(info("zone-banner"), AdSize.LEADERBOARD)
    ExampleHost.showBanner("AppLovinBanner", zoneBanner, AdSize.LEADERBOARD)
    ExampleHost.showFullscreen("AppLovinInterstitial", adapter.initInterstitial(info("")))
    ExampleHost.showFullscreen("AppLovinRewarded", ExampleHost.initRewarded(adapter, info("zone-rewarded")))
    ExampleHost.showFullscreen("AppLovinRewarded", ExampleHost.initRewarded(adapter, info("error=204")))
}
