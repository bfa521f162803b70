// Stand-in for the Vungle SDK's entry point and its small types: init with an app id (an empty one
// fails and leaves the SDK uninitialised), a bid token made from the app id, and the SDK's errors.
// One rule makes an error: a placement holding "load=N" (or "play=N") fails its load (or its play)
// with VungleError code N (2 no fill). A play of an ad not loaded, or played already, answers
// CANNOT_PLAY.
package com.vungle.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.util.Base64

object VungleAds {
    private var appId: String? = null

    fun init(context: Context, appId: String, callback: InitializationListener) {
        Handler(Looper.getMainLooper()).post {
            this.appId = appId.ifEmpty { null }
            if (appId.isEmpty()) callback.onError(VungleError(VungleError.INVALID_APP_ID, "No app id"))
            else callback.onSuccess()
        }
    }

    fun isInitialized() = appId != null

    /** The app id, Base64-encoded; null before init. */
    fun getBiddingToken(context: Context): String? =
        appId?.let { Base64.getEncoder().encodeToString(it.toByteArray()) }

    /**
     * A fixed string here; the real SDK reports the version of its own build.
     */
    fun getSdkVersion() = "7.0.0"
}

interface InitializationListener {
    fun onSuccess()
    fun onError(vungleError: VungleError)
}

class VungleError(val code: Int, message: String) : Exception(message) {
    companion object {
        const val INVALID_APP_ID = 1
        const val NO_FILL = 2
        const val CANNOT_PLAY = 3
    }
}

enum class VungleAdSize { BANNER, BANNER_LEADERBOARD, MREC }
