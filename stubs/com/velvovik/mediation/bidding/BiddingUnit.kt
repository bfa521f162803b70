// Stand-in for the mediation SDK's BiddingUnit (the host that loads the adapters): one network's
// part in the host's auctions. The host calls bid, then sendNotice, and on a win initAgent.
package com.velvovik.mediation.bidding

import android.util.Log
import com.velvovik.mediation.AdType
import com.velvovik.mediation.MediationAgent
import com.velvovik.mediation.MediationBannerAgent
import com.velvovik.mediation.MediationInfo
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

abstract class BiddingUnit(val type: Int, val data: MediationInfo, val placementId: String) {

    /** Receives "bid:<price>" or "bidFailed:<code>:<message>:<delay>". */
    var listener: ((String) -> Unit)? = null
    var bid: BidResponse? = null
    var demandSource = ""
    /** 0 floor, 1 bid, 2 estimated. */
    var priceAccuracy = 1
    var lastPrice = 0.0
        private set
    var agent: MediationAgent? = null
        private set
    var isExpired = false
        private set
    private var request: BidRequest? = null

    open val adMarkup: String?
        get() = bid?.adMarkup

    abstract fun bid(request: BidRequest)

    abstract fun initAgent(): MediationAgent

    /** The host's start of an auction. */
    fun beginBid(request: BidRequest) {
        this.request = request
        try {
            bid(request)
        } catch (e: Throwable) {
            onRequestFailed(e.toString(), 0, -1)
        }
    }

    /** Makes the agent this unit's, prepared as the host prepares any agent of this format. */
    fun initAgentOnBidRequest(agent: MediationAgent) {
        this.agent = agent
        agent.adType = when (type) {
            1 -> AdType.Banner
            4 -> AdType.Rewarded
            8 -> AdType.Native
            else -> AdType.Interstitial
        }
        if (agent is MediationBannerAgent) request?.adSize?.let { agent.size = it }
        agent.eventHandler = listener
    }

    /** The agent's load answers this unit: onLoaded or onRequestFailed. */
    fun setSelfLoadListenerFor(agent: MediationAgent) {
        agent.loadListener = this
    }

    open fun onLoaded(agent: MediationAgent) {
        agent.loadListener = null
        onRequestSuccess()
    }

    fun onRequestSuccess() {
        val bid = bid ?: return onRequestFailed("No bid", 3, -1)
        lastPrice = bid.price
        isExpired = false
        knownECPM["$demandSource:$type"] = bid.price
        listener?.invoke("bid:${bid.price}")
    }

    fun onRequestFailed(message: String, code: Int, delay: Int) {
        agent?.loadListener = null
        listener?.invoke("bidFailed:$code:$message:$delay")
    }

    fun onBidRequestFailed(message: String) = onRequestFailed(message, 3, -1)

    /** The last price this host saw from the network for the type, or 0. */
    fun findNetworkECPM(net: String, type: Int): Double = knownECPM["$net:$type"] ?: 0.0

    open fun sendNotice(notice: AuctionNotice) {
        notice.response(null)
    }

    fun setExpireBid() {
        isExpired = true
    }

    /** The host's answer to a won auction: the agent, prepared and priced, loads unless it has. */
    fun createWinningAgent(): MediationAgent {
        val agent = initAgent()
        initAgentOnBidRequest(agent)
        agent.cpm = bid?.price ?: 0.0
        if (!agent.isAdCached()) agent.beginRequest()
        return agent
    }

    open fun isAdCached(): Boolean = bid != null && !isExpired

    open fun disposeAd() {
        agent?.disposeAd()
        agent = null
        disposeBid()
    }

    open fun disposeBid() {
        bid = null
    }

    /**
     * POSTs an OpenRTB request and reads the first bid of the answer into bid. The system property
     * bidding.endpoint, when set, replaces the URL's scheme and host (the stand-in exchange).
     */
    fun processPOSTRequest(url: String, body: String) {
        val target = System.getProperty("bidding.endpoint")
            ?.let { url.replaceFirst(Regex("^https?://[^/]+"), it) } ?: url
        try {
            val connection = URL(target).openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.connectTimeout = 5000
            connection.readTimeout = 5000
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { it.write(body.toByteArray()) }
            val status = connection.responseCode
            if (status == 204) return onRequestFailed("No bid", 3, -1)
            if (status != 200) return onRequestFailed("HTTP $status", 0, -1)
            val answer = JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
            val bidObject = answer.optJSONArray("seatbid")?.optJSONObject(0)
                ?.optJSONArray("bid")?.optJSONObject(0)
                ?: return onRequestFailed("No bid", 3, -1)
            bid = BidResponse(
                price = bidObject.getDouble("price"),
                bidId = bidObject.optString("id"),
                currency = answer.optString("cur", "USD"),
                adMarkup = bidObject.optString("adm").takeIf { it.isNotEmpty() },
                obj = bidObject
            )
            onRequestSuccess()
        } catch (e: Throwable) {
            Log.w(javaClass.simpleName, "POST $target: $e")
            onRequestFailed(e.toString(), 0, -1)
        }
    }

    companion object {
        private val knownECPM = mutableMapOf<String, Double>()
    }
}
