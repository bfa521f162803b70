/*
 * Loads and shows a Yandex rewarded ad. A load uses a request built from the placement and the
 * optional markup, and the loaded RewardedAd is stored. showAd attaches the event listener, shows
 * the ad and reports the show with the billing URL. The Yandex callbacks then map to close, show
 * failure and completion. disposeAd detaches both listeners and clears the ad and loader.
 */
package com.velvovik.adapters.yandex

import android.app.Activity
import com.velvovik.mediation.MediationAgent
import com.yandex.mobile.ads.common.AdError
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.rewarded.Reward
import com.yandex.mobile.ads.rewarded.RewardedAd
import com.yandex.mobile.ads.rewarded.RewardedAdEventListener
import com.yandex.mobile.ads.rewarded.RewardedAdLoadListener
import com.yandex.mobile.ads.rewarded.RewardedAdLoader

internal class YandexRewardedAgent(
    placement: String,
    private val markup: String? = null,
    private val billingUrl: String? = null
) : MediationAgent(placement),
    RewardedAdEventListener,
    RewardedAdLoadListener {

    private var rewardedAd: RewardedAd? = null
    private var loader: RewardedAdLoader? = null

    init {
        setWaitForPayments(true)
        showWithoutNetwork = false
    }

    /**
     * The ad counts as cached only when the base agrees and a RewardedAd is held, and disposeAd
     * clears that ad.
     */
    override fun isAdCached(): Boolean = super.isAdCached() && rewardedAd != null

    override fun requestAd() {
        requestMainThread()
    }

    override fun disposeAd() {
        super.disposeAd()
        // Late load or show events no longer reach this agent.
        loader?.setAdLoadListener(null)
        rewardedAd?.setAdEventListener(null)
        rewardedAd = null
        loader = null
    }

    override fun onRequestMainThread() {
        val adLoader = RewardedAdLoader(context)
        adLoader.setAdLoadListener(this)
        adLoader.loadAd(YandexAdHelper.parseAdRequest(placementId, markup))
        loader = adLoader
    }

    override fun onAdLoaded(rewarded: RewardedAd) {
        // Stored before onAdLoaded so that isAdCached already sees the ad.
        rewardedAd = rewarded
        onAdLoaded()
    }

    override fun onAdImpression(data: ImpressionData?) {
        handleImpression(data)
    }

    override fun onAdFailedToLoad(error: AdRequestError) {
        YandexAdHelper.parseError(this, error)
    }

    override fun showAd(activity: Activity) {
        rewardedAd?.let {
            // The event listener is attached only at show time, so impression, dismissal, reward
            // and show failure events arrive from then on.
            it.setAdEventListener(this)
            it.show(activity)
            // Reported right after show is called, without waiting for any Yandex callback.
            notifyAdShown(billingUrl)
        } ?: run {
            onAdNotReadyToShow()
        }
    }

    override fun onAdDismissed() = onAdClosed()

    override fun onAdFailedToShow(adError: AdError) {
        onAdFailedToShow(Exception(adError.description))
    }

    /**
     * The reward's contents are not read, and any reward counts as completion.
     */
    override fun onRewarded(reward: Reward) {
        onAdCompleted()
    }
}
