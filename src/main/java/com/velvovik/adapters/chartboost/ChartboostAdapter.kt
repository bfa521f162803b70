/*
 * Creates Chartboost agents for the location in the settings' "id" and reports initialisation at
 * once. The Mediation object is created on the first agent request and then cached. Every later
 * agent reuses it, along with its network name, whatever MediationInfo the later calls pass.
 */
package com.velvovik.adapters.chartboost

import com.chartboost.sdk.Mediation
import com.cleversolutions.ads.AdSize
import com.velvovik.mediation.MediationAdapter
import com.velvovik.mediation.MediationAgent
import com.velvovik.mediation.MediationBannerAgent
import com.velvovik.mediation.MediationInfo

/**
 * The start: creates the banner, interstitial and rewarded agents for the settings' "id"
 * location, all sharing one Mediation made from the first MediationInfo.
 */
class ChartboostAdapter : MediationAdapter("Chartboost") {

    /**
     * Null until the first agent is created, and never reset afterwards.
     */
    private var mediation: Mediation? = null

    private fun mediation(info: MediationInfo) =
        mediation ?: Mediation(info.net, adapterVersion).also { mediation = it }

    override fun initMain() = onInitialized()

    override fun initBanner(info: MediationInfo, size: AdSize): MediationBannerAgent =
        ChartboostBannerAgent(info.readSettings().getString("id"), mediation(info))

    override fun initInterstitial(info: MediationInfo): MediationAgent =
        ChartboostInterstitialAgent(info.readSettings().getString("id"), mediation(info))

    override fun initRewarded(info: MediationInfo): MediationAgent =
        ChartboostRewardedAgent(info.readSettings().getString("id"), mediation(info))
}
