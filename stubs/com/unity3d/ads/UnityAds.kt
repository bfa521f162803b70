// Stand-in for the Unity Ads SDK (com.unity3d.ads): initialize answers its listener (a blank game
// id fails), a load answers the listener with the placement (INITIALIZE_FAILED until initialized),
// and a show of a loaded object id answers start, click and complete (else NOT_READY). One rule
// for errors: a placement named after an error (a UnityAdsLoadError or UnityAdsShowError name, or
// a banner's BannerErrorCode name, e.g. "NO_FILL") gets that error.
package com.unity3d.ads

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

open class UnityAdsBaseOptions {
    internal var id: String? = null

    fun setObjectId(objectId: String?) {
        id = objectId
    }
}

class UnityAdsLoadOptions : UnityAdsBaseOptions()

class UnityAdsShowOptions : UnityAdsBaseOptions()

interface IUnityAdsInitializationListener {
    fun onInitializationComplete()
    fun onInitializationFailed(message: String)
}

interface IUnityAdsLoadListener {
    fun onUnityAdsAdLoaded(placementId: String?)
    fun onUnityAdsFailedToLoad(placementId: String?, error: UnityAds.UnityAdsLoadError?, message: String)
}

interface IUnityAdsShowListener {
    fun onUnityAdsShowFailure(placementId: String?, error: UnityAds.UnityAdsShowError?, message: String?)
    fun onUnityAdsShowStart(placementId: String?)
    fun onUnityAdsShowClick(placementId: String?)
    fun onUnityAdsShowComplete(placementId: String?, state: UnityAds.UnityAdsShowCompletionState)
}

object UnityAds {
    enum class UnityAdsLoadError { INITIALIZE_FAILED, INTERNAL_ERROR, INVALID_ARGUMENT, NO_FILL, TIMEOUT }
    enum class UnityAdsShowError { NOT_READY, NO_CONNECTION, INTERNAL_ERROR, TIMEOUT }
    enum class UnityAdsShowCompletionState { SKIPPED, COMPLETED }

    internal val main = Handler(Looper.getMainLooper())
    private var initialized = false
    private val loaded = mutableSetOf<String?>()

    internal inline fun <reified T : Enum<T>> errorFor(placementId: String) =
        enumValues<T>().find { it.name == placementId }

    fun initialize(context: Context, gameId: String, listener: IUnityAdsInitializationListener) {
        initialized = gameId.isNotBlank()
        main.post {
            if (initialized) listener.onInitializationComplete()
            else listener.onInitializationFailed("No game id")
        }
    }

    fun load(placementId: String, options: UnityAdsLoadOptions, listener: IUnityAdsLoadListener) {
        main.post {
            val error = if (initialized) errorFor<UnityAdsLoadError>(placementId)
            else UnityAdsLoadError.INITIALIZE_FAILED
            if (error != null) listener.onUnityAdsFailedToLoad(placementId, error, "$error")
            else {
                loaded += options.id
                listener.onUnityAdsAdLoaded(placementId)
            }
        }
    }

    fun show(activity: Activity, placementId: String, options: UnityAdsShowOptions, listener: IUnityAdsShowListener) {
        main.post {
            val error = if (loaded.remove(options.id)) errorFor<UnityAdsShowError>(placementId)
            else UnityAdsShowError.NOT_READY
            if (error != null) listener.onUnityAdsShowFailure(placementId, error, "$error")
            else {
                listener.onUnityAdsShowStart(placementId)
                listener.onUnityAdsShowClick(placementId)
                // Always COMPLETED, right after a click no one made; the Unity Ads SDK reports a
                // click only on a real tap and SKIPPED when the user skips the ad.
                listener.onUnityAdsShowComplete(placementId, UnityAdsShowCompletionState.COMPLETED)
            }
        }
    }
}
