/*
 * Chartboost interstitial format: feeds the shared fullscreen flow with an Interstitial built from
 * placementId, this agent as callback, and the given Mediation.
 */
package com.velvovik.adapters.chartboost

import com.chartboost.sdk.Mediation
import com.chartboost.sdk.ads.Ad
import com.chartboost.sdk.ads.Interstitial
import com.chartboost.sdk.callbacks.InterstitialCallback

internal class ChartboostInterstitialAgent(
    location: String,
    private val mediation: Mediation
) : ChartboostFullscreenAgent(location), InterstitialCallback {

    override fun createAd(): Ad {
        return Interstitial(placementId, this, mediation)
    }
}
