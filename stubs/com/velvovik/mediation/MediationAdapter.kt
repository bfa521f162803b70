// Stand-in for the mediation SDK's MediationAdapter (the host that loads the adapters): one network's
// start. The host initialises it, then asks it for an agent or a bidding unit per format.
package com.velvovik.mediation

import android.content.Context
import android.util.Log
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.android.CAS
import com.velvovik.mediation.bidding.BiddingUnit
import kotlin.reflect.KClass

abstract class MediationAdapter(val net: String) {

    /** Receives "initialized" or "initFailed:<message>". */
    var listener: ((String) -> Unit)? = null
    var appID = ""
    var isInitialized = false
        private set
    var initError: String? = null
        private set

    open val adapterVersion: String
        get() = ""
    open val requiredVersion: String
        get() = ""
    open val networkClass: KClass<*>? = null

    val contextService: ContextService
        get() = CAS.contextService
    val privacySettings: MediationPrivacy
        get() = CAS.privacy
    val settings: CAS.Settings
        get() = CAS.settings
    val userID: String
        get() = CAS.settings.userID

    /**
     * The host's init flow: verification stops it, an integration problem is only a warning, and
     * initMain ends with onInitialized.
     */
    fun initialize() {
        val error = getVerifyError() ?: try {
            Log.i(net, "SDK version " + getVersionAndVerify())
            null
        } catch (e: Throwable) {
            e.toString()
        }
        if (error != null) {
            onInitialized(error)
            return
        }
        getIntegrationError(contextService.context)?.let { warning(it) }
        try {
            initMain()
        } catch (e: Throwable) {
            onInitialized(e.toString())
        }
    }

    open fun getVerifyError(): String? = null

    open fun getIntegrationError(context: Context): String? = null

    open fun getVersionAndVerify(): String = ""

    abstract fun initMain()

    fun onInitialized(error: String? = null) {
        isInitialized = error == null
        initError = error
        listener?.invoke(if (error == null) "initialized" else "initFailed:$error")
    }

    open fun onDebugModeChanged(enabled: Boolean) {
    }

    open fun onUserPrivacyChanged(privacy: MediationPrivacy) {
    }

    open fun onMuteAdSoundsChanged(mute: Boolean) {
    }

    open fun initBanner(info: MediationInfo, size: AdSize): MediationBannerAgent =
        throw NotImplementedError("$net has no banner")

    open fun initNative(info: MediationInfo, size: AdSize): MediationBannerAgent =
        throw NotImplementedError("$net has no native ad")

    open fun initInterstitial(info: MediationInfo): MediationAgent =
        throw NotImplementedError("$net has no interstitial")

    open fun initRewarded(info: MediationInfo): MediationAgent =
        throw NotImplementedError("$net has no rewarded ad")

    /** type: 1 banner, 2 interstitial, 4 rewarded. */
    open fun initBidding(type: Int, info: MediationInfo, size: AdSize?): BiddingUnit? = null

    fun warning(message: String) {
        Log.w(net, message)
    }
}
