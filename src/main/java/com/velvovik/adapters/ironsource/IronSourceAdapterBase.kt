/*
 * Routes the SDK's placement-keyed callbacks of one demand-only format to agents. An agent
 * registers before loading and unregisters when done, and register and unregister keep at most one
 * agent per placement id. Every callback method looks up the agent by id and forwards the event.
 */
package com.velvovik.adapters.ironsource

import com.velvovik.mediation.MediationAgent
import com.ironsource.mediationsdk.logger.IronSourceError

/**
 * Base of the demand-only objects: the SDK's shared listener of one format. At most one live agent
 * per placement id is registered, and each callback goes to the agent of its placement id; a
 * callback for a placement with no agent is dropped.
 */
internal abstract class IronSourceAdapterBase {
    /**
     * Maps each placement id to its registered agent. unregister's two-argument remove clears an
     * id only if this very agent holds it, so a refused agent cannot evict the holder.
     */
    private val agents = HashMap<String, MediationAgent>()

    abstract fun createAgent(id: String): MediationAgent

    /** False, with the agent failed, when another agent holds its placement. */
    fun register(agent: MediationAgent): Boolean {
        // getOrPut stores the agent only if the id is free and returns whichever agent holds it.
        // The identity check then tells a fresh or repeated registration apart from a clash.
        val current = agents.getOrPut(agent.placementId) { agent }
        if (current === agent) return true
        agent.onAdFailedToLoad("Placement already in use", 0, 5000)
        return false
    }

    /** False when the agent was not registered. */
    fun unregister(agent: MediationAgent): Boolean = agents.remove(agent.placementId, agent)

    /**
     * A null id finds nothing, since register always keys by the agent's placementId.
     */
    private fun find(placementId: String?): MediationAgent? = agents[placementId]

    fun onLoaded(placementId: String?) {
        find(placementId)?.onAdLoaded()
    }

    fun onLoadFailed(placementId: String?, error: IronSourceError?) {
        find(placementId)?.reportLoadError(error)
    }

    fun onOpened(placementId: String?) {
        find(placementId)?.onAdShown()
    }

    /** For an agent that waits for payments: shown, then its revenue. */
    fun onShown(placementId: String?) {
        find(placementId)?.apply {
            onAdShown()
            onAdRevenuePaid()
        }
    }

    fun onClicked(placementId: String?) {
        find(placementId)?.onAdClicked()
    }

    fun onRewarded(placementId: String?) {
        find(placementId)?.onAdCompleted()
    }

    fun onClosed(placementId: String?) {
        find(placementId)?.onAdClosed()
    }

    fun onShowFailed(placementId: String?, error: IronSourceError?) {
        // A null error gives an Exception with a null message.
        find(placementId)?.onAdFailedToShow(Exception(error?.errorMessage))
    }
}
