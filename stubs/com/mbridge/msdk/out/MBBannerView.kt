// Stand-in for the Mintegral SDK's banner view: loads from a bid token, logs its impression when
// attached to a window and reports clicks.
package com.mbridge.msdk.out

import android.content.Context
import android.widget.FrameLayout

interface BannerAdListener {
    fun onLoadFailed(ids: MBridgeIds?, message: String?)
    fun onLoadSuccessed(ids: MBridgeIds?)
    fun onLogImpression(ids: MBridgeIds?)
    fun onClick(ids: MBridgeIds?)
    fun onLeaveApp(ids: MBridgeIds?)
    fun showFullScreen(ids: MBridgeIds?)
    fun closeFullScreen(ids: MBridgeIds?)
    fun onCloseBanner(ids: MBridgeIds?)
}

class MBBannerView(context: Context) : FrameLayout(context) {
    private var ids: MBridgeIds? = null
    private var listener: BannerAdListener? = null
    var creativeIdWithUnitId: String? = null
        private set

    fun init(size: BannerSize, placementId: String, unitId: String) {
        ids = MBridgeIds(placementId, unitId)
    }

    /**
     * Ignored here, so the banner never reloads; the Mintegral SDK refreshes it every given number
     * of seconds.
     */
    fun setRefreshTime(seconds: Int) {}

    fun setAllowShowCloseBtn(allow: Boolean) {}

    fun setBannerAdListener(listener: BannerAdListener?) {
        this.listener = listener
    }

    fun loadFromBid(token: String) = loadToken(token, {
        creativeIdWithUnitId = "${ids?.unitId}:${token.hashCode()}"
        visibility = VISIBLE
        listener?.onLoadSuccessed(ids)
    }) { listener?.onLoadFailed(ids, it) }

    fun release() {
        listener = null
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        listener?.onLogImpression(ids)
    }

    override fun performClick(): Boolean {
        listener?.onClick(ids)
        return super.performClick()
    }
}
