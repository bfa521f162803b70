/*
 * Creates the AppLovin agents, each given the zone read from its settings and the adapter's sdk.
 */
package com.velvovik.adapters.applovin

import com.cleversolutions.ads.AdSize
import com.velvovik.mediation.MediationAgent
import com.velvovik.mediation.MediationBannerAgent
import com.velvovik.mediation.MediationInfo

/**
 * The start the host loads: creates the agents with the initialized sdk. The settings' "id" is the
 * zone; an empty one loads by size.
 */
class AppLovinAdapter : AppLovinBaseAdapter("AppLovin") {

    override fun initBanner(info: MediationInfo, size: AdSize): MediationBannerAgent =
        AppLovinBannerAgent(zone(info), sdk)

    override fun initInterstitial(info: MediationInfo): MediationAgent =
        AppLovinInterstitialAgent(zone(info), sdk)

    override fun initRewarded(info: MediationInfo): MediationAgent =
        AppLovinRewardedAgent(zone(info), sdk)

    /**
     * optString returns an empty string when "id" is missing, so a missing zone is treated like an
     * empty one instead of throwing.
     */
    private fun zone(info: MediationInfo) = info.readSettings().optString("id")
}
