// Stand-in for the Yandex Mobile Ads SDK's common classes: requests, errors, impression data and
// bidder tokens. Every load answers its listener on the main looper with an ad made from the unit id
// and the request's bid data. One rule: a unit id "error-<code>" fails the load with that code
// (1 internal, 2 invalid request, 3 network, 4 no fill). An impression's rawData is JSON: revenue
// in USD, the unit id's length / 10000; precision "precise" with bid data, else "estimated".
package com.yandex.mobile.ads.common

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.yandex.mobile.ads.banner.BannerAdSize
import org.json.JSONObject

class AdRequest(val biddingData: String?)

class AdRequestConfiguration(val adUnitId: String, val biddingData: String?)

class AdRequestError(val code: Int, val description: String) {
    companion object {
        const val INTERNAL_ERROR = 1
        const val INVALID_REQUEST = 2
        const val NETWORK_ERROR = 3
        const val NO_FILL = 4
    }
}

class AdError(val description: String)

class ImpressionData(val rawData: String)

enum class AdType { BANNER, INTERSTITIAL, REWARDED, NATIVE, APP_OPEN_AD, UNKNOWN }

interface BidderTokenLoadListener {
    fun onBidderTokenLoaded(bidderToken: String)
    fun onBidderTokenFailedToLoad(failureReason: String)
}

class BidderTokenRequestConfiguration private constructor(val token: String) {
    class Builder(private val adType: AdType) {
        private var parameters = emptyMap<String, String>()
        private var size = ""

        fun setParameters(parameters: Map<String, String>) = apply { this.parameters = parameters }

        fun setBannerAdSize(size: BannerAdSize) = apply { this.size = "${size.width}x${size.height}" }

        fun build() = BidderTokenRequestConfiguration(
            "$adType;$size;" + parameters.entries.joinToString("&")
        )
    }
}

/** The token spells out the configuration: "<type>;<w>x<h>;<parameters>". */
object BidderTokenLoader {
    /**
     * Always answers with the token and never calls onBidderTokenFailedToLoad; the real loader
     * asks the SDK for an opaque token and can fail.
     */
    fun loadBidderToken(
        context: Context,
        configuration: BidderTokenRequestConfiguration,
        listener: BidderTokenLoadListener
    ) = StandIn.post { listener.onBidderTokenLoaded(configuration.token) }
}

/** What the formats share: the main looper, the error rule and the impression data. */
internal object StandIn {
    private val handler by lazy { Handler(Looper.getMainLooper()) }

    fun post(action: () -> Unit) {
        handler.post(action)
    }

    fun load(adUnitId: String, failed: (AdRequestError) -> Unit, loaded: () -> Unit) = post {
        if (adUnitId.startsWith("error-")) {
            failed(AdRequestError(adUnitId.substring(6).toInt(), "Failed for $adUnitId"))
        } else {
            loaded()
        }
    }

    fun impression(adUnitId: String, biddingData: String?) = ImpressionData(
        JSONObject().put("revenue", adUnitId.length / 10000.0)
            .put("precision", if (biddingData == null) "estimated" else "precise").toString()
    )
}
