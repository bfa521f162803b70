// Stand-in for the Google Mobile Ads SDK's core: sizes, native loader, callbacks. A load
// answers on the main looper with an ad made from the ad unit id and request (response id: ad unit,
// banner size, privacy extras). One error rule: an ad unit id holding "error=N" fails the load with
// LoadAdError code N (3 no fill). An impression (banner or native view put on screen, full-screen
// show) pays 1000 micros per character of the ad unit id, precise unless the id holds "precision=N"
// (the precision type). A native ad has an image, and media content unless its ad unit id holds
// "image". A full-screen ad shows once: shown, paid, clicked, (reward), dismissed; showing it again
// fails.
package com.google.android.gms.ads

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.nativead.MediaContent
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions

class AdSize(val width: Int, val height: Int) {
    override fun toString() = "${width}x$height"

    companion object {
        val BANNER = AdSize(320, 50)
        val LEADERBOARD = AdSize(728, 90)
        val MEDIUM_RECTANGLE = AdSize(300, 250)

        /**
         * The height here is always 50. The real SDK works out the anchored adaptive height from
         * the width and the device.
         */
        fun getCurrentOrientationAnchoredAdaptiveBannerAdSize(context: Context, width: Int) = AdSize(width, 50)

        fun getInlineAdaptiveBannerAdSize(width: Int, maxHeight: Int) = AdSize(width, maxHeight)
    }
}

open class AdError(val code: Int, val message: String)

class LoadAdError(code: Int, message: String) : AdError(code, message)

class AdValue(val precisionType: Int, val valueMicros: Long) {
    /**
     * Only two of the real SDK's four precision types are here. UNKNOWN (0) and PUBLISHER_PROVIDED
     * (2) are absent.
     */
    object PrecisionType {
        const val ESTIMATED = 1
        const val PRECISE = 3
    }
}

class ResponseInfo(val responseId: String?)

fun interface OnPaidEventListener {
    fun onPaidEvent(value: AdValue)
}

fun interface OnUserEarnedRewardListener {
    fun onUserEarnedReward(rewardItem: com.google.android.gms.ads.rewarded.RewardItem)
}

abstract class AdListener {
    open fun onAdClicked() {}
    open fun onAdFailedToLoad(error: LoadAdError) {}
    open fun onAdLoaded() {}
}

abstract class AdLoadCallback<T> {
    open fun onAdLoaded(ad: T) {}
    open fun onAdFailedToLoad(error: LoadAdError) {}
}

abstract class FullScreenContentCallback {
    open fun onAdShowedFullScreenContent() {}
    open fun onAdClicked() {}
    open fun onAdDismissedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(error: AdError) {}
}

class VideoOptions {
    class Builder {
        /**
         * The flag is ignored in this stub, unlike the real builder, which makes video ads start
         * muted.
         */
        fun setStartMuted(muted: Boolean) = this
        fun build() = VideoOptions()
    }
}

internal fun paidValue(adUnit: String) = AdValue(
    adUnit.substringAfter("precision=", "").toIntOrNull() ?: AdValue.PrecisionType.PRECISE, 1000L * adUnit.length)

internal fun makeResponse(adUnit: String, request: AdManagerAdRequest, size: AdSize? = null) = ResponseInfo(
    adUnit + (size?.let { "@$it" } ?: "") + request.extras.keySet().sorted().joinToString("") { "&$it" }
)

internal fun <T> answerLoad(adUnit: String, make: () -> T, loaded: (T) -> Unit, failed: (LoadAdError) -> Unit) {
    Handler(Looper.getMainLooper()).post {
        val code = adUnit.substringAfter("error=", "").toIntOrNull()
        if (code == null) loaded(make()) else failed(LoadAdError(code, "Load error $code for $adUnit"))
    }
}

class AdLoader private constructor(private val builder: Builder) {
    class Builder(context: Context, internal val adUnit: String) {
        internal var onLoaded: (NativeAd) -> Unit = {}
        internal var listener: AdListener? = null

        fun forNativeAd(onLoaded: (NativeAd) -> Unit) = apply { this.onLoaded = onLoaded }
        fun withAdListener(listener: AdListener) = apply { this.listener = listener }
        fun withNativeAdOptions(options: NativeAdOptions) = this
        fun build() = AdLoader(this)
    }

    fun loadAd(request: AdManagerAdRequest) = with(builder) {
        answerLoad(adUnit, {
            val image = ColorDrawable(Color.GRAY)
            NativeAd(adUnit, MediaContent(16f / 9, false, image).takeUnless { "image" in adUnit },
                listOf(NativeAd.Image(image, null)), body = makeResponse(adUnit, request).responseId)
                .also { it.adUnit = adUnit; it.adListener = listener }
        }, onLoaded, { listener?.onAdFailedToLoad(it) })
    }
}

/** What the full-screen ads share: the response, the callbacks and one show. */
abstract class FullScreenAd(private val adUnit: String, request: AdManagerAdRequest) {
    val responseInfo = makeResponse(adUnit, request)
    var fullScreenContentCallback: FullScreenContentCallback? = null
    var onPaidEventListener: OnPaidEventListener? = null
    private var shown = false

    protected fun present(reward: (() -> Unit)?) {
        Handler(Looper.getMainLooper()).post {
            val callback = fullScreenContentCallback
            if (shown) {
                callback?.onAdFailedToShowFullScreenContent(AdError(1, "The ad has already been shown"))
            } else {
                shown = true
                callback?.onAdShowedFullScreenContent()
                onPaidEventListener?.onPaidEvent(paidValue(adUnit))
                // Every show reports a click here, while the real SDK reports one only when the
                // user taps the ad.
                callback?.onAdClicked()
                reward?.invoke()
                callback?.onAdDismissedFullScreenContent()
            }
        }
    }
}
