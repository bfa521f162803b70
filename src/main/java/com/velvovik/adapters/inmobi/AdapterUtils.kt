/*
 * InMobi helpers for the agents and bidding unit: request statuses become failure codes, and the
 * user's privacy answers become the SDK's string extras.
 */
package com.velvovik.adapters.inmobi

import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiAdRequestStatus.StatusCode
import com.velvovik.mediation.MediationPrivacy

internal object AdapterUtils {

    /** The request status as the agent's failure code: 2 timeout, 3 no fill, 6 invalid, else 0. */
    fun toErrorCode(status: InMobiAdRequestStatus): Int = when (status.statusCode) {
        StatusCode.REQUEST_TIMED_OUT -> 2
        StatusCode.NO_FILL -> 3
        StatusCode.REQUEST_INVALID -> 6
        else -> 0
    }

    /** The SDK's extras from the user's privacy answers, "1" or "0"; unknown answers are left out. */
    fun createExtras(privacy: MediationPrivacy): Map<String, String> {
        // For example, GDPR consent true, CCPA unknown and COPPA false give {gdpr_consent=1,
        // coppa=0}.
        val extras = HashMap<String, String>()
        // Skipping null keeps an unanswered question out of the map instead of sending it as "0".
        fun put(key: String, value: Boolean?) {
            if (value != null) extras[key] = if (value) "1" else "0"
        }
        put("gdpr_consent", privacy.hasConsentGDPR("InMobi"))
        put("ccpa_opt_out", privacy.isOutSaleCCPA("InMobi"))
        put("coppa", privacy.isAppliesCOPPA("InMobi"))
        return extras
    }
}
