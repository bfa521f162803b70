// Stand-in for the Mintegral SDK's native ads: loads one campaign from a bid token; a registered view
// logs its impression once on screen and its clickable views report clicks.
package com.mbridge.msdk.out

import android.content.Context
import android.view.View

interface NativeListener {
    interface NativeAdListener {
        fun onAdLoaded(campaigns: MutableList<Campaign?>?, template: Int)
        fun onAdLoadError(message: String?)
        fun onAdClick(campaign: Campaign?)
        fun onAdFramesLoaded(frames: MutableList<Frame>?)
        fun onLoggingImpression(adSourceType: Int)
    }
}

interface OnMBMediaViewListener {
    fun onEnterFullscreen()
    fun onExitFullscreen()
    fun onStartRedirection(campaign: Campaign?, url: String?)
    fun onFinishRedirection(campaign: Campaign?, url: String?)
    fun onRedirectionFailed(campaign: Campaign?, url: String?)
    fun onVideoAdClicked(campaign: Campaign?)
    fun onVideoStart()
}

class MBBidNativeHandler(private val properties: Map<String, Any>, context: Context) {
    private var listener: NativeListener.NativeAdListener? = null
    var creativeIdWithUnitId: String? = null
        private set

    fun setAdListener(listener: NativeListener.NativeAdListener?) {
        this.listener = listener
    }

    fun bidLoad(token: String) = loadToken(token, {
        val unitId = properties["unit_id"].toString()
        creativeIdWithUnitId = "$unitId:${token.hashCode()}"
        listener?.onAdLoaded(mutableListOf(Campaign(unitId, token)), 0)
    }) { listener?.onAdLoadError(it) }

    fun registerView(view: View, views: List<View>?, campaign: Campaign) {
        views?.forEach { it.setOnClickListener { listener?.onAdClick(campaign) } }
        view.post { listener?.onLoggingImpression(1) }
    }

    fun unregisterView(view: View?, views: List<View>, campaign: Campaign) {
        views.forEach { it.setOnClickListener(null) }
    }

    /**
     * Does nothing here; the Mintegral SDK frees the handler's loaded ads.
     */
    fun bidRelease() {}

    companion object {
        fun getNativeProperties(placementId: String, unitId: String): MutableMap<String, Any> =
            mutableMapOf("placement_id" to placementId, "unit_id" to unitId)
    }
}
