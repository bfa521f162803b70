/*
 * Agents call these helpers at fixed points. Load failures go through parseError, and impression
 * callbacks go through parseImpressionData or handleImpression for revenue. A show goes through
 * notifyAdShown, which reports the show and then fires the won bid's billing request. The helpers
 * keep no state besides the log tag.
 */
package com.velvovik.adapters.yandex

import android.util.Log
import com.cleversolutions.ads.android.CAS
import com.velvovik.mediation.MediationAgent
import com.yandex.mobile.ads.common.AdRequest
import com.yandex.mobile.ads.common.AdRequestConfiguration
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread

/**
 * What the Yandex agents and the bidder unit share: requests, error codes, impression revenue,
 * the won bid's billing and the privacy parameters of the bidder token.
 */
internal object YandexAdHelper {
    /**
     * Serves as the log tag for billing, and as the network name passed to each privacy query.
     */
    private const val NET = "Yandex"

    /** Requests a won bid's billing URL, off the main thread; null is no won bid. */
    fun setBillingUrl(url: String?) {
        if (url == null) return
        // A new thread is started per URL. The outcome is only logged, so a failed billing call
        // never reaches the agent or the host.
        thread {
            try {
                val connection = URL(url).openConnection() as HttpURLConnection
                // Reading responseCode is what sends the request; the connection is closed right
                // after.
                Log.d(NET, "Billing $url: ${connection.responseCode}")
                connection.disconnect()
            } catch (e: Exception) {
                Log.w(NET, "Billing $url: $e")
            }
        }
    }

    /** A banner's request, carrying the bid markup when there is one. */
    fun parseAdRequest(markup: String?) = AdRequest(markup)

    /** A loader's configuration for the placement, with the bid markup when there is one. */
    fun parseAdRequest(placementId: String, markup: String?) =
        AdRequestConfiguration(placementId, markup)

    fun parseError(agent: MediationAgent, error: AdRequestError) {
        // For example, NO_FILL is reported as code 3 with the SDK's description. Any code not
        // listed becomes 0.
        val code = when (error.code) {
            AdRequestError.NETWORK_ERROR -> 2
            AdRequestError.NO_FILL -> 3
            AdRequestError.INVALID_REQUEST -> 6
            else -> 0
        }
        agent.onAdFailedToLoad(error.description, code)
    }

    /** An impression is the ad shown, then its revenue. */
    fun parseImpressionData(agent: MediationAgent, data: ImpressionData?) {
        // The show is reported before the revenue, so onAdShown always precedes onAdRevenuePaid
        // for the same impression.
        agent.onAdShown()
        agent.handleImpression(data)
    }

    /** The bidder token's parameters: each privacy answer the host knows, as "1" or "0". */
    fun getPrivacy(): Map<String, String> {
        val privacy = CAS.privacy
        // Unknown answers are null and are dropped. For example, consent true, CCPA unknown and
        // COPPA false give gdpr_consent=1 and coppa=0 only.
        return listOf(
            "gdpr_consent" to privacy.hasConsentGDPR(NET),
            "ccpa_opt_out" to privacy.isOutSaleCCPA(NET),
            "coppa" to privacy.isAppliesCOPPA(NET)
        ).mapNotNull { (key, value) -> value?.let { key to if (it) "1" else "0" } }.toMap()
    }
}

/** Reports the ad shown right after the show call and hands a won bid's billing URL on. */
internal fun MediationAgent.notifyAdShown(billingUrl: String?) {
    // The show is reported before the billing thread starts. A null URL skips billing but still
    // reports the show.
    onAdShown()
    YandexAdHelper.setBillingUrl(billingUrl)
}

/** An impression's revenue only: from the data, else from the host's price. */
internal fun MediationAgent.handleImpression(data: ImpressionData?) {
    // Without data, revenue is reported with no value, leaving the host to use its own price.
    if (data == null) return onAdRevenuePaid()
    val json = JSONObject(data.rawData)
    // The raw data is JSON text. For example, {"revenue":0.01,"precision":"estimated"} reports
    // 0.01 with 2. Only "precise" gives 1, and a missing precision also gives 2.
    onAdRevenuePaid(json.optDouble("revenue"), if (json.optString("precision") == "precise") 1 else 2)
}
