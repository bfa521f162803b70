/*
 * Runs the Chartboost adapter through the host: a banner is loaded, clicked and disposed without
 * being shown, then a fresh banner, an interstitial and a rewarded ad are shown, all at locations
 * read from the "id" setting.
 */
package com.velvovik.example

import com.cleversolutions.ads.AdSize
import com.velvovik.adapters.chartboost.ChartboostAdapter
import com.velvovik.mediation.MediationInfo
import org.json.JSONObject

fun chartboostExample() {
    val adapter = ChartboostAdapter()
    ExampleHost.init(adapter)
    fun info(id: String) = MediationInfo("Chartboost", JSONObject().put("id", id))
    val banner = ExampleHost.load("ChartboostBanner", adapter.initBanner(info("Home"), AdSize.BANNER))
    banner.getView()?.performClick()
    banner.disposeAd()
    ExampleHost.showBanner("ChartboostBanner", adapter.initBanner(info("Home"), AdSize.BANNER))
    ExampleHost.showFullscreen("ChartboostInterstitial", adapter.initInterstitial(info("Level")))
    ExampleHost.showFullscreen("ChartboostRewarded", ExampleHost.initRewarded(adapter, info("Bonus")))
}
