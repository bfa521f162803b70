// Stand-in for the Google Mobile Ads SDK's rewarded ad: a show ends with the reward before the
// dismissal. Loads and shows answer as the core stand-in's header says.
package com.google.android.gms.ads.rewarded

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdLoadCallback
import com.google.android.gms.ads.FullScreenAd
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.answerLoad

/**
 * This is empty here, unlike the real RewardItem, which carries the reward's amount and type.
 */
class RewardItem

class RewardedAd private constructor(adUnit: String, request: AdManagerAdRequest) : FullScreenAd(adUnit, request) {

    fun show(activity: Activity, listener: OnUserEarnedRewardListener) =
        present { listener.onUserEarnedReward(RewardItem()) }

    companion object {
        fun load(context: Context, adUnit: String, request: AdManagerAdRequest, callback: RewardedAdLoadCallback) =
            answerLoad(adUnit, { RewardedAd(adUnit, request) }, callback::onAdLoaded, callback::onAdFailedToLoad)
    }
}

abstract class RewardedAdLoadCallback : AdLoadCallback<RewardedAd>()
