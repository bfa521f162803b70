// Stand-in for the mediation SDK's MediationAgent (the host that loads the adapters): one ad of one
// network. Its events reach the listener that the host sets.
package com.velvovik.mediation

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewGroup
import com.cleversolutions.ads.android.CAS
import com.velvovik.mediation.bidding.BiddingUnit

enum class AdType { Banner, Interstitial, Rewarded, Native }

abstract class MediationAgent(val placementId: String) {

    /** Receives each event as text, e.g. "loaded", "failed:3:No Fill:-1", "revenue:0.001". */
    var eventHandler: ((String) -> Unit)? = null
    /** A bidding unit that waits for this agent's load. */
    internal var loadListener: BiddingUnit? = null
    var adType = AdType.Interstitial
    /** The price of this ad in USD per mille, known to the host. */
    var cpm = 0.0
    var creativeIdentifier: String? = null
    var showWithoutNetwork = true
    var isRefreshTimerPaused = false
        private set
    private var waitForPayments = false
    private var cached = false

    open val identifier: String
        get() = placementId

    open val network: String
        get() = ""

    val contextService: ContextService
        get() = CAS.contextService
    val context: Context
        get() = contextService.context
    val privacySettings: MediationPrivacy
        get() = CAS.privacy
    val adSettings: CAS.Settings
        get() = CAS.settings
    val userID: String
        get() = CAS.settings.userID

    fun setWaitForPayments(wait: Boolean) {
        waitForPayments = wait
    }

    fun setRefreshTimerPause(paused: Boolean) {
        isRefreshTimerPaused = paused
    }

    /** The host's start of a load: a throw from requestAd is a load failure. */
    fun beginRequest() {
        cached = false
        try {
            requestAd()
        } catch (e: Throwable) {
            onAdFailedToLoad(e.toString(), 0)
        }
    }

    abstract fun requestAd()

    open fun showAd(activity: Activity) {
        onAdNotReadyToShow()
    }

    open fun disposeAd() {
        cached = false
    }

    open fun isAdCached(): Boolean = cached

    fun findActivity(): Activity = contextService.activity

    fun requestMainThread() {
        mainHandler.post {
            try {
                onRequestMainThread()
            } catch (e: Throwable) {
                onAdFailedToLoad(e.toString(), 0)
            }
        }
    }

    open fun onRequestMainThread() {
    }

    fun destroyMainThread(target: Any?) {
        if (target != null) mainHandler.post { onDestroyMainThread(target) }
    }

    /** The base cleanup takes a view out of its parent. */
    open fun onDestroyMainThread(target: Any) {
        if (target is View) (target.parent as? ViewGroup)?.removeView(target)
    }

    open fun onAdLoaded() {
        cached = true
        emit("loaded")
        loadListener?.onLoaded(this)
    }

    fun onAdFailedToLoad(code: Int) {
        val message = when (code) {
            2 -> "Timeout"
            3 -> "No Fill"
            6 -> "Invalid configuration"
            1001 -> "Expired"
            1004 -> "Not ready"
            else -> "Internal error"
        }
        onAdFailedToLoad(message, code)
    }

    fun onAdFailedToLoad(message: String?, code: Int, delay: Int = -1) {
        cached = false
        emit("failed:$code:$message:$delay")
        loadListener?.onRequestFailed(message ?: "", code, delay)
    }

    fun onAdShown() {
        emit("shown")
        if (!waitForPayments) onAdRevenuePaid()
    }

    fun onAdClicked() = emit("clicked")

    fun onAdCompleted() = emit("completed")

    fun onAdClosed() {
        cached = false
        emit("closed")
    }

    fun onAdFailedToShow(error: Throwable) {
        cached = false
        emit("showFailed:${error.javaClass.simpleName}:${error.message}")
    }

    fun onAdNotReadyToShow() = emit("notReady")

    /** The impression's revenue is the price the host knows. */
    fun onAdRevenuePaid() = emit("revenue:${cpm / 1000.0}")

    fun onAdRevenuePaid(revenue: Double, precision: Int) = emit("revenue:$revenue:$precision")

    fun warning(message: String) {
        Log.w(javaClass.simpleName, "[$placementId] $message")
    }

    private fun emit(event: String) {
        eventHandler?.invoke(event)
    }

    companion object {
        private val mainHandler by lazy { Handler(Looper.getMainLooper()) }
    }
}
