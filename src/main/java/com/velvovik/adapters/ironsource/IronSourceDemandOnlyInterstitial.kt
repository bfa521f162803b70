/*
 * A single object that acts as the IronSource demand-only interstitial adapter and as the SDK
 * listener for all such placements. Callbacks carry a placement id and are passed to the base's
 * load, open, click, close and failure methods. An agent registers before loading, and it is
 * reported loaded at once if the SDK already has that placement ready. showAd checks readiness
 * again, hands the activity to ContextProvider and shows the ad. disposeAd unregisters the agent.
 */
package com.velvovik.adapters.ironsource

import android.app.Activity

import com.velvovik.mediation.MediationAgent
import com.ironsource.environment.ContextProvider
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyInterstitialListener
import com.ironsource.mediationsdk.logger.IronSourceError

internal object IronSourceDemandOnlyInterstitial : IronSourceAdapterBase(),
    ISDemandOnlyInterstitialListener {

    override fun createAgent(id: String): MediationAgent {
        return IronSourceDemandOnlyInterstitial.DemandOnlyInterstitialAgent(id)
    }

    override fun onInterstitialAdReady(placementId: String?) {
        onLoaded(placementId)
    }

    override fun onInterstitialAdOpened(placementId: String?) {
        onOpened(placementId)
    }

    override fun onInterstitialAdClicked(placementId: String?) {
        onClicked(placementId)
    }

    override fun onInterstitialAdClosed(placementId: String?) {
        onClosed(placementId)
    }

    override fun onInterstitialAdLoadFailed(placementId: String?, error: IronSourceError) {
        onLoadFailed(placementId, error)
    }

    override fun onInterstitialAdShowFailed(placementId: String?, error: IronSourceError) {
        onShowFailed(placementId, error)
    }

    private class DemandOnlyInterstitialAgent(id: String) : MediationAgent(id) {

        init {
            showWithoutNetwork = false
        }

        override fun disposeAd() {
            super.disposeAd()
            IronSourceDemandOnlyInterstitial.unregister(this)
        }

        override fun requestAd() {
            if (IronSourceDemandOnlyInterstitial.register(this)) {
                // A placement that is already ready is reported loaded without a new SDK load.
                if (IronSource.isISDemandOnlyInterstitialReady(placementId)) {
                    onAdLoaded()
                } else {
                    // The listener is set again before each load and each show, so callbacks come
                    // to this object even if another listener was set in between.
                    IronSource.setISDemandOnlyInterstitialListener(IronSourceDemandOnlyInterstitial)
                    IronSource.loadISDemandOnlyInterstitial(findActivity(), placementId)
                }
            }
        }

        override fun showAd(activity: Activity) {
            if (IronSource.isISDemandOnlyInterstitialReady(placementId)) {
                // The showing activity is handed to ContextProvider before the show call.
                ContextProvider.getInstance().updateActivity(activity)
                IronSource.setISDemandOnlyInterstitialListener(IronSourceDemandOnlyInterstitial)
                IronSource.showISDemandOnlyInterstitial(placementId)
            } else {
                // When the placement is not ready, no SDK show call is made.
                onAdNotReadyToShow()
            }
        }
    }
}
