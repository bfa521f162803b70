/*
 * Bids in a Yandex open-bidding auction for one ad slot. bid gets a bidder token from the Yandex
 * SDK and posts the result through CASHandler. sendBidRequest then writes a JSON body carrying
 * that token and POSTs it to the exchange for the configured SSP ID. The bid's ext.signaldata
 * becomes the ad markup. A won auction notice stores a billing URL, which initAgent passes to the
 * agent it creates.
 */
package com.velvovik.adapters.yandex

import android.content.Context
import com.velvovik.mediation.MediationAgent
import com.velvovik.mediation.MediationInfo
import com.velvovik.mediation.bidding.AuctionNotice
import com.velvovik.mediation.bidding.BidRequest
import com.velvovik.mediation.bidding.BiddingUnit
import com.velvovik.sdk.base.CASHandler
import com.cleversolutions.ads.AdSize
import com.yandex.mobile.ads.banner.BannerAdSize
import com.yandex.mobile.ads.common.AdType
import com.yandex.mobile.ads.common.BidderTokenLoadListener
import com.yandex.mobile.ads.common.BidderTokenLoader
import com.yandex.mobile.ads.common.BidderTokenRequestConfiguration

class BidderUnit(type: Int, data: MediationInfo, placement: String, private val sspId: String)
    : BiddingUnit(type, data, placement) {

    /**
     * Cleared at the start of each bid and set only by a won notice.
     */
    private var billingUrl: String? = null

    override val adMarkup: String?
        get() = bid?.obj?.optJSONObject("ext")?.optString("signaldata")

    // Type codes: 1 banner, 2 interstitial, 4 rewarded, 8 native, 64 app open
    private val adType: AdType
        get() {
            return when (type) {
                1 -> AdType.BANNER
                2 -> AdType.INTERSTITIAL
                4 -> AdType.REWARDED
                8 -> AdType.NATIVE
                64 -> AdType.APP_OPEN_AD
                else -> AdType.UNKNOWN
            }
        }

    /**
     * The banner size is sent only for banner slots with a known size, and it is sent as a fixed
     * size.
     */
    private fun createTokenConfiguration(context: Context, size: AdSize?): BidderTokenRequestConfiguration {
        val builder = BidderTokenRequestConfiguration.Builder(adType)
            .setParameters(YandexAdHelper.getPrivacy())
        if (size != null && adType == AdType.BANNER) {
            builder.setBannerAdSize(BannerAdSize.fixedSize(context, size.width, size.height))
        }
        return builder.build()
    }

    override fun initAgent(): MediationAgent {
        val adMarkup = adMarkup!!
        return when (type) {
            1 -> BannerAgent(placementId, adMarkup, billingUrl)
            2 -> InterstitialAgent(placementId, adMarkup, billingUrl)
            4 -> YandexRewardedAgent(placementId, adMarkup, billingUrl)
            else -> throw NotImplementedError()
        }
    }

    override fun bid(request: BidRequest) {
        billingUrl = null
        // An empty SSP ID fails the request at once with code 6, without loading a token.
        if (sspId == "") {
            onRequestFailed("Endpoint is not configured properly", 6, -1)
            return
        }
        val context = request.context
        BidderTokenLoader.loadBidderToken(context, createTokenConfiguration(context, request.adSize),
            object : BidderTokenLoadListener {
                override fun onBidderTokenLoaded(bidderToken: String) {
                    // Both token callbacks are re-posted through CASHandler before they touch this
                    // unit's state.
                    CASHandler.post { dispatchBid(this@BidderUnit, request, bidderToken) }
                }

                override fun onBidderTokenFailedToLoad(failureReason: String) {
                    CASHandler.post { reportTokenFailure(this@BidderUnit, failureReason) }
                }
            })
    }

    private fun sendBidRequest(request: BidRequest, token: String) {
        val builder = request.createBody(1)
        request.createImp(placementId, null, null, builder)

        val ext = builder.key("ext").`object`()
        // The type code maps to the ext ad_type string, and an unknown code writes an empty
        // string.
        ext.key("ad_type")
            .value(
                when (type) {
                    1 -> "banner"
                    4 -> "rewarded"
                    2 -> "interstitial"
                    8 -> "native"
                    64 -> "appopenad"
                    else -> ""
                }
            )
        ext.endObject()

        // Worked case: type 4 writes ad_type rewarded, instl 1 and rwdd 1. Type 2 writes instl 1
        // and rwdd 0, and a banner writes 0 for both.
        builder.key("instl").value(if (type == 2 || type == 4) 1L else 0L)
        builder.key("rwdd").value(if (type == 4) 1L else 0L)

        if (type == 1) {
            val banner = builder.key("banner").`object`()
            // Width and height are written only when the request has a size. Otherwise the banner
            // object is left empty.
            request.adSize?.let { size ->
                banner.key("w").value(size.width)
                banner.key("h").value(size.height)
            }
            banner.endObject()
        }

        request.endImp(builder)

        request.createApp("", "", builder)
            .endObject()

        request.createUser(builder)

        // Nests the token as data[0].segment[0].signal. The closing calls below must mirror each
        // opened array and object in reverse order.
        val data = builder.key("data").array()
            .`object`()
            .key("segment").array()
            .`object`()
        data.key("signal").value(token)
        data.endObject().endArray().endObject().endArray()

        builder.endObject()
        builder.endObject()

        try {
            val url = "https://mobile.yandexadexchange.net/openbidding?ssp-id=$sspId"
            processPOSTRequest(url, builder.toString())
        } catch (e: Throwable) {
            // Anything thrown while sending is reported as a request failure with code 0.
            onRequestFailed(e.toString(), 0, -1)
        }
    }

    override fun sendNotice(notice: AuctionNotice) {
        if (notice.isWon) {
            // A win records the billing URL for the reported price, and a loss expires the bid. In
            // both cases the notice then reaches the base handling.
            billingUrl = bid?.createBillingUrl(notice.price)
        } else {
            setExpireBid()
        }
        super.sendNotice(notice)
    }

    companion object {

        private fun dispatchBid(instance: BidderUnit, request: BidRequest, token: String) {
            instance.sendBidRequest(request, token)
        }

        private fun reportTokenFailure(instance: BidderUnit, failureReason: String) {
            instance.onRequestFailed(failureReason, 0, -1)
        }
    }
}
