/*
 * Maps Vungle load and show errors onto the agent's failure and not-ready callbacks.
 */
package com.velvovik.adapters.vungle

import com.velvovik.mediation.MediationAgent
import com.vungle.ads.VungleError

/**
 * Maps the SDK's errors to the agent's failures: no fill and not-ready keep their meaning, any
 * other error is an internal one.
 */
internal object VungleErrorHandler {

    fun onLoadFailed(agent: MediationAgent, error: VungleError) {
        val code = when (error.code) {
            VungleError.NO_FILL -> 3
            // CANNOT_PLAY on a load is reported as code 1004. On a show, the same SDK code becomes
            // onAdNotReadyToShow instead.
            VungleError.CANNOT_PLAY -> 1004
            else -> 0
        }
        agent.onAdFailedToLoad(error.message, code)
    }

    fun onPlayFailed(agent: MediationAgent, error: VungleError) {
        if (error.code == VungleError.CANNOT_PLAY) agent.onAdNotReadyToShow()
        else agent.onAdFailedToShow(error)
    }
}
