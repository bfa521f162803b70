// Stand-in for the mediation SDK's AuctionNotice (the host that loads the adapters): the outcome of
// an auction for one bid; the unit answers it through response.
package com.velvovik.mediation.bidding

import org.json.JSONObject

class AuctionNotice(
    val isWon: Boolean,
    /** The clearing price. */
    val price: Double,
    /** Why the bid lost: 2 timeout, otherwise outbid. */
    val reason: Int = 0,
    private val onResponse: (JSONObject?) -> Unit = {}
) {
    fun response(answer: JSONObject?) = onResponse(answer)
}
