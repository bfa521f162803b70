// Stand-in for the Mintegral SDK's interstitial: loads from a bid token, is ready until shown; a show
// answers shown, a click, then closed.
package com.mbridge.msdk.newinterstitial.out

import android.content.Context
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo
import com.mbridge.msdk.out.loadToken
import com.mbridge.msdk.out.onMain

interface NewInterstitialListener {
    fun onLoadCampaignSuccess(ids: MBridgeIds?)
    fun onResourceLoadSuccess(ids: MBridgeIds?)
    fun onResourceLoadFail(ids: MBridgeIds?, message: String?)
    fun onAdShow(ids: MBridgeIds?)
    fun onAdClose(ids: MBridgeIds?, info: RewardInfo?)
    fun onShowFail(ids: MBridgeIds?, message: String?)
    fun onAdClicked(ids: MBridgeIds?)
    fun onVideoComplete(ids: MBridgeIds?)
    fun onAdCloseWithNIReward(ids: MBridgeIds?, info: RewardInfo?)
    fun onEndcardShow(ids: MBridgeIds?)
}

class MBBidNewInterstitialHandler(context: Context, placementId: String, unitId: String) {
    private val ids = MBridgeIds(placementId, unitId)
    private var listener: NewInterstitialListener? = null
    var isBidReady = false
        private set
    var creativeIdWithUnitId: String? = null
        private set

    fun setInterstitialVideoListener(listener: NewInterstitialListener?) {
        this.listener = listener
    }

    /**
     * Ignored here, so the mute setting has no effect; the Mintegral SDK plays the ad muted or
     * with sound as asked.
     */
    fun playVideoMute(mute: Int) {}

    fun loadFromBid(token: String) = loadToken(token, {
        creativeIdWithUnitId = "${ids.unitId}:${token.hashCode()}"
        isBidReady = true
        listener?.onResourceLoadSuccess(ids)
    }) { listener?.onResourceLoadFail(ids, it) }

    fun showFromBid() {
        isBidReady = false
        onMain {
            listener?.onAdShow(ids)
            listener?.onAdClicked(ids)
            listener?.onAdClose(ids, RewardInfo(true))
        }
    }
}
