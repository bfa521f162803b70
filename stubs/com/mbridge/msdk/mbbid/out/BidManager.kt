// Stand-in for the Mintegral SDK's header bidding: BidManager answers each bid on the main looper
// with a BidResponsed priced from the request's floor (floor + 1, or 1 without a floor) and a token
// made from the request. One rule: a unit id "error=<message>" answers onFailed(<message>), e.g.
// "error=no fill" or "error=load timeout". Win and loss notices are only logged (tag BidResponsed).
package com.mbridge.msdk.mbbid.out

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log

class BannerBidRequestParams(
    val placementId: String,
    val unitId: String,
    val floor: String?,
    val width: Int,
    val height: Int
)

interface BidListennning {
    fun onSuccessed(responsed: BidResponsed)
    fun onFailed(errorMsg: String)
}

class BidLossCode private constructor(private val reason: String) {
    override fun toString() = reason

    companion object {
        fun bidTimeOut() = BidLossCode("timeout")
        fun bidPriceNotHighest() = BidLossCode("price not highest")
    }
}

class BidResponsed(val bidId: String, val price: String, val cur: String, val bidToken: String?) {
    /**
     * Only logs here; the Mintegral SDK sends this win notice to its bidding server.
     */
    fun sendWinNotice(context: Context?) {
        Log.i("BidResponsed", "win $bidId")
    }

    fun sendLossNotice(context: Context?, code: BidLossCode) {
        Log.i("BidResponsed", "loss $bidId: $code")
    }
}

class BidManager(
    private val placementId: String,
    private val unitId: String,
    private val floor: String?,
    private val size: String = ""
) {
    constructor(params: BannerBidRequestParams) :
        this(params.placementId, params.unitId, params.floor, "${params.width}x${params.height}")

    var bidListener: BidListennning? = null

    fun bid() {
        Handler(Looper.getMainLooper()).post {
            val listener = bidListener ?: return@post
            if (unitId.startsWith("error=")) return@post listener.onFailed(unitId.substringAfter("error="))
            val price = (floor?.toDouble() ?: 0.0) + 1.0
            val token = "$placementId/$unitId/$size/$price"
            listener.onSuccessed(BidResponsed("$unitId:$price", price.toString(), "USD", token))
        }
    }
}
