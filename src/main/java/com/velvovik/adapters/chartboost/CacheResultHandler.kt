/*
 * Turns a Chartboost cache callback into the agent's loaded or failed report; a null error is the
 * success case.
 */
package com.velvovik.adapters.chartboost

import com.chartboost.sdk.events.CacheError
import com.velvovik.mediation.MediationAgent

/**
 * Reports a cache result to the agent: loaded without an error, else the error's code as the
 * agent's failure code (no ad found 3, network failure 2, others 0 with the code's name).
 */
internal object CacheResultHandler {
    fun onCacheResult(agent: MediationAgent, error: CacheError?) {
        when (error?.code) {
            null -> agent.onAdLoaded()
            // For example, a NO_AD_FOUND cache error reports failure 3 with no message.
            CacheError.Code.NO_AD_FOUND -> agent.onAdFailedToLoad(3)
            CacheError.Code.NETWORK_FAILURE -> agent.onAdFailedToLoad(2)
            else -> agent.onAdFailedToLoad(error.code.name, 0)
        }
    }
}
