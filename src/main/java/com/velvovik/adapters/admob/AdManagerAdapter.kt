/*
 * Builds Ad Manager agents from a MediationInfo. Each agent takes the settings' "id" as its ad
 * unit, and banner and native agents also get the requested size before they are returned.
 * Initialisation makes no SDK call and reports done at once.
 */
package com.velvovik.adapters.admob

import com.cleversolutions.ads.AdSize
import com.velvovik.mediation.MediationAdapter
import com.velvovik.mediation.MediationAgent
import com.velvovik.mediation.MediationBannerAgent
import com.velvovik.mediation.MediationInfo

/** The start: each agent's ad unit id is the settings' "id". */
class AdManagerAdapter : MediationAdapter(AdRequestHelper.NETWORK) {

    override fun initMain() {
        onInitialized()
    }

    override fun initBanner(info: MediationInfo, size: AdSize): MediationBannerAgent =
        AdManagerBannerAgent(info.adUnit).also { it.size = size }

    override fun initNative(info: MediationInfo, size: AdSize): MediationBannerAgent =
        AdManagerNativeBannerAgent(info.adUnit).also { it.size = size }

    override fun initInterstitial(info: MediationInfo): MediationAgent = AdManagerInterstitialAgent(info.adUnit)

    override fun initRewarded(info: MediationInfo): MediationAgent = AdManagerRewardedAgent(info.adUnit)

    /**
     * getString throws a JSONException when "id" is missing, so agent creation fails instead of
     * producing an agent without a unit.
     */
    private val MediationInfo.adUnit: String
        get() = readSettings().getString("id")
}
