// Stand-in for the Google Mobile Ads SDK's Ad Manager classes: the request (privacy extras), the
// banner view and the interstitial. Loads and shows answer as the core stand-in's header says.
package com.google.android.gms.ads.admanager

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.widget.FrameLayout
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoadCallback
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.FullScreenAd
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.ResponseInfo
import com.google.android.gms.ads.answerLoad
import com.google.android.gms.ads.makeResponse
import com.google.android.gms.ads.paidValue

class AdManagerAdRequest private constructor(internal val extras: Bundle) {
    class Builder {
        private var extras = Bundle()
        /**
         * Each call replaces the whole extras bundle here. The real builder keeps a separate
         * extras bundle for each adapter class.
         */
        fun addNetworkExtras(extras: Bundle) = apply { this.extras = extras }
        fun build() = AdManagerAdRequest(extras)
    }
}

/** A click on the view is the ad's click. */
class AdManagerAdView(context: Context) : FrameLayout(context) {
    var adSize: AdSize? = null
    var adUnitId = ""
    var adListener: AdListener? = null
    var onPaidEventListener: OnPaidEventListener? = null
    var responseInfo: ResponseInfo? = null
        private set

    init {
        setOnClickListener { adListener?.onAdClicked() }
    }

    fun loadAd(request: AdManagerAdRequest) = answerLoad(adUnitId, { makeResponse(adUnitId, request, adSize) },
        { responseInfo = it; adListener?.onAdLoaded() }, { adListener?.onAdFailedToLoad(it) })

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (responseInfo != null) onPaidEventListener?.onPaidEvent(paidValue(adUnitId))
    }

    /**
     * This is empty here, unlike the real view, which pauses its ad's processing until resume.
     */
    fun pause() {}

    fun resume() {}

    fun destroy() {
        adListener = null
        onPaidEventListener = null
    }
}

class AdManagerInterstitialAd private constructor(adUnit: String, request: AdManagerAdRequest) :
    FullScreenAd(adUnit, request) {

    fun show(activity: Activity) = present(null)

    companion object {
        fun load(context: Context, adUnit: String, request: AdManagerAdRequest, callback: AdManagerInterstitialAdLoadCallback) =
            answerLoad(adUnit, { AdManagerInterstitialAd(adUnit, request) }, callback::onAdLoaded, callback::onAdFailedToLoad)
    }
}

abstract class AdManagerInterstitialAdLoadCallback : AdLoadCallback<AdManagerInterstitialAd>()
