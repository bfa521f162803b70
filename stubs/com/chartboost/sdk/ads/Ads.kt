// Stand-in for the Chartboost SDK's ads (com.chartboost.sdk.ads): cache() answers the callback's
// onAdLoaded with a CacheEvent whose ad id is made from the location, and the SDK remembers the
// cached ad per location until clearCache() or a dismiss. show() answers shown and impression,
// then click, reward (Rewarded) and dismiss (Interstitial, Rewarded); a click on a Banner answers
// clicked. One rule for errors: a location named after a CacheError or ShowError code (e.g.
// "NO_AD_FOUND") fails the cache or the show with it.
package com.chartboost.sdk.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout
import com.chartboost.sdk.Mediation
import com.chartboost.sdk.callbacks.AdCallback
import com.chartboost.sdk.callbacks.BannerCallback
import com.chartboost.sdk.callbacks.DismissibleAdCallback
import com.chartboost.sdk.callbacks.InterstitialCallback
import com.chartboost.sdk.callbacks.RewardedCallback
import com.chartboost.sdk.events.CacheError
import com.chartboost.sdk.events.CacheEvent
import com.chartboost.sdk.events.ClickEvent
import com.chartboost.sdk.events.DismissEvent
import com.chartboost.sdk.events.ImpressionEvent
import com.chartboost.sdk.events.RewardEvent
import com.chartboost.sdk.events.ShowError
import com.chartboost.sdk.events.ShowEvent

interface Ad {
    fun isCached(): Boolean
    fun cache()
    fun show()
    fun clearCache()
}

/** The cached ad id per location. */
private val cached = mutableMapOf<String, String>()
private var count = 0
private val main = Handler(Looper.getMainLooper())

private class CachedAd(private val location: String, private val callback: AdCallback) : Ad {

    override fun isCached() = location in cached

    override fun cache() {
        main.post {
            val error = CacheError.Code.entries.find { it.name == location }
            if (error != null) callback.onAdLoaded(CacheEvent(null), CacheError(error))
            else callback.onAdLoaded(CacheEvent(cached.getOrPut(location) { "$location-${++count}" }), null)
        }
    }

    override fun show() {
        main.post {
            // A show here goes ahead even when nothing is cached, with a null ad id. The real SDK
            // fails such a show with NO_CACHED_AD.
            val id = cached[location]
            val error = ShowError.Code.entries.find { it.name == location }
            callback.onAdRequestedToShow(ShowEvent(id))
            callback.onAdShown(ShowEvent(id), error?.let { ShowError(it) })
            if (error != null) return@post
            callback.onImpressionRecorded(ImpressionEvent(id))
            // Every show reports a click here, while the real SDK reports a click only when the
            // user taps the ad.
            if (callback is DismissibleAdCallback) callback.onAdClicked(ClickEvent(id), null)
            (callback as? RewardedCallback)?.onRewardEarned(RewardEvent(id))
            if (callback is DismissibleAdCallback) {
                cached.remove(location)
                callback.onAdDismiss(DismissEvent(id))
            }
        }
    }

    override fun clearCache() {
        cached.remove(location)
    }
}

class Banner(
    context: Context,
    location: String,
    size: BannerSize,
    callback: BannerCallback,
    mediation: Mediation
) : FrameLayout(context), Ad by CachedAd(location, callback) {

    enum class BannerSize(val width: Int, val height: Int) {
        STANDARD(320, 50), MEDIUM(300, 250), LEADERBOARD(728, 90)
    }

    init {
        layoutParams = LayoutParams(size.width, size.height)
        setOnClickListener { callback.onAdClicked(ClickEvent(cached[location]), null) }
    }

    /** A detached banner answers no more clicks. */
    fun detach() {
        setOnClickListener(null)
    }
}

class Interstitial(location: String, callback: InterstitialCallback, mediation: Mediation) :
    Ad by CachedAd(location, callback)

class Rewarded(location: String, callback: RewardedCallback, mediation: Mediation) :
    Ad by CachedAd(location, callback)
