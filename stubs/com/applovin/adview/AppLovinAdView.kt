// Stand-in for the AppLovin SDK's com.applovin.adview: the banner view (renders an ad as text, a
// click on it answers clicked), the interstitial and the incentivized (rewarded) ad. A show
// answers displayed, clicked, the verified reward (incentivized only) and hidden on the main looper.
package com.applovin.adview

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout
import android.widget.TextView
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdDisplayListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinAdRewardListener
import com.applovin.sdk.AppLovinAdSize
import com.applovin.sdk.AppLovinAdVideoPlaybackListener
import com.applovin.sdk.AppLovinSdk

class AppLovinFullscreenActivity : Activity()

class AppLovinAdView(sdk: AppLovinSdk, size: AppLovinAdSize, context: Context) : FrameLayout(context) {
    private var clickListener: AppLovinAdClickListener? = null
    var ad: AppLovinAd? = null
    var isPaused = false
    var isDestroyed = false

    init {
        setOnClickListener { clickListener?.adClicked(ad) }
    }

    fun setAdClickListener(listener: AppLovinAdClickListener?) {
        clickListener = listener
    }

    fun renderAd(ad: AppLovinAd) {
        this.ad = ad
        removeAllViews()
        // This stub shows the zone id or size label as text, unlike the AppLovin SDK, which
        // renders the ad's creative.
        addView(TextView(context).apply { text = ad.zoneId ?: ad.size?.label })
    }

    fun pause() {
        isPaused = true
    }

    fun resume() {
        isPaused = false
    }

    fun destroy() {
        removeAllViews()
        isDestroyed = true
    }
}

private fun showFullscreen(
    ad: AppLovinAd, display: AppLovinAdDisplayListener?, click: AppLovinAdClickListener?,
    reward: AppLovinAdRewardListener? = null
) {
    Handler(Looper.getMainLooper()).post {
        display?.adDisplayed(ad)
        click?.adClicked(ad)
        reward?.userRewardVerified(ad, emptyMap())
        display?.adHidden(ad)
    }
}

class AppLovinInterstitialAdDialog internal constructor() {
    private var clickListener: AppLovinAdClickListener? = null
    private var displayListener: AppLovinAdDisplayListener? = null

    fun setAdClickListener(listener: AppLovinAdClickListener?) {
        clickListener = listener
    }

    fun setAdDisplayListener(listener: AppLovinAdDisplayListener?) {
        displayListener = listener
    }

    fun showAndRender(ad: AppLovinAd) = showFullscreen(ad, displayListener, clickListener)
}

object AppLovinInterstitialAd {
    @JvmStatic
    fun create(sdk: AppLovinSdk, context: Context) = AppLovinInterstitialAdDialog()
}

class AppLovinIncentivizedInterstitial private constructor(
    private val zoneId: String?, private val sdk: AppLovinSdk
) {
    private var ad: AppLovinAd? = null

    fun preload(listener: AppLovinAdLoadListener?) {
        sdk.adService.load(AppLovinAd(AppLovinAdSize.INTERSTITIAL.takeIf { zoneId == null }, zoneId), listener) {
            ad = it
        }
    }

    fun isAdReadyToDisplay() = ad != null

    /** The ad is used up by the show. */
    fun show(
        activity: Activity, reward: AppLovinAdRewardListener?, video: AppLovinAdVideoPlaybackListener?,
        display: AppLovinAdDisplayListener?, click: AppLovinAdClickListener?
    ) {
        // This stub never calls the video listener, unlike the AppLovin SDK, which reports video
        // playback start and end to it.
        showFullscreen(ad ?: return, display, click, reward)
        ad = null
    }

    companion object {
        @JvmStatic
        fun create(sdk: AppLovinSdk) = AppLovinIncentivizedInterstitial(null, sdk)

        @JvmStatic
        fun create(zoneId: String, sdk: AppLovinSdk) = AppLovinIncentivizedInterstitial(zoneId, sdk)
    }
}
