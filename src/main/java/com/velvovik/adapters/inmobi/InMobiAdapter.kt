/*
 * Creates InMobi agents and bidding units for the Long placement read from the settings' "id";
 * initialisation reports done at once. Plain agents are made with null as their second argument. A
 * bidding unit gets the type, the whole MediationInfo and the placement.
 */
package com.velvovik.adapters.inmobi

import com.cleversolutions.ads.AdSize
import com.velvovik.mediation.MediationAdapter
import com.velvovik.mediation.MediationAgent
import com.velvovik.mediation.MediationBannerAgent
import com.velvovik.mediation.MediationInfo
import com.velvovik.mediation.bidding.BiddingUnit

/** The start: agents and the bidding unit of the Long placement in the settings' "id". */
class InMobiAdapter : MediationAdapter("InMobi") {

    override fun initMain() {
        onInitialized()
    }

    override fun initBanner(info: MediationInfo, size: AdSize): MediationBannerAgent =
        InMobiBannerAgent(placement(info), null)

    override fun initInterstitial(info: MediationInfo): MediationAgent =
        InMobiInterstitialAgent(placement(info), null)

    override fun initRewarded(info: MediationInfo): MediationAgent = initInterstitial(info)

    override fun initBidding(type: Int, info: MediationInfo, size: AdSize?): BiddingUnit =
        InMobiBiddingUnit(type, info, placement(info))

    /**
     * getLong throws a JSONException if "id" is missing or cannot be read as a number.
     */
    private fun placement(info: MediationInfo) = info.readSettings().getLong("id")
}
