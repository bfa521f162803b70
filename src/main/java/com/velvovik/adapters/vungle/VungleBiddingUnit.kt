/*
 * Builds and sends a bid request for one Vungle placement, then creates the agent that loads the
 * returned markup. bid runs its guards in a fixed order: endpoint, publisher id, connectivity, SDK
 * initialization, placement format and header-bidding flag, and finally the bidding token. The
 * first guard that fails is reported and stops the request. Only when every guard passes does bid
 * write the JSON body and POST it to an endpoint-specific URL. The format argument is split into a
 * unit type taken from its low three bits and a native flag taken from bit 8, and both bid and
 * initAgent branch on that pair.
 */
package com.velvovik.adapters.vungle

import com.velvovik.mediation.MediationAgent
import com.velvovik.mediation.MediationInfo
import com.velvovik.mediation.bidding.BidRequest
import com.velvovik.mediation.bidding.BiddingUnit
import com.velvovik.sdk.base.CASHandler
import com.cleversolutions.ads.AdSize
import com.vungle.ads.VungleAds
import com.vungle.ads.internal.ConfigManager

internal class VungleBiddingUnit(
    format: Int,
    data: MediationInfo,
    placementId: String,
    private val appId: String,
    private val publisherId: String,
    private val endPointId: String
) : BiddingUnit(format and 7, data, placementId) {

    // Format flag 8 marks a native ad
    private val isNative = (format and 8) == 8

    override fun bid(request: BidRequest) {
        // Configuration problems use code 6 and a missing connection uses code 2, and every call
        // here passes -1 as the third argument.
        if (endPointId.isEmpty()) {
            onRequestFailed("Endpoint is not configured properly", 6, -1)
            return
        }
        if (publisherId.isEmpty()) {
            onRequestFailed("PublisherId is not configured properly", 6, -1)
            return
        }
        if (!CASHandler.isNetworkConnected()) {
            onRequestFailed("Not connection", 2, -1)
            return
        }
        if (!VungleAds.isInitialized()) {
            onBidRequestFailed("Not initialized")
            return
        }
        // If the SDK has no config for this placement, the format checks are skipped and bidding
        // goes on. A config that does exist must match the unit type and allow header bidding.
        ConfigManager.getPlacement(placementId)?.let {
            // For type 1, a native unit needs a native placement, a medium rectangle request needs
            // an MREC placement, and any other request needs a plain banner placement.
            val matchFormat = when (type) {
                // Banner
                1 -> if (isNative) it.isNative() else if (request.adSize == AdSize.MEDIUM_RECTANGLE) it.isMREC() else it.isBanner()
                // Interstitial
                2 -> it.isInterstitial()
                // Rewarded
                4 -> it.isRewardedVideo()
                else -> {
                    // let is inline, so this return and the ones below exit bid itself, not just
                    // the lambda.
                    onRequestFailed("Invalid placement format", 6, -1)
                    return
                }
            }
            if (!matchFormat) {
                onRequestFailed("Invalid placement format", 6, -1)
                return
            }
            if (!it.headerBidding) {
                onRequestFailed("Placement is not bidding", 6, -1)
                return
            }
        }

        val bidToken = VungleAds.getBiddingToken(request.context)

        // A short token is treated the same as a missing one, so a 5-character token fails here.
        if (bidToken.isNullOrEmpty() || bidToken.length < 10) {
            onRequestFailed("Bid token is empty", 2, -1)
            return
        }

        // createImp and endImp bracket the imp, and Vungle's bid token extension and the format
        // object are written inside it. The app and user objects follow, and the root object is
        // closed at the POST.
        val body = request.createBody(1)
        request.createImp(placementId, "Vungle", VungleAds.getSdkVersion(), body)
        body.key("ext").`object`()
            .key("vungle").`object`()
            .key("bid_token").value(bidToken)
            .endObject()
            .endObject()

        // Native units get a native object, other banners get a banner object plus an empty video
        // object, and interstitial and rewarded units get a full video object.
        if (isNative || type == 8) {
            body.key("native").`object`()
            request.appendNativeAd(true, body)

            body.key("api").array().value(5L).endArray()
            body.key("battr").array().value(5L).endArray()

            body.endObject()
        } else if (type == 1) {
            body.key("banner").`object`()
            request.appendBanner(body)
            body.endObject()
            body.key("video").`object`().endObject()
        } else {
            // Fixed video constraints: MP4 only, duration up to 60, skippable, and bitrate between
            // 250 and 9999.
            body.key("video").`object`()
            request.appendScreenSize(body)

            body.key("mimes").array()
                .value("video/mp4")
                .endArray()

            body.key("protocols").array()
                .value(2L)
                .value(5L)
                .endArray()

            body.key("skip").value(1L)
            body.key("skipmin").value(6L)
            body.key("skipafter").value(5L)
            body.key("minduration").value(0L)
            body.key("maxduration").value(60L)
            body.key("linearity").value(1L)
            body.key("minbitrate").value(250L)
            body.key("maxbitrate").value(9999L)
            body.key("boxingallowed").value(1L)

            body.key("playbackmethod").array()
                .value(1L)
                .value(2L)
                .value(3L)
                .value(4L)
                .endArray()

            body.key("delivery").array()
                .value(2L)
                .endArray()

            body.key("pos").value(7L)
            body.endObject()
        }

        request.endImp(body)
        request.createApp(appId, publisherId, body).endObject()
        request.createUser(body).endObject()

        // The endpoint id is appended to the path, which is why an empty id was rejected at the
        // start.
        processPOSTRequest("https://rtb.ads.vungle.com/bid/t/" + endPointId, body.endObject().toString())
    }

    override fun initAgent(): MediationAgent {
        // The !! throws if no markup is stored, so this must only be called after a bid has
        // supplied markup.
        val adMarkup = adMarkup!!
        // Types other than 1, 2 and 4 have no agent and throw NotImplementedError.
        return when (type) {
            1 -> if (isNative) {
                VungleNativeAgent(placementId, adMarkup)
            } else {
                VungleBannerAgent(placementId, adMarkup)
            }
            2 -> VungleInterstitialAgent(placementId, adMarkup)
            4 -> VungleRewardedAgent(placementId, adMarkup)
            else -> throw NotImplementedError()
        }
    }
}
