// Stand-in for the IronSource / LevelPlay SDK's entry point: init, the LevelPlay banner, interstitial
// and rewarded loads, waterfall floors, impression listeners and the demand-only loads. Every answer
// is posted to the main looper. A load answers with ad info made from the request: the ad unit name,
// the network "ironSource", the instance id "<key>:<ad unit>", and a revenue of the ad unit's
// waterfall floor / 1000 with precision "BID" (unknown, "UNDISCLOSED", without a floor). The key is
// the load's placement or ad unit id, or the app key where the load names none (the LevelPlay
// interstitial and rewarded, and a banner without placement). A show answers opened, a click, the
// reward (rewarded) and closed. Error rules: a key "error<code>" makes the load fail, and a key
// "showerror<code>" the show, with IronSourceError(code).
package com.ironsource.mediationsdk

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerLayout
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyInterstitialListener
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyRewardedVideoListener
import com.ironsource.mediationsdk.impressionData.ImpressionData
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.model.Placement
import com.ironsource.mediationsdk.sdk.InitializationListener
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoManualListener

object IronSource {
    enum class AD_UNIT(val unitName: String) {
        BANNER("banner"), INTERSTITIAL("interstitial"), REWARDED_VIDEO("rewarded_video"),
        NATIVE_AD("native_ad")
    }

    private val main by lazy { Handler(Looper.getMainLooper()) }
    private var appKey = ""
    private val floors = HashMap<AD_UNIT, Double>()
    private val impressionListeners = LinkedHashSet<ImpressionDataListener>()
    private var interstitialListener: LevelPlayInterstitialListener? = null
    private var rewardedListener: LevelPlayRewardedVideoManualListener? = null
    private var interstitial: AdInfo? = null
    private var rewarded: AdInfo? = null
    private var demandInterstitialListener: ISDemandOnlyInterstitialListener? = null
    private var demandRewardedListener: ISDemandOnlyRewardedVideoListener? = null
    /** Ready demand-only ads: "<ad unit>:<placement>". */
    private val demandReady = HashSet<String>()
    private val demandBanners = HashMap<String, ISDemandOnlyBannerLayout>()

    fun init(context: Context, appKey: String, listener: InitializationListener) {
        this.appKey = appKey
        main.post { listener.onInitializationComplete() }
    }

    fun setWaterfallConfiguration(configuration: WaterfallConfiguration, adUnit: AD_UNIT) {
        configuration.floor?.let { floors[adUnit] = it } ?: floors.remove(adUnit)
    }

    fun addImpressionDataListener(listener: ImpressionDataListener) {
        impressionListeners += listener
    }

    fun removeImpressionDataListener(listener: ImpressionDataListener) {
        impressionListeners -= listener
    }

    fun loadBanner(banner: IronSourceBannerLayout) = banner.load(banner.placementName ?: appKey)

    fun destroyBanner(banner: IronSourceBannerLayout) = banner.destroy()

    fun setLevelPlayInterstitialListener(listener: LevelPlayInterstitialListener) {
        interstitialListener = listener
    }

    fun loadInterstitial() = load(appKey, AD_UNIT.INTERSTITIAL,
        { interstitialListener?.onAdLoadFailed(it) }) {
        interstitial = it
        interstitialListener?.onAdReady(it)
    }

    fun isInterstitialReady() = interstitial != null

    fun showInterstitial(activity: Activity) {
        val ad = interstitial ?: return
        interstitial = null
        show(appKey, { interstitialListener?.onAdShowFailed(it, ad) }) {
            interstitialListener?.onAdOpened(ad)
            impression(ad)
            interstitialListener?.onAdShowSucceeded(ad)
            // Every show reports a click here, while the real SDK reports one only when the user
            // taps the ad.
            interstitialListener?.onAdClicked(ad)
            interstitialListener?.onAdClosed(ad)
        }
    }

    fun setLevelPlayRewardedVideoManualListener(listener: LevelPlayRewardedVideoManualListener) {
        rewardedListener = listener
    }

    fun loadRewardedVideo() = load(appKey, AD_UNIT.REWARDED_VIDEO,
        { rewardedListener?.onAdLoadFailed(it) }) {
        rewarded = it
        rewardedListener?.onAdReady(it)
    }

    fun isRewardedVideoAvailable() = rewarded != null

    fun showRewardedVideo(activity: Activity) {
        val ad = rewarded ?: return
        rewarded = null
        show(appKey, { rewardedListener?.onAdShowFailed(it, ad) }) {
            rewardedListener?.onAdOpened(ad)
            impression(ad)
            // A click is reported on every rewarded show here, not only on a user's tap as in the
            // real SDK.
            rewardedListener?.onAdClicked(Placement(ad.adUnit), ad)
            rewardedListener?.onAdRewarded(Placement(ad.adUnit), ad)
            rewardedListener?.onAdClosed(ad)
        }
    }

    fun setISDemandOnlyInterstitialListener(listener: ISDemandOnlyInterstitialListener) {
        demandInterstitialListener = listener
    }

    fun loadISDemandOnlyInterstitial(activity: Activity, placementId: String) =
        load(placementId, AD_UNIT.INTERSTITIAL,
            { demandInterstitialListener?.onInterstitialAdLoadFailed(placementId, it) }) {
            demandReady += "${it.adUnit}:$placementId"
            demandInterstitialListener?.onInterstitialAdReady(placementId)
        }

    fun isISDemandOnlyInterstitialReady(placementId: String) = "interstitial:$placementId" in demandReady

    fun showISDemandOnlyInterstitial(placementId: String) {
        // The show goes ahead here whether or not this placement was loaded. The real SDK fails
        // the show when no ad is ready.
        demandReady -= "interstitial:$placementId"
        show(placementId, { demandInterstitialListener?.onInterstitialAdShowFailed(placementId, it) }) {
            demandInterstitialListener?.onInterstitialAdOpened(placementId)
            // A click is reported on every show here, not only on a user's tap as in the real SDK.
            demandInterstitialListener?.onInterstitialAdClicked(placementId)
            demandInterstitialListener?.onInterstitialAdClosed(placementId)
        }
    }

    fun setISDemandOnlyRewardedVideoListener(listener: ISDemandOnlyRewardedVideoListener) {
        demandRewardedListener = listener
    }

    fun loadISDemandOnlyRewardedVideo(activity: Activity, placementId: String) =
        load(placementId, AD_UNIT.REWARDED_VIDEO,
            { demandRewardedListener?.onRewardedVideoAdLoadFailed(placementId, it) }) {
            demandReady += "${it.adUnit}:$placementId"
            demandRewardedListener?.onRewardedVideoAdLoadSuccess(placementId)
        }

    fun isISDemandOnlyRewardedVideoAvailable(placementId: String) =
        "rewarded_video:$placementId" in demandReady

    fun showISDemandOnlyRewardedVideo(placementId: String) {
        // The show goes ahead here whether or not this placement was loaded. The real SDK fails
        // the show when no ad is ready.
        demandReady -= "rewarded_video:$placementId"
        show(placementId, { demandRewardedListener?.onRewardedVideoAdShowFailed(placementId, it) }) {
            demandRewardedListener?.onRewardedVideoAdOpened(placementId)
            // A click is reported on every show here, not only on a user's tap as in the real SDK.
            demandRewardedListener?.onRewardedVideoAdClicked(placementId)
            demandRewardedListener?.onRewardedVideoAdRewarded(placementId)
            demandRewardedListener?.onRewardedVideoAdClosed(placementId)
        }
    }

    fun createBannerForDemandOnly(activity: Activity, size: ISBannerSize) =
        ISDemandOnlyBannerLayout(activity, size)

    fun loadISDemandOnlyBanner(activity: Activity, layout: ISDemandOnlyBannerLayout, placementId: String) {
        demandBanners[placementId] = layout
        layout.load(placementId)
    }

    fun destroyISDemandOnlyBanner(placementId: String) {
        demandBanners.remove(placementId)?.destroy()
    }

    /** Answers a load for the key: the error rule, or ad info made from the request. */
    internal fun load(key: String, adUnit: AD_UNIT, failed: (IronSourceError) -> Unit,
                      loaded: (AdInfo) -> Unit) {
        main.post {
            val code = Regex("error(\\d+)").matchEntire(key)?.groupValues?.get(1)?.toInt()
            if (code != null) {
                failed(IronSourceError(code, "No ad for $key"))
            } else {
                val revenue = floors[adUnit]?.div(1000.0)
                loaded(AdInfo(adUnit.unitName, "ironSource", "$key:${adUnit.unitName}", revenue,
                    if (revenue == null) "UNDISCLOSED" else "BID"))
            }
        }
    }

    /** Answers a show for the key: the show error rule, or the shown ad's events. */
    private fun show(key: String, failed: (IronSourceError) -> Unit, shown: () -> Unit) {
        main.post {
            val code = Regex("showerror(\\d+)").matchEntire(key)?.groupValues?.get(1)?.toInt()
            if (code != null) failed(IronSourceError(code, "Show failed for $key")) else shown()
        }
    }

    /** Tells every impression listener of an ad's impression. */
    internal fun impression(ad: AdInfo) {
        impressionListeners.toList().forEach { it.onImpressionSuccess(ImpressionData(ad)) }
    }
}
