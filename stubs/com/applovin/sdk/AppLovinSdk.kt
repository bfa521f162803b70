// Stand-in for the AppLovin SDK's com.applovin.sdk: one SDK instance per app (its key from the
// manifest meta-data "applovin.sdk.key"), settings, privacy flags and the ad service. Loads answer
// on the main looper with an ad made from the request (size or zone). One error rule: a zone holding
// "error=N" fails the load with code N (204 no fill).
package com.applovin.sdk

import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper

/** The stand-in's load error codes. */
object AppLovinErrorCodes {
    const val NO_FILL = 204
    const val INVALID_REQUEST = 400
    const val FETCH_AD_TIMEOUT = 408
    const val NO_NETWORK = 503
}

class AppLovinAdSize private constructor(val label: String) {
    companion object {
        @JvmField val BANNER = AppLovinAdSize("BANNER")
        @JvmField val LEADER = AppLovinAdSize("LEADER")
        @JvmField val INTERSTITIAL = AppLovinAdSize("INTERSTITIAL")
    }
}

/** An ad made from its request: a size, or a zone. */
class AppLovinAd(val size: AppLovinAdSize?, val zoneId: String?)

interface AppLovinAdLoadListener {
    fun adReceived(ad: AppLovinAd?)
    fun failedToReceiveAd(errorCode: Int)
}

interface AppLovinAdClickListener {
    fun adClicked(ad: AppLovinAd?)
}

interface AppLovinAdDisplayListener {
    fun adDisplayed(ad: AppLovinAd?)
    fun adHidden(ad: AppLovinAd?)
}

interface AppLovinAdVideoPlaybackListener

interface AppLovinAdRewardListener {
    fun userRewardVerified(ad: AppLovinAd?, options: Map<String, String>?)
    fun userOverQuota(ad: AppLovinAd?, options: Map<String, String>?)
    fun userRewardRejected(ad: AppLovinAd?, options: Map<String, String>?)
    fun validationRequestFailed(ad: AppLovinAd?, responseCode: Int)
}

class AppLovinAdService internal constructor() {
    fun loadNextAd(size: AppLovinAdSize, listener: AppLovinAdLoadListener?) =
        load(AppLovinAd(size, null), listener)

    fun loadNextAdForZoneId(zoneId: String, listener: AppLovinAdLoadListener?) =
        load(AppLovinAd(null, zoneId), listener)

    /** Answers on the main looper; keep gets the ad first. */
    internal fun load(ad: AppLovinAd, listener: AppLovinAdLoadListener?, keep: (AppLovinAd) -> Unit = {}) {
        Handler(Looper.getMainLooper()).post {
            val code = ad.zoneId?.substringAfter("error=", "")?.toIntOrNull()
            if (code != null) {
                listener?.failedToReceiveAd(code)
            } else {
                keep(ad)
                listener?.adReceived(ad)
            }
        }
    }
}

/** The stand-in has no consent flow of its own, so there is nothing to enable. */
class AppLovinTermsAndPrivacyPolicyFlowSettings {
    fun setEnabled(enabled: Boolean) {}
}

class AppLovinSdkSettings {
    var verbose = false
    var mute = false
    var userId: String? = null
    val termsAndPrivacyPolicyFlowSettings = AppLovinTermsAndPrivacyPolicyFlowSettings()

    fun setVerboseLogging(enabled: Boolean) {
        verbose = enabled
    }

    fun setUserIdentifier(id: String) {
        userId = id
    }

    fun setMuted(muted: Boolean) {
        mute = muted
    }

    /** The stand-in has no creative debugger. */
    fun setCreativeDebuggerEnabled(enabled: Boolean) {}
}

object AppLovinPrivacySettings {
    var userConsent: Boolean? = null
    var doNotSell: Boolean? = null

    @JvmStatic
    fun setHasUserConsent(consent: Boolean, context: Context) {
        userConsent = consent
    }

    @JvmStatic
    fun setDoNotSell(value: Boolean, context: Context) {
        doNotSell = value
    }
}

class AppLovinSdkConfiguration

/** The stand-in takes the mediation provider, ad unit ids and plugin version, and uses none. */
class AppLovinSdkInitializationConfiguration(val sdkKey: String) {
    class Builder(private val sdkKey: String) {
        fun setMediationProvider(provider: String) = this
        fun setAdUnitIds(ids: List<String>) = this
        fun setPluginVersion(version: String) = this
        fun build() = AppLovinSdkInitializationConfiguration(sdkKey)
    }

    companion object {
        @JvmStatic
        fun builder(sdkKey: String, context: Context) = Builder(sdkKey)
    }
}

class AppLovinSdk private constructor(private val context: Context) {
    val settings = AppLovinSdkSettings()
    val adService = AppLovinAdService()
    var initializedKey: String? = null

    /** The key of the app's manifest meta-data "applovin.sdk.key", or null. */
    val sdkKey: String?
        get() = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData?.getString("applovin.sdk.key")

    fun interface SdkInitializationListener {
        fun onSdkInitialized(configuration: AppLovinSdkConfiguration?)
    }

    fun initialize(config: AppLovinSdkInitializationConfiguration, listener: SdkInitializationListener?) {
        Handler(Looper.getMainLooper()).post {
            // This stub neither checks the key nor contacts a server before calling back, unlike
            // the AppLovin SDK, which fetches its configuration first.
            initializedKey = config.sdkKey
            listener?.onSdkInitialized(AppLovinSdkConfiguration())
        }
    }

    companion object {
        const val VERSION = "13.0.1"
        private var instance: AppLovinSdk? = null

        @JvmStatic
        fun getInstance(context: Context): AppLovinSdk {
            val app = context.applicationContext
            return instance?.takeIf { it.context === app } ?: AppLovinSdk(app).also { instance = it }
        }
    }
}
