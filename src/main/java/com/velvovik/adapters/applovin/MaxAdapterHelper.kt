/*
 * Helpers the AppLovin adapter and agents call: the MAX ad unit list and SDK setup used during
 * initMain, and the mapping of AppLovin load error codes onto the agent's failure reports.
 */
package com.velvovik.adapters.applovin

import com.applovin.sdk.AppLovinErrorCodes
import com.applovin.sdk.AppLovinSdk
import com.velvovik.mediation.MediationAgent

/**
 * Shared by the AppLovin adapter and agents: the MAX ad unit ids and the load error translation.
 */
object MaxAdapterHelper {

    /**
     * No agent of this package loads through MAX ad units, so the list is empty and initMain runs
     * the SDK in its own mode.
     */
    fun getAdUnitIds(): List<String> = emptyList()

    /**
     * MAX mode needs nothing beyond the settings initMain applies.
     */
    fun configureSdk(sdk: AppLovinSdk) {
    }

    /**
     * NO_FILL maps to 3, timeout and no network to 2, an invalid request to 6, and every other
     * code to 0 with the code in the message.
     */
    fun onAdLoadFailed(agent: MediationAgent, errorCode: Int) {
        // For example, a code outside these four, such as -1, reports "Code: -1" with 0.
        when (errorCode) {
            AppLovinErrorCodes.NO_FILL -> agent.onAdFailedToLoad(3)
            AppLovinErrorCodes.FETCH_AD_TIMEOUT -> agent.onAdFailedToLoad(2)
            // No network gives the same code as a timeout but adds a message; FETCH_AD_TIMEOUT
            // passes none.
            AppLovinErrorCodes.NO_NETWORK -> agent.onAdFailedToLoad("No connection", 2)
            AppLovinErrorCodes.INVALID_REQUEST -> agent.onAdFailedToLoad("Invalid request", 6)
            else -> agent.onAdFailedToLoad("Code: $errorCode", 0)
        }
    }
}
