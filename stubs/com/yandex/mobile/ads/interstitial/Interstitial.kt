// Stand-in for the Yandex Mobile Ads SDK's interstitial: the loader answers with an ad made from
// the configuration (the rule in common/Common.kt); a show answers impression, then dismissed. An
// ad shows once: another show fails.
package com.yandex.mobile.ads.interstitial

import android.app.Activity
import android.content.Context
import com.yandex.mobile.ads.common.AdError
import com.yandex.mobile.ads.common.AdRequestConfiguration
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.common.StandIn

interface InterstitialAdLoadListener {
    fun onAdLoaded(interstitialAd: InterstitialAd)
    fun onAdFailedToLoad(error: AdRequestError)
}

interface InterstitialAdEventListener {
    fun onAdFailedToShow(adError: AdError)
    fun onAdDismissed()
    fun onAdImpression(data: ImpressionData?)
}

class InterstitialAdLoader(context: Context) {
    private var listener: InterstitialAdLoadListener? = null

    fun setAdLoadListener(listener: InterstitialAdLoadListener?) {
        this.listener = listener
    }

    fun loadAd(configuration: AdRequestConfiguration) = StandIn.load(
        configuration.adUnitId, { listener?.onAdFailedToLoad(it) }
    ) { listener?.onAdLoaded(InterstitialAd(configuration)) }
}

class InterstitialAd internal constructor(private val configuration: AdRequestConfiguration) {
    private var listener: InterstitialAdEventListener? = null
    private var shown = false

    fun setAdEventListener(listener: InterstitialAdEventListener?) {
        this.listener = listener
    }

    /**
     * Draws nothing in the activity. Impression and dismissal are posted together at once, while
     * the real ad shows full screen and is dismissed only when the user closes it.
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
                listener?.onAdDismissed()
            }
        }
    }
}
