/*
 * Loads and shows the mediated IronSource interstitial through the LevelPlay API; all listener
 * callbacks are handled by the base agent.
 */
package com.velvovik.adapters.ironsource

import android.app.Activity

import com.ironsource.mediationsdk.IronSource

internal class IronSourceInterstitialAgent(id: String) : IronSourceInterstitialBaseAgent(id) {

    override fun requestAd() {
        // Clears the info from the previous load before registering the listener and loading
        // again.
        setAdInfo(null)
        IronSource.setLevelPlayInterstitialListener(this)
        IronSource.loadInterstitial()
    }

    override fun showAd(activity: Activity) {
        if (IronSource.isInterstitialReady()) {
            IronSource.addImpressionDataListener(this) // remove on failed or closed
            IronSource.showInterstitial(activity)
        } else {
            onAdNotReadyToShow()
        }
    }
}
