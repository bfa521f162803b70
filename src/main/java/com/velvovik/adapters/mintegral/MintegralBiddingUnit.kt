/*
 * Runs a Mintegral header bid for one ad unit, turns the SDK reply into a BidResponse for the
 * mediation auction, and later reports the win or loss back to Mintegral. bid() resets the
 * per-round state, builds a BidManager and registers this unit as its listener. The SDK callbacks
 * go through postResult, which checks the price and token before it sets bid and response.
 * sendNotice relies on the context captured in bid() and on the response stored by postResult, so
 * it only has an effect after a bid has been accepted. initAgent hands the same MBridgeIds,
 * carrying the accepted bid token, to the ad agent it creates.
 */
package com.velvovik.adapters.mintegral

import android.content.Context
import com.velvovik.mediation.MediationAgent
import com.velvovik.mediation.MediationInfo
import com.velvovik.mediation.bidding.AuctionNotice
import com.velvovik.mediation.bidding.BidRequest
import com.velvovik.mediation.bidding.BidResponse
import com.velvovik.mediation.bidding.BiddingUnit
import com.velvovik.sdk.base.CASHandler
import com.mbridge.msdk.mbbid.out.BannerBidRequestParams
import com.mbridge.msdk.mbbid.out.BidListennning
import com.mbridge.msdk.mbbid.out.BidLossCode
import com.mbridge.msdk.mbbid.out.BidManager
import com.mbridge.msdk.mbbid.out.BidResponsed
import com.mbridge.msdk.out.BannerSize
import com.mbridge.msdk.out.MBridgeIds
import org.json.JSONObject

internal class MintegralBiddingUnit(
    type: Int,
    data: MediationInfo,
    private val mbIds: MBridgeIds,
    private val bannerSize: BannerSize?
) : BiddingUnit(type, data, mbIds.unitId), BidListennning {

    override fun bid(request: BidRequest) {
        // Clears any token left by an earlier round; postResult writes a new one only when a bid
        // is accepted.
        mbIds.bidToken = ""
        // Allows one win notice per bid; sendNotice clears the flag, so a repeated win gets the
        // warning reply instead of a second sendWinNotice.
        winNoticePending = true
        // The application context is kept because the win and loss notices are sent later, after
        // this request has finished.
        context = request.context.applicationContext
        // A floor is sent only when it is positive: a floor of 0.0 gives null (no floor), while
        // 0.5 sends floorStr.
        val floor = if (request.floor > 0.0) request.floorStr else null
        val loader = if (bannerSize != null) {
            BidManager(
                BannerBidRequestParams(
                    mbIds.placementId,
                    mbIds.unitId, floor,
                    bannerSize.width,
                    bannerSize.height
                )
            )
        } else {
            BidManager(mbIds.placementId, mbIds.unitId, floor)
        }
        // The listener is set before bid() so the result reaches onSuccessed or onFailed.
        loader.bidListener = this
        loader.bid()
    }

    private var context: Context? = null
    private var winNoticePending = false
    /**
     * Holds the Mintegral bid needed for the win and loss notices; it is non-null only between an
     * accepted bid and disposeBid.
     */
    private var response: BidResponsed? = null

    /**
     * A won notice sends at most one win notice. A lost notice reports the loss and disposes the
     * ad only when isExpired is true. Every path answers notice.response exactly once.
     */
    override fun sendNotice(notice: AuctionNotice) {
        if (notice.isWon) {
            if (winNoticePending) {
                winNoticePending = false
                val bid = response
                if (bid != null) {
                    bid.sendWinNotice(context)
                    notice.response(null)
                } else notice.response(JSONObject().put("error", "Bid is null"))
            } else notice.response(JSONObject().put("warning", "Notice already send"))
        } else if (isExpired) {
            winNoticePending = false
            // Reason 2 is reported as a bid timeout
            val loss = if (notice.reason == 2) {
                BidLossCode.bidTimeOut()
            } else BidLossCode.bidPriceNotHighest()
            // With no stored response, no loss notice goes out, but the ad is still disposed and
            // the notice is still answered.
            response?.sendLossNotice(context, loss)
            disposeAd()
            notice.response(null)
        } else notice.response(null)
    }

    private fun postResult(responsed: BidResponsed?, errorMsg: String) {
        CASHandler.post {
            if (responsed == null) {
                val error = MintegralErrorMapper.makeError(errorMsg)
                // The mapper's pair is passed with its second element first.
                onRequestFailed(error.second, error.first, -1)
            } else {
                // The price string is parsed as a double: "1.25" gives 1.25, while "" or "abc"
                // gives null, and the bid is then declined with a loss notice.
                val price = responsed.price.toDoubleOrNull()
                if (price == null) {
                    responsed.sendLossNotice(context, BidLossCode.bidPriceNotHighest())
                    onBidRequestFailed("Price is empty or not Double: ${responsed.price}")
                } else {
                    val admMarkup = responsed.bidToken
                    if (admMarkup.isNullOrEmpty()) {
                        responsed.sendLossNotice(context, BidLossCode.bidPriceNotHighest())
                        onBidRequestFailed("AdMarkup is empty with price: $price")
                    } else {
                        // The token is stored in the shared mbIds, the same instance that
                        // initAgent passes to each agent.
                        mbIds.bidToken = admMarkup
                        bid = BidResponse(
                            bidId = responsed.bidId,
                            currency = responsed.cur,
                            price = price,
                            adMarkup = admMarkup
                        )
                        // Set only after the bid is set. isAdCached needs it and disposeBid
                        // clears it.
                        response = responsed
                        onRequestSuccess()
                    }
                }
            }
        }
    }

    override fun onSuccessed(responsed: BidResponsed) {
        // The message is only read for a null response, so it is not used on this path.
        postResult(responsed, "Loaded empty bid")
    }

    override fun onFailed(errorMsg: String) {
        postResult(null, errorMsg)
    }

    override fun initAgent(): MediationAgent {
        // Type 1 gives a sized banner agent when bannerSize is set and a native banner agent
        // otherwise; types 2 and 4 give interstitial and rewarded agents; any other type throws.
        return when (type) {
            1 -> if (bannerSize != null) {
                MintegralBannerAgent(mbIds, bannerSize)
            } else MintegralNativeBannerAgent(mbIds)
            2 -> MintegralInterstitialAgent(mbIds)
            4 -> MintegralRewardedAgent(mbIds)
            else -> throw NotImplementedError()
        }
    }

    override fun isAdCached(): Boolean {
        // After disposeBid clears response, this returns false even if the base class still
        // reports a cached ad.
        return super.isAdCached() && response != null
    }

    override fun disposeBid() {
        super.disposeBid()
        response = null
    }
}
