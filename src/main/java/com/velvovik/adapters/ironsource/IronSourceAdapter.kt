/*
 * Initialises the IronSource SDK with the app key and reports done from its completion callback.
 * It then picks agent classes by the settings' "id" and "demandOnly". Demand-only agents come from
 * per-format objects that hold one agent per placement, while LevelPlay agents are made directly.
 * Bidding units always take the id as given.
 */
package com.velvovik.adapters.ironsource

import com.cleversolutions.ads.AdSize
import com.ironsource.mediationsdk.IronSource
import com.velvovik.mediation.MediationAdapter
import com.velvovik.mediation.MediationAgent
import com.velvovik.mediation.MediationBannerAgent
import com.velvovik.mediation.MediationInfo
import com.velvovik.mediation.bidding.BiddingUnit

/**
 * The IronSource start: inits the SDK with the app key and creates the agents from the settings'
 * "id" (placement or ad unit id): LevelPlay agents, or demand-only ones when "demandOnly" is true.
 */
class IronSourceAdapter : MediationAdapter("IronSource") {

    override fun initMain() {
        // onInitialized runs only when the SDK calls back, so initialisation completes after this
        // call returns.
        IronSource.init(contextService.context, appID) { onInitialized() }
    }

    override fun initBanner(info: MediationInfo, size: AdSize): MediationBannerAgent {
        val id = info.readSettings().getString("id")
        return when {
            // demandOnly takes precedence over the id's length: a 16-character demand-only id
            // still gives a demand-only banner.
            info.isDemandOnly() -> IronSourceDemandOnlyBanner.createAgent(id) as MediationBannerAgent
            // A 16-character id is a LevelPlay ad unit id, as in IronSourceBiddingUnit.
            id.length == 16 -> IronSourceBannerAgent2(id)
            else -> IronSourceBannerAgent(id)
        }
    }

    override fun initInterstitial(info: MediationInfo): MediationAgent {
        val id = info.readSettings().getString("id")
        return if (info.isDemandOnly()) IronSourceDemandOnlyInterstitial.createAgent(id)
        else IronSourceInterstitialAgent(id)
    }

    override fun initRewarded(info: MediationInfo): MediationAgent {
        val id = info.readSettings().getString("id")
        return if (info.isDemandOnly()) DemandOnlyRewardedProvider.createAgent(id)
        else IronSourceRewardedAgent(id)
    }

    override fun initBidding(type: Int, info: MediationInfo, size: AdSize?): BiddingUnit =
        IronSourceBiddingUnit(type, info, info.readSettings().getString("id"))

    /**
     * optBoolean returns false when the key is missing, so settings without it make LevelPlay
     * agents.
     */
    private fun MediationInfo.isDemandOnly() = readSettings().optBoolean("demandOnly")
}
