// Stand-in for the mediation SDK's BidResponse (the host that loads the adapters): one bid, from an
// OpenRTB answer (obj holds its bid object) or made by the adapter.
package com.velvovik.mediation.bidding

import org.json.JSONObject

class BidResponse(
    val price: Double,
    val bidId: String = "",
    val currency: String = "USD",
    val adMarkup: String? = null,
    val obj: JSONObject? = null
) {
    /** The bid's burl with the OpenRTB price macro filled in, or null without one. */
    fun createBillingUrl(price: Double): String? =
        obj?.optString("burl")?.takeIf { it.isNotEmpty() }
            ?.replace("\${AUCTION_PRICE}", price.toString())
}
