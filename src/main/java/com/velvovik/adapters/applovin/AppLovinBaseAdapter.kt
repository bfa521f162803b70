/*
 * Shared base for the AppLovin adapters: it checks configuration, pushes privacy, logging and
 * sound settings into the SDK, and starts SDK initialization. initMain chooses a context and a
 * mediation provider depending on whether MaxAdapterHelper reports ad unit IDs. It then applies
 * privacy, obtains the SDK instance, compares any manifest key with the app ID, and configures and
 * initializes the instance. The SDK answers through onSdkInitialized, which reports completion.
 */
package com.velvovik.adapters.applovin

import android.content.Context
import android.content.pm.PackageManager
import com.applovin.adview.AppLovinFullscreenActivity
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.applovin.sdk.AppLovinSdkInitializationConfiguration
import com.velvovik.mediation.MediationAdapter
import com.velvovik.mediation.MediationPrivacy
import kotlin.reflect.KClass

abstract class AppLovinBaseAdapter(net: String) : MediationAdapter(net),
    AppLovinSdk.SdkInitializationListener {

    /**
     * Assigned only in initMain after the manifest key check passes; the debug and mute handlers
     * read it, so they need initMain to have reached that point.
     */
    lateinit var sdk: AppLovinSdk

    override val adapterVersion: String
        get() = "13.0.1.0"

    override val requiredVersion: String
        get() = "13.0.1"

    override val networkClass: KClass<*>
        get() = AppLovinFullscreenActivity::class

    override fun onSdkInitialized(configuration: AppLovinSdkConfiguration?) {
        onInitialized()
    }

    override fun getVerifyError(): String? {
        // Checks run in order: empty ID, then any length other than 86, then COPPA; a null or
        // false COPPA answer does not block.
        if (appID.isEmpty()) return "AppId is empty"
        if (appID.length != 86) return "AppId is invalid"
        val coppa = privacySettings.isAppliesCOPPA("AppLovin")
        if (coppa == true) return "Not allowed under COPPA restrictions"
        return null
    }

    override fun getIntegrationError(context: Context): String? {
        try {
            val contextApp = context.applicationContext
            val pm = contextApp.packageManager
            // Any failure here, such as absent metadata, is logged as a warning and counts as no
            // integration error.
            val info = pm.getApplicationInfo(contextApp.packageName, PackageManager.GET_META_DATA)
            if (info.metaData.containsKey("applovin.sdk.key")) {
                return "The AppLovin SDK was integrated incorrectly.\nPlease remove <meta-data> with 'applovin.sdk.key' name from the AndroidManifest.xml."
            }
        } catch (e: Throwable) {
            warning(e.toString())
        }
        return null
    }

    override fun getVersionAndVerify(): String {
        return AppLovinSdk.VERSION
    }

    override fun initMain() {
        // When MAX ad unit IDs are present, the SDK is given the activity; otherwise it gets the
        // application context.
        val useMax = MaxAdapterHelper.getAdUnitIds().isNotEmpty()
        val context = if (useMax) contextService.activity else contextService.context

        // Privacy flags are applied before the SDK instance is obtained and initialized.
        onUserPrivacyChanged(privacySettings)

        val instance = AppLovinSdk.getInstance(context)
        // A key declared in the manifest must match the app ID
        instance.sdkKey?.let { id ->
            if (id.length == 0) return@let
            if (id != appID) {
                onInitialized("Invalid App Id in manifest. Please remove <meta-data> with 'applovin.sdk.key' name from the AndroidManifest.xml.")
                return
            }
        }
        val data = instance.settings
        if (settings.debugMode) data.setVerboseLogging(true)
        if (userID.isNotEmpty()) data.setUserIdentifier(userID)
        data.termsAndPrivacyPolicyFlowSettings.setEnabled(false)
        data.setMuted(settings.mutedAdSounds)
        data.setCreativeDebuggerEnabled(false)
        if (useMax) {
            // A failure in MAX configuration is only logged, so initialization still goes ahead.
            try {
                MaxAdapterHelper.configureSdk(instance)
            } catch (e: Throwable) {
                warning(e.toString())
            }
        }

        sdk = instance
        // The provider name and the choice of ad unit IDs or plugin version both follow the same
        // useMax flag; this adapter is passed as the initialization listener.
        AppLovinSdkInitializationConfiguration.builder(appID, context).apply {
            if (useMax) {
                setMediationProvider("max")
                setAdUnitIds(MaxAdapterHelper.getAdUnitIds())
            } else {
                setMediationProvider("cas")
                setPluginVersion(adapterVersion)
            }
        }.also { instance.initialize(it.build(), this) }
    }

    override fun onDebugModeChanged(enabled: Boolean) {
        sdk.settings.setVerboseLogging(enabled)
    }

    override fun onUserPrivacyChanged(privacy: MediationPrivacy) {
        val context = contextService.context
        // A null answer leaves the SDK's consent or do-not-sell flag unchanged.
        privacySettings.hasConsentGDPR("AppLovin")?.let {
            AppLovinPrivacySettings.setHasUserConsent(it, context)
        }
        privacySettings.isOutSaleCCPA("AppLovin")?.let {
            AppLovinPrivacySettings.setDoNotSell(it, context)
        }
    }

    override fun onMuteAdSoundsChanged(mute: Boolean) {
        sdk.settings.setMuted(mute)
    }
}
