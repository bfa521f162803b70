/*
 * Runs an InMobi bid for one ad by preloading an agent and turning its fetch result into a bid
 * response. bid builds a banner agent or an interstitial agent, registers it, and preloads it on
 * the main thread with the request's context. The agent's listener calls back into onLoadSucceeded
 * or onLoadFailed. Results from any agent other than the current one are dropped, and the rest are
 * posted to handleBidResult, which sets the demand source and bid or reports failure. initAgent
 * returns the agent created in bid, so bid must run first.
 */
package com.velvovik.adapters.inmobi

import android.content.Context
import com.velvovik.mediation.MediationAgent
import com.velvovik.mediation.MediationInfo
import com.velvovik.mediation.bidding.BidRequest
import com.velvovik.mediation.bidding.BidResponse
import com.velvovik.mediation.bidding.BiddingUnit
import com.velvovik.sdk.base.CASHandler
import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus

internal class InMobiBiddingUnit(type: Int, data: MediationInfo, private val placement: Long) :
    BiddingUnit(type, data, placement.toString()) {

    override fun bid(request: BidRequest) {
        // Type 1 gives a banner agent; every other type gives an interstitial agent.
        val agent = if (type == 1) {
            InMobiBannerAgent(placement, this)
        } else {
            InMobiInterstitialAgent(placement, this)
        }
        this.initAgentOnBidRequest(agent)

        val context = request.context
        CASHandler.main { preloadAgent(context) }
    }

    override fun initAgent(): MediationAgent {
        // Throws if bid has not set an agent yet.
        return agent!!
    }

    interface BiddingAgent {
        fun preloadBid(context: Context, bidding: InMobiBiddingUnit)
    }

    private fun preloadAgent(context: Context) {
        try {
            // Both agents built in bid implement BiddingAgent; a failed cast or a preload error is
            // caught and reported as a bid failure.
            val agent = agent as BiddingAgent
            agent.preloadBid(context, this)
        } catch (ex: Throwable) {
            CASHandler.post { reportBidError(ex) }
        }
    }

    private fun reportBidError(ex: Throwable) {
        onBidRequestFailed(ex.toString())
    }

    fun onLoadSucceeded(agent: MediationAgent, info: AdMetaInfo) {
        // Ignore callbacks from an agent that is no longer current
        if (this.agent != agent) return
        postBidResult(
            info,
            InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.NO_ERROR)
        )
    }

    fun onLoadFailed(agent: MediationAgent, status: InMobiAdRequestStatus) {
        if (this.agent != agent) return
        postBidResult(null, status)
    }

    private fun postBidResult(info: AdMetaInfo?, status: InMobiAdRequestStatus) {
        CASHandler.post { handleBidResult(info, status) }
    }

    private fun handleBidResult(info: AdMetaInfo?, status: InMobiAdRequestStatus) {
        if (info != null) {
            // Falls back to "InMobi" when bidInfo has no adSourceName key.
            demandSource = info.bidInfo.optString("adSourceName", "InMobi")
            bid = BidResponse(info.bid)
            onRequestSuccess()
        } else {
            // A null status message is passed on as an empty message.
            onRequestFailed(status.message ?: "", AdapterUtils.toErrorCode(status), -1)
        }
    }
}
