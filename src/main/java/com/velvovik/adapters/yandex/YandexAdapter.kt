/*
 * Maps each host format to its Yandex agent with no SDK start step. Every agent is keyed by the
 * same ad unit id, and bidder units also carry the format type, the whole info and the endpoint
 * id.
 */
package com.velvovik.adapters.yandex

import com.cleversolutions.ads.AdSize
import com.velvovik.mediation.MediationAdapter
import com.velvovik.mediation.MediationAgent
import com.velvovik.mediation.MediationBannerAgent
import com.velvovik.mediation.MediationInfo
import com.velvovik.mediation.bidding.BiddingUnit

/**
 * The start of Yandex Mobile Ads: creates its agents and bidder units from the host's settings,
 * "id" the ad unit and "sspId" the bidder unit's endpoint id.
 */
class YandexAdapter : MediationAdapter("Yandex") {

    /**
     * Reports initialised at once, without calling the SDK.
     */
    override fun initMain() = onInitialized()

    override fun initBanner(info: MediationInfo, size: AdSize): MediationBannerAgent =
        BannerAgent(idOf(info))

    /**
     * Native slots get YandexBannerAgent, while plain banners get BannerAgent; both take only the
     * id, never the size.
     */
    override fun initNative(info: MediationInfo, size: AdSize): MediationBannerAgent =
        YandexBannerAgent(idOf(info))

    override fun initInterstitial(info: MediationInfo): MediationAgent = InterstitialAgent(idOf(info))

    override fun initRewarded(info: MediationInfo): MediationAgent = YandexRewardedAgent(idOf(info))

    /**
     * The settings are read twice here, once inside idOf and once for sspId.
     */
    override fun initBidding(type: Int, info: MediationInfo, size: AdSize?): BiddingUnit =
        BidderUnit(type, info, idOf(info), info.readSettings().optString("sspId"))

    /**
     * Reads the settings anew on every call rather than caching them.
     */
    private fun idOf(info: MediationInfo) = info.readSettings().optString("id")
}
