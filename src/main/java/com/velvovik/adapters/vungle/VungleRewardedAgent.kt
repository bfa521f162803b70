/*
 * Rewarded variant of the Vungle interstitial agent: it loads a RewardedAd with the bid markup,
 * sets the user ID only when one is present, and reports a reward as completion.
 */
package com.velvovik.adapters.vungle

import com.vungle.ads.BaseAd
import com.vungle.ads.RewardedAd
import com.vungle.ads.RewardedAdListener

internal class VungleRewardedAgent(id: String, adMarkup: String) : VungleInterstitialAgent(id, adMarkup), RewardedAdListener {

    override fun requestAd() {
        val ad = RewardedAd(context.applicationContext, placementId)
        ad.setAdListener(this)
        if (userID.isNotEmpty()) ad.setUserId(userID)
        ad.load(getAdMarkup())
        setFullscreenAd(ad)
    }

    override fun onAdRewarded(baseAd: BaseAd) {
        onAdCompleted()
    }
}
