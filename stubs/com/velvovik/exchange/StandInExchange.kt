// Stand-in for the ad exchanges that the bidding units POST OpenRTB requests to: a JDK HttpServer on
// 127.0.0.1 that answers each request with one bid, priced from the request's floor, with markup.
// start() points the bidding units at it through the system property bidding.endpoint.
package com.velvovik.exchange

import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.net.InetSocketAddress

object StandInExchange {
    private var server: HttpServer? = null

    /** The bid's price: the floor plus one, in USD per mille. */
    fun priceFor(floor: Double) = floor + 1.0

    @Synchronized
    fun start(): String {
        val running = server ?: HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { exchange ->
                val answer = try {
                    answer(JSONObject(exchange.requestBody.bufferedReader().readText()),
                        "http://127.0.0.1:${address.port}")
                } catch (e: Exception) {
                    null
                }
                val bytes = answer?.toString()?.toByteArray()
                exchange.sendResponseHeaders(if (bytes == null) 204 else 200, bytes?.size?.toLong() ?: -1)
                bytes?.let { exchange.responseBody.write(it) }
                exchange.close()
            }
            start()
            server = this
        }
        val endpoint = "http://127.0.0.1:${running.address.port}"
        System.setProperty("bidding.endpoint", endpoint)
        return endpoint
    }

    private fun answer(request: JSONObject, endpoint: String): JSONObject {
        val imp = request.getJSONArray("imp").getJSONObject(0)
        val markup = "<ad tagid=\"${imp.optString("tagid")}\" request=\"${request.getString("id")}\"/>"
        val bid = JSONObject()
            .put("id", request.getString("id") + "-1")
            .put("impid", imp.optString("id"))
            .put("price", priceFor(imp.optDouble("bidfloor", 0.0)))
            .put("adm", markup)
            .put("burl", "$endpoint/billing?price=\${AUCTION_PRICE}")
            .put("ext", JSONObject().put("signaldata", markup))
        return JSONObject()
            .put("id", request.getString("id"))
            .put("cur", "USD")
            .put("seatbid", JSONArray().put(JSONObject().put("bid", JSONArray().put(bid))))
    }
}
