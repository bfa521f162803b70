/*
 * Runs one IronSource bid. bid() picks an agent from the type code, attaches this unit as its load
 * listener, sets the ad unit's waterfall floor and starts the request. When that agent loads,
 * onLoaded reads its AdInfo, or its LevelPlayAdInfo when AdInfo is null. It copies the network
 * name and instance id onto the agent and turns the revenue into a price. When revenue is missing,
 * it uses an estimate no lower than the floor. The floor stored by bid() is read again in
 * onLoaded.
 */
package com.velvovik.adapters.ironsource

import com.velvovik.mediation.MediationAgent
import com.velvovik.mediation.MediationInfo
import com.velvovik.mediation.bidding.BidRequest
import com.velvovik.mediation.bidding.BidResponse
import com.velvovik.mediation.bidding.BiddingUnit
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.WaterfallConfiguration
import kotlin.math.max

internal class IronSourceBiddingUnit(
    type: Int,
    data: MediationInfo,
    placementId: String
) : BiddingUnit(type, data, placementId) {

    /**
     * Floor of the latest bid request; the fallback price is never below it.
     */
    private var floorPrice = .0

    override fun bid(request: BidRequest) {
        demandSource = "IronSource"

        // 1 - banner, 2 - interstitial, 4 - rewarded
        val instance = when (type) {
            1 -> {
                // A 16-character placement id selects IronSourceBannerAgent2; any other id gets
                // IronSourceBannerAgent.
                if (placementId.length == 16) {
                    IronSourceBannerAgent2(placementId)
                } else {
                    IronSourceBannerAgent(placementId)
                }
            }
            2 -> {
                IronSourceInterstitialAgent(placementId)
            }
            4 -> {
                IronSourceRewardedAgent(placementId)
            }
            else -> throw NotImplementedError()
        }

        initAgentOnBidRequest(instance)
        setSelfLoadListenerFor(instance)

        floorPrice = request.floor
        // A positive floor is sent as a built configuration; zero or a negative floor sends
        // WaterfallConfiguration.empty() for the same ad unit.
        IronSource.setWaterfallConfiguration(
            if (floorPrice > 0.0) {
                WaterfallConfiguration.builder().setFloor(floorPrice).build()
            } else {
                WaterfallConfiguration.empty()
            },
            toIronSourceAdUnit(type)
        )

        instance.beginRequest()
    }

    override fun initAgent(): MediationAgent {
        // Returns the agent attached during bid(); the !! throws NullPointerException if no agent
        // is attached yet.
        return agent!!
    }

    override fun isAdCached(): Boolean {
        // Both the base state and the agent must report a cached ad.
        return super.isAdCached() && agent?.isAdCached() == true
    }

    override fun onLoaded(agent: MediationAgent) {
        // Callbacks from any agent other than the attached one are ignored.
        if (this.agent != agent) return

        // Only ImpressionInfoHolder agents expose the ad info needed for a price; any other agent
        // is failed.
        if (agent !is ImpressionInfoHolder) {
            agent.onAdFailedToLoad("Loaded but ad info is null", 0)
            return
        }

        val price: Double?
        val adInfo = agent.getAdInfo()
        if (adInfo != null) {
            // Storing the name and id on the agent changes what its network and identifier getters
            // return.
            demandSource = toNetworkDisplayName(adInfo.adNetwork)
            agent.setNetworkName(demandSource)
            agent.setInstanceId(adInfo.instanceId)

            val rawPrice = adInfo.revenue
            // A positive revenue is multiplied by 1000; for example, revenue 0.0025 gives price
            // 2.5, with accuracy taken from the precision field.
            price = if (rawPrice != null && rawPrice > 0.0) {
                priceAccuracy = adInfo.precision.toPrecisionCode()
                rawPrice * 1000.0
            } else {
                agent.warning(
                    "Loaded with unknown price " +
                    "from ${adInfo.adNetwork} " +
                    "with encrypted CPM ${adInfo.encryptedCPM}"
                )
                // Unknown revenue gets accuracy 2 and an estimate. Facebook uses findNetworkECPM;
                // other networks use lastPrice, or 0.001 when lastPrice is not positive. The
                // estimate is then raised to the floor: lastPrice 0 with floor 1.5 gives
                // max(0.001, 1.5) = 1.5.
                priceAccuracy = 2
                val lastCPM = if (demandSource == "Facebook") {
                    findNetworkECPM("Facebook", type)
                } else {
                    if (lastPrice > 0.0) lastPrice else .001
                }
                max(lastCPM, floorPrice)
            }

        } else {
            // Same pricing path, read from LevelPlayAdInfo when AdInfo is null; here revenue is
            // compared without a null check.
            val levelPlayAdInfo = agent.getLevelPlayAdInfo()
            if (levelPlayAdInfo != null) {
                demandSource = toNetworkDisplayName(levelPlayAdInfo.adNetwork)
                agent.setNetworkName(demandSource)
                agent.setInstanceId(levelPlayAdInfo.instanceId)
                val rawPrice = levelPlayAdInfo.revenue
                price = if (rawPrice > 0.0) {
                    priceAccuracy = levelPlayAdInfo.precision.toPrecisionCode()
                    rawPrice * 1000.0
                } else {
                    agent.warning(
                        "Loaded with unknown price " +
                        "from ${levelPlayAdInfo.adNetwork} " +
                        "with encrypted CPM ${levelPlayAdInfo.encryptedCPM}"
                    )
                    priceAccuracy = 2
                    val lastCPM = if (demandSource == "Facebook") {
                        findNetworkECPM("Facebook", type)
                    } else {
                        if (lastPrice > 0.0) lastPrice else .001
                    }
                    max(lastCPM, floorPrice)
                }
            } else {
                price = null
            }
        }

        // Reached only when the agent has neither kind of info.
        if (price == null) {
            agent.onAdFailedToLoad("Loaded but ad info is null", 0)
            return
        }
        // The bid is set before super.onLoaded so the base sees the price.
        this.bid = BidResponse(price)
        super.onLoaded(agent)
    }
}
