// Stand-in for the mediation SDK's CASHandler (the host that loads the adapters): the host's
// handler, here the main looper, and its connection check.
package com.velvovik.sdk.base

import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import com.cleversolutions.ads.android.CAS

object CASHandler {
    private val handler by lazy { Handler(Looper.getMainLooper()) }

    fun post(action: () -> Unit) {
        handler.post(action)
    }

    fun main(action: () -> Unit) {
        handler.post(action)
    }

    fun main(delayMillis: Int, action: () -> Unit) {
        handler.postDelayed(action, delayMillis.toLong())
    }

    @Suppress("DEPRECATION")
    fun isNetworkConnected(): Boolean {
        val manager = CAS.contextService.context.getSystemService(ConnectivityManager::class.java)
        return manager?.activeNetworkInfo?.isConnected == true
    }
}
