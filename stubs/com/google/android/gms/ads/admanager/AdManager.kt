// Stand-in for the Google Mobile Ads SDK's Ad Manager classes: the request (privacy extras), the
// banner view and the interstitial. Loads and shows answer as the core stand-in's header says.
package com.google.android.gms.ads.admanager

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.google.android.gms.ads.AdLoadCallback
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenAd
import com.google.android.gms.ads.answerLoad

class AdManagerAdRequest private constructor(internal val extras: Bundle) {
    class Builder {
        private var extras = Bundle()
        fun addNetworkExtras(extras: Bundle) = apply { this.extras = extras }
        fun build() = AdManagerAdRequest(extras)
    }
}

class AdManagerAdView(context: Context) : AdView(context)

class AdManagerInterstitialAd private constructor(adUnit: String, request: AdManagerAdRequest) :
    FullScreenAd(adUnit, request) {

    fun show(activity: Activity) = present(null)

    companion object {
        fun load(context: Context, adUnit: String, request: AdManagerAdRequest, callback: AdManagerInterstitialAdLoadCallback) =
            answerLoad(adUnit, { AdManagerInterstitialAd(adUnit, request) }, callback::onAdLoaded, callback::onAdFailedToLoad)
    }
}

abstract class AdManagerInterstitialAdLoadCallback : AdLoadCallback<AdManagerInterstitialAd>()
