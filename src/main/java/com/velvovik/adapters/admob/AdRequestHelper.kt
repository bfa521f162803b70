/*
 * Shared Ad Manager plumbing: it builds requests with privacy extras, turns SDK load errors into
 * the agent's failure codes, and reports revenue from paid events. FullScreenCallback,
 * NativeAdLoader2 and the agents all use it.
 */
package com.velvovik.adapters.admob

import android.os.Bundle
import com.velvovik.mediation.MediationAgent
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest

internal object AdRequestHelper {

    /** Non-personalized ads without GDPR consent, restricted data processing on a CCPA opt-out. */
    fun createRequest(agent: MediationAgent): AdManagerAdRequest.Builder {
        val extras = Bundle()
        // Only an explicit false adds npa; unknown consent (null) leaves the request personalised.
        if (agent.privacySettings.hasConsentGDPR(NETWORK) == false) extras.putString("npa", "1")
        // Likewise, only an explicit true opts out; null adds nothing.
        if (agent.privacySettings.isOutSaleCCPA(NETWORK) == true) extras.putInt("rdp", 1)
        // The extras Bundle is attached even when neither key was put.
        return AdManagerAdRequest.Builder().addNetworkExtras(extras)
    }

    fun onAdFailedToLoad(agent: MediationAgent, error: LoadAdError) {
        when (error.code) {
            // No fill, mediation no fill
            3, 9 -> agent.onAdFailedToLoad(3)
            // Network error
            2 -> agent.onAdFailedToLoad(2)
            // Invalid request, app id missing, invalid ad string
            1, 8, 11 -> agent.onAdFailedToLoad(error.message, 6)
            else -> agent.onAdFailedToLoad(error.message, 0)
        }
    }

    /** Micros to units; precision: precise is a bid (1), estimated 2, else 0. */
    fun sendPurchase(agent: MediationAgent, value: AdValue) {
        // UNKNOWN precision, and any other value, counts as 0.
        val precision = when (value.precisionType) {
            AdValue.PrecisionType.PRECISE -> 1
            AdValue.PrecisionType.ESTIMATED -> 2
            else -> 0
        }
        // For example, 2,500,000 micros becomes 2.5.
        agent.onAdRevenuePaid(value.valueMicros / 1_000_000.0, precision)
    }

    /** An auction waits on the agent while a bidding unit listens for its load. */
    fun isWaitingAuction(agent: MediationAgent): Boolean = agent.loadListener != null

    const val NETWORK = "AdManager"
}
