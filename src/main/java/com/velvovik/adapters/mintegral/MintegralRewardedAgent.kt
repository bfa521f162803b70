/*
 * Loads and shows a bid-based rewarded video through MBBidRewardVideoHandler and maps its listener
 * callbacks onto mediation base-class events. onRequestMainThread creates the handler and starts
 * the bid load. showAd plays the video once the bid is ready, and disposeAd detaches the listener
 * and drops the handler. Whether the reward was earned is decided from the RewardInfo given at
 * close.
 */
package com.velvovik.adapters.mintegral

import android.app.Activity
import com.velvovik.mediation.MediationAgent
import com.mbridge.msdk.out.MBBidRewardVideoHandler
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo
import com.mbridge.msdk.out.RewardVideoListener

internal class MintegralRewardedAgent(
    private val ids: MBridgeIds
) : MediationAgent(ids.unitId), RewardVideoListener {

    init {
        showWithoutNetwork = false
    }

    private var rewardVideoHandler: MBBidRewardVideoHandler? = null

    override fun isAdCached(): Boolean = super.isAdCached() && rewardVideoHandler != null

    override fun disposeAd() {
        super.disposeAd()
        rewardVideoHandler?.setRewardVideoListener(null)
        rewardVideoHandler = null
    }

    override fun onAdClose(ids: MBridgeIds?, reward: RewardInfo) {
        // Completion is reported before closing, and only when the reward info marks the view as
        // complete; a skipped video only closes.
        if (reward.isCompleteView)
            onAdCompleted()
        onAdClosed()
    }

    override fun onAdShow(p0: MBridgeIds?) {
        onAdShown()
    }

    override fun onVideoAdClicked(p0: MBridgeIds?) {
        onAdClicked()
    }

    override fun onVideoLoadFail(p0: MBridgeIds?, message: String?) {
        val error = MintegralErrorMapper.makeError(message)
        onAdFailedToLoad(error.second, error.first)
    }

    override fun onVideoLoadSuccess(p0: MBridgeIds?) {
        creativeIdentifier = rewardVideoHandler?.creativeIdWithUnitId
        onAdLoaded()
    }

    override fun onShowFail(p0: MBridgeIds?, message: String?) {
        onAdFailedToShow(Exception(message))
    }

    override fun showAd(activity: Activity) {
        val rewardVideo = rewardVideoHandler
        // Without a handler or a ready bid, the ad is reported as not ready rather than as failed.
        if (rewardVideo == null || !rewardVideo.isBidReady) {
            onAdNotReadyToShow()
            return
        }
        try {
            rewardVideo.showFromBid()
        } catch (e: Throwable) {
            // The exact message "network exception" maps to not ready; other throwables are show
            // failures.
            if (e.message == "network exception")
                onAdNotReadyToShow()
            else
                onAdFailedToShow(e)
        }
    }

    override fun onEndcardShow(p0: MBridgeIds?) {
        // Not used.
    }

    override fun onLoadSuccess(p0: MBridgeIds?) {
        // Not used.
    }

    override fun onVideoComplete(p0: MBridgeIds?) {
        // Not used. Use onAdClose(reward) for track Rewarded User.
    }

    override fun onRequestMainThread() {
        val rewardVideo = MBBidRewardVideoHandler(
            context,
            ids.placementId,
            ids.unitId
        )
        rewardVideo.setRewardVideoListener(this)
        if (adSettings.mutedAdSounds) rewardVideo.playVideoMute(1)
        rewardVideo.loadFromBid(ids.bidToken)
        // Assigned after loadFromBid; isAdCached stays false until the handler is stored and the
        // base class reports a cached ad.
        rewardVideoHandler = rewardVideo
    }

    override fun requestAd() {
        requestMainThread()
    }
}
