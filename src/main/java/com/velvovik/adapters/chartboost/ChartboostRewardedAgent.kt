/*
 * Chartboost rewarded format: feeds the shared fullscreen flow with a Rewarded ad and, beyond the
 * base callbacks, reports completion when the SDK signals that the reward was earned.
 */
package com.velvovik.adapters.chartboost

import com.chartboost.sdk.Mediation
import com.chartboost.sdk.ads.Ad
import com.chartboost.sdk.ads.Rewarded
import com.chartboost.sdk.callbacks.RewardedCallback
import com.chartboost.sdk.events.RewardEvent

internal class ChartboostRewardedAgent(
    location: String,
    private val mediation: Mediation
) : ChartboostFullscreenAgent(location), RewardedCallback {

    override fun createAd(): Ad {
        return Rewarded(placementId, this, mediation)
    }

    override fun onRewardEarned(event: RewardEvent) {
        onAdCompleted()
    }
}
