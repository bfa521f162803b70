/*
 * Loads and shows a Unity Ads interstitial through the static UnityAds API. The load runs on the
 * main thread and tags the request with a fresh UUID, which is stored in creativeIdentifier.
 * showAd passes that same id, so the show refers to the loaded ad. Load errors are mapped to base
 * failure codes. The show listener forwards start, click, completion and close, and drops some
 * show failures without reporting them.
 */
package com.velvovik.adapters.unity

import android.app.Activity
import androidx.annotation.MainThread
import com.velvovik.mediation.MediationAgent
import com.unity3d.ads.IUnityAdsLoadListener
import com.unity3d.ads.IUnityAdsShowListener
import com.unity3d.ads.UnityAds
import com.unity3d.ads.UnityAdsLoadOptions
import com.unity3d.ads.UnityAdsShowOptions
import java.util.UUID

internal class UnityInterstitialAgent(placementId: String) : MediationAgent(placementId),
    IUnityAdsLoadListener,
    IUnityAdsShowListener {

    override fun requestAd() {
        requestMainThread()
    }

    @MainThread
    override fun onRequestMainThread() {
        // A new id is made on every load; showAd reuses it.
        val id = UUID.randomUUID().toString()
        creativeIdentifier = id
        val options = UnityAdsLoadOptions()
        options.setObjectId(id)
        UnityAds.load(placementId, options, this)
    }

    override fun onUnityAdsAdLoaded(placementId: String?) {
        onAdLoaded()
    }

    override fun onUnityAdsFailedToLoad(
        pid: String?,
        error: UnityAds.UnityAdsLoadError?,
        message: String
    ) {
        // NO_FILL and TIMEOUT pass codes 3 and 2 without a message. INVALID_ARGUMENT keeps the SDK
        // message with code 6, INITIALIZE_FAILED uses fixed text with code 0, and every other
        // error, including null, passes the message with code 0.
        if (error == UnityAds.UnityAdsLoadError.NO_FILL) {
            onAdFailedToLoad(3)
        } else if (error == UnityAds.UnityAdsLoadError.INVALID_ARGUMENT) {
            onAdFailedToLoad(message, 6)
        } else if (error == UnityAds.UnityAdsLoadError.INITIALIZE_FAILED) {
            onAdFailedToLoad("Not initialized", 0)
        } else if (error == UnityAds.UnityAdsLoadError.TIMEOUT) {
            onAdFailedToLoad(2)
        } else {
            onAdFailedToLoad(message, 0)
        }
    }

    override fun showAd(activity: Activity) {
        // For a finishing activity, a show failure is reported and UnityAds.show is never called.
        if (activity.isFinishing) {
            onAdFailedToShow(Error("Target activity is finishing"))
        } else {
            val options = UnityAdsShowOptions()
            // This reuses the object id from the last load.
            options.setObjectId(creativeIdentifier)
            UnityAds.show(activity, placementId, options, this)
        }
    }

    override fun onUnityAdsShowFailure(
        pid: String?,
        error: UnityAds.UnityAdsShowError?,
        message: String?
    ) {
        // A failure is reported only for this placement with a non-null error and message, and
        // only when the error is neither TIMEOUT nor INTERNAL_ERROR; otherwise nothing is
        // reported.
        if (
            pid == placementId && error != null && message != null &&
            error != UnityAds.UnityAdsShowError.TIMEOUT &&
            error != UnityAds.UnityAdsShowError.INTERNAL_ERROR
        ) {
            // NO_CONNECTION is wrapped as an Error and other errors as an Exception. A message
            // containing "Show Invocation Timeout" makes indexOf return 0 or more, so that failure
            // is dropped.
            if (error == UnityAds.UnityAdsShowError.NO_CONNECTION) {
                onAdFailedToShow(Error(message))
            } else if (message.indexOf("Show Invocation Timeout") < 0) {
                onAdFailedToShow(Exception(message))
            }
        }
    }

    override fun onUnityAdsShowStart(placement: String?) {
        onAdShown()
    }

    override fun onUnityAdsShowClick(pid: String?) {
        onAdClicked()
    }

    override fun onUnityAdsShowComplete(
        ignore: String?,
        state: UnityAds.UnityAdsShowCompletionState
    ) {
        // onAdClosed runs for every completion state, but onAdCompleted runs only for COMPLETED,
        // so any other state reports the close alone.
        if (state == UnityAds.UnityAdsShowCompletionState.COMPLETED) {
            onAdCompleted()
        }
        onAdClosed()
    }
}
