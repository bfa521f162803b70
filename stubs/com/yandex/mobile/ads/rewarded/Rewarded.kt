// Stand-in for the Yandex Mobile Ads SDK's rewarded ad: the loader answers with an ad made from
// the configuration (the rule in common/Common.kt); a show answers impression, reward, then
// dismissed. An ad shows once: another show fails.
package com.yandex.mobile.ads.rewarded

import android.app.Activity
import android.content.Context
import com.yandex.mobile.ads.common.AdError
import com.yandex.mobile.ads.common.AdRequestConfiguration
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.common.StandIn

class Reward

interface RewardedAdLoadListener {
    fun onAdLoaded(rewarded: RewardedAd)
    fun onAdFailedToLoad(error: AdRequestError)
}

interface RewardedAdEventListener {
    fun onAdFailedToShow(adError: AdError)
    fun onAdDismissed()
    fun onAdImpression(data: ImpressionData?)
    fun onRewarded(reward: Reward)
}

class RewardedAdLoader(context: Context) {
    private var listener: RewardedAdLoadListener? = null

    fun setAdLoadListener(listener: RewardedAdLoadListener?) {
        this.listener = listener
    }

    fun loadAd(configuration: AdRequestConfiguration) = StandIn.load(
        configuration.adUnitId, { listener?.onAdFailedToLoad(it) }
    ) { listener?.onAdLoaded(RewardedAd(configuration)) }
}

class RewardedAd internal constructor(private val configuration: AdRequestConfiguration) {
    private var listener: RewardedAdEventListener? = null
    private var shown = false

    fun setAdEventListener(listener: RewardedAdEventListener?) {
        this.listener = listener
    }

    /**
     * Draws nothing in the activity. Impression, reward and dismissal are posted together at once,
     * while the real ad plays full screen and grants the reward only when the user earns it.
     */
    fun show(activity: Activity) {
        val again = shown
        shown = true
        StandIn.post {
            if (again) {
                listener?.onAdFailedToShow(AdError("The ad has already been shown"))
            } else {
                listener?.onAdImpression(
                    StandIn.impression(configuration.adUnitId, configuration.biddingData)
                )
                listener?.onRewarded(Reward())
                listener?.onAdDismissed()
            }
        }
    }
}
