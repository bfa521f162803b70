/*
 * Runs Unity with an app id. A banner is loaded, clicked and disposed unshown, then the same agent
 * is loaded again and shown at medium rectangle size, followed by an interstitial and a rewarded
 * ad.
 */
package com.velvovik.example

import com.cleversolutions.ads.AdSize
import com.velvovik.adapters.unity.UnityAdapter
import com.velvovik.mediation.MediationInfo
import org.json.JSONObject

fun unityExample() {
    val adapter = UnityAdapter()
    ExampleHost.init(adapter, "unity-game")
    fun info(id: String) = MediationInfo("Unity", JSONObject().put("id", id))
    val banner = ExampleHost.load("UnityBanner", adapter.initBanner(info("banner"), AdSize.BANNER))
    banner.getView()?.performClick()
    banner.disposeAd()
    ExampleHost.showBanner("UnityBanner", banner, AdSize.MEDIUM_RECTANGLE)
    ExampleHost.showFullscreen("UnityInterstitial", adapter.initInterstitial(info("video")))
    ExampleHost.showFullscreen("UnityRewarded", ExampleHost.initRewarded(adapter, info("rewardedVideo")))
}
