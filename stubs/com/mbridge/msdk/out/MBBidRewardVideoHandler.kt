// Stand-in for the Mintegral SDK's rewarded video: loads from a bid token, is ready until shown; a
// show answers shown, a click, then closed with a complete view.
package com.mbridge.msdk.out

import android.content.Context

interface RewardVideoListener {
    fun onLoadSuccess(ids: MBridgeIds?)
    fun onVideoLoadSuccess(ids: MBridgeIds?)
    fun onVideoLoadFail(ids: MBridgeIds?, message: String?)
    fun onAdShow(ids: MBridgeIds?)
    fun onAdClose(ids: MBridgeIds?, info: RewardInfo)
    fun onShowFail(ids: MBridgeIds?, message: String?)
    fun onVideoAdClicked(ids: MBridgeIds?)
    fun onVideoComplete(ids: MBridgeIds?)
    fun onEndcardShow(ids: MBridgeIds?)
}

class MBBidRewardVideoHandler(context: Context, placementId: String, unitId: String) {
    private val ids = MBridgeIds(placementId, unitId)
    private var listener: RewardVideoListener? = null
    var isBidReady = false
        private set
    var creativeIdWithUnitId: String? = null
        private set

    fun setRewardVideoListener(listener: RewardVideoListener?) {
        this.listener = listener
    }

    /**
     * Ignored here; the Mintegral SDK plays the video muted or with sound as asked.
     */
    fun playVideoMute(mute: Int) {}

    fun loadFromBid(token: String) = loadToken(token, {
        creativeIdWithUnitId = "${ids.unitId}:${token.hashCode()}"
        isBidReady = true
        listener?.onVideoLoadSuccess(ids)
    }) { listener?.onVideoLoadFail(ids, it) }

    fun showFromBid() {
        isBidReady = false
        onMain {
            listener?.onAdShow(ids)
            listener?.onVideoAdClicked(ids)
            listener?.onAdClose(ids, RewardInfo(true))
        }
    }
}
