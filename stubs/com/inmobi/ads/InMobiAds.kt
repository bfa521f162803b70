// Stand-in for the InMobi SDK's ads: banners and interstitials of a Long placement. A preload
// answers onAdFetchSuccessful with an AdMetaInfo whose bid is made from the placement; a load (plain
// or through the preload manager) answers onAdLoadSucceeded; a show answers displayed, clicked,
// rewards unlocked and dismissed, or display failed on a finishing activity. All answers come on the
// main looper. One rule: a negative placement -N answers the StatusCode of ordinal N to every
// fetch and load (-1 NO_FILL, -2 REQUEST_TIMED_OUT, -3 REQUEST_INVALID, -4 and below INTERNAL_ERROR).
package com.inmobi.ads

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout
import com.inmobi.ads.InMobiAdRequestStatus.StatusCode
import com.inmobi.ads.listeners.BannerAdEventListener
import com.inmobi.ads.listeners.InterstitialAdEventListener
import org.json.JSONObject

class AdMetaInfo(val creativeID: String?, val bid: Double, val bidInfo: JSONObject)

class InMobiAdRequestStatus(val statusCode: StatusCode) {
    enum class StatusCode { NO_ERROR, NO_FILL, REQUEST_TIMED_OUT, REQUEST_INVALID, INTERNAL_ERROR }

    val message: String? = statusCode.name
}

class PreloadManager internal constructor(val preload: () -> Unit, val load: () -> Unit)

private val main by lazy { Handler(Looper.getMainLooper()) }

private fun answer(placement: Long, ok: (AdMetaInfo) -> Unit, failed: (InMobiAdRequestStatus) -> Unit) {
    main.post {
        if (placement < 0) failed(InMobiAdRequestStatus(
            StatusCode.entries.getOrElse(-placement.toInt()) { StatusCode.INTERNAL_ERROR }))
        else ok(AdMetaInfo("$placement-creative", (placement % 1000 + 1) / 100.0,
            JSONObject().put("placementId", placement)))
    }
}

class InMobiBanner(context: Context, private val placement: Long) : FrameLayout(context) {
    enum class AnimationType { ANIMATION_OFF }

    private var listener: BannerAdEventListener? = null
    val preloadManager = PreloadManager({
        answer(placement, { listener?.onAdFetchSuccessful(this, it) }) { listener?.onAdFetchFailed(this, it) }
    }, ::load)

    fun setExtras(extras: Map<String, String>?) {}

    /**
     * This is ignored, so the banner never refreshes here. The real InMobi banner reloads itself
     * on a timer unless this is set to false.
     */
    fun setEnableAutoRefresh(enabled: Boolean) {}

    fun setAnimationType(type: AnimationType) {}

    fun setListener(listener: BannerAdEventListener) {
        this.listener = listener
    }

    fun load() = answer(placement, { listener?.onAdLoadSucceeded(this, it) }) {
        listener?.onAdLoadFailed(this, it)
    }

    fun destroy() {
        listener = null
    }

    override fun performClick(): Boolean {
        listener?.onAdClicked(this, emptyMap())
        return super.performClick()
    }
}

class InMobiInterstitial(
    private val activity: Activity,
    private val placement: Long,
    private val listener: InterstitialAdEventListener
) {
    private var info: AdMetaInfo? = null
    val isReady: Boolean
        get() = info != null
    val preloadManager = PreloadManager({
        answer(placement, { listener.onAdFetchSuccessful(this, it) }) { listener.onAdFetchFailed(this, it) }
    }, ::load)

    fun setExtras(extras: Map<String, String>?) {}

    fun load() = answer(placement, { info = it; listener.onAdLoadSucceeded(this, it) }) {
        listener.onAdLoadFailed(this, it)
    }

    fun show() {
        val shown = info ?: return
        info = null
        main.post {
            if (activity.isFinishing) return@post listener.onAdDisplayFailed(this)
            listener.onAdDisplayed(this, shown)
            // Every show reports a click here, while the real SDK reports one only when the user
            // taps the ad.
            listener.onAdClicked(this, emptyMap())
            listener.onRewardsUnlocked(this, emptyMap())
            listener.onAdDismissed(this)
        }
    }
}
