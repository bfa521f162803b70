/*
 * Demand-only rewarded video support: one shared object builds an agent per unit id and is also
 * the single IronSource demand-only rewarded listener. Each agent loads and shows by its placement
 * id. Every SDK callback arrives here with an instance id and is handed, with any error, to the
 * matching base-class handler. The listener is set again before each load and show, so this object
 * is the receiver at that moment.
 */
package com.velvovik.adapters.ironsource

import android.app.Activity

import com.velvovik.mediation.MediationAgent
import com.ironsource.environment.ContextProvider
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyRewardedVideoListener
import com.ironsource.mediationsdk.logger.IronSourceError

internal object DemandOnlyRewardedProvider: IronSourceAdapterBase(), ISDemandOnlyRewardedVideoListener {

    override fun createAgent(unitId: String): MediationAgent {
        return DemandOnlyRewardedAgent(unitId)
    }

    private class DemandOnlyRewardedAgent(unitId: String) : MediationAgent(unitId) {

        init {
            // Cleared at construction, before any request is made.
            showWithoutNetwork = false
        }

        override fun disposeAd() {
            super.disposeAd()
            // Pairs with the register call in requestAd and runs after the base disposal.
            unregister(this)
        }

        override fun requestAd() {
            // Nothing happens when registration is refused. Once it succeeds, an ad already cached
            // in the SDK is reported loaded at once instead of being loaded again.
            if (register(this)) {
                if (IronSource.isISDemandOnlyRewardedVideoAvailable(placementId)) {
                    onAdLoaded()
                } else {
                    IronSource.setISDemandOnlyRewardedVideoListener(DemandOnlyRewardedProvider)
                    IronSource.loadISDemandOnlyRewardedVideo(findActivity(), placementId)
                }
            }
        }

        override fun showAd(activity: Activity) {
            if (IronSource.isISDemandOnlyRewardedVideoAvailable(placementId)) {
                // Points the SDK's shared ContextProvider at the showing activity before the show
                // call.
                ContextProvider.getInstance().updateActivity(activity)
                IronSource.setISDemandOnlyRewardedVideoListener(DemandOnlyRewardedProvider)
                IronSource.showISDemandOnlyRewardedVideo(placementId)
            } else {
                // Reached when the cached ad is gone by show time.
                onAdNotReadyToShow()
            }
        }
    }

    /**
     * Each callback passes the SDK instance id on unchanged; errors are passed as received and may
     * be null.
     */
    override fun onRewardedVideoAdClicked(instanceId: String?) {
        onClicked(instanceId)
    }

    override fun onRewardedVideoAdClosed(instanceId: String?) {
        onClosed(instanceId)
    }

    override fun onRewardedVideoAdLoadFailed(instanceId: String?, error: IronSourceError?) {
        onLoadFailed(instanceId, error)
    }

    override fun onRewardedVideoAdLoadSuccess(instanceId: String?) {
        onLoaded(instanceId)
    }

    override fun onRewardedVideoAdOpened(instanceId: String?) {
        onOpened(instanceId)
    }

    override fun onRewardedVideoAdRewarded(instanceId: String?) {
        onRewarded(instanceId)
    }

    override fun onRewardedVideoAdShowFailed(instanceId: String?, error: IronSourceError?) {
        onShowFailed(instanceId, error)
    }
}
