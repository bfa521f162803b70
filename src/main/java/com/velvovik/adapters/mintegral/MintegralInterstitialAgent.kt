/*
 * Loads and shows a bid-based interstitial through MBBidNewInterstitialHandler and turns its
 * listener callbacks into mediation base-class events. onRequestMainThread creates the handler,
 * registers this agent as listener and starts the bid load. The handler is kept so that showAd and
 * isAdCached can use it. disposeAd detaches the listener and drops the handler, after which
 * isAdCached is false and showAd reports not ready.
 */
package com.velvovik.adapters.mintegral

import android.app.Activity
import com.velvovik.mediation.MediationAgent
import com.mbridge.msdk.newinterstitial.out.MBBidNewInterstitialHandler
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo

internal class MintegralInterstitialAgent(
    private val ids: MBridgeIds
) : MediationAgent(ids.unitId), NewInterstitialListener {

    private var interstitialHandler: MBBidNewInterstitialHandler? = null

    override fun isAdCached(): Boolean = super.isAdCached() && interstitialHandler != null

    override fun disposeAd() {
        super.disposeAd()
        // Detaching the listener keeps late SDK callbacks from reaching this disposed agent.
        interstitialHandler?.setInterstitialVideoListener(null)
        interstitialHandler = null
    }

    override fun onAdClicked(p0: MBridgeIds?) {
        onAdClicked()
    }

    override fun onAdShow(p0: MBridgeIds?) {
        onAdShown()
    }

    override fun onShowFail(p0: MBridgeIds?, message: String?) {
        onAdFailedToShow(Exception(message))
    }

    override fun onResourceLoadFail(p0: MBridgeIds?, message: String?) {
        // makeError yields a pair of the error code and the message.
        val error = MintegralErrorMapper.makeError(message)
        onAdFailedToLoad(error.second, error.first)
    }

    override fun onResourceLoadSuccess(p0: MBridgeIds?) {
        creativeIdentifier = interstitialHandler?.creativeIdWithUnitId
        onAdLoaded()
    }

    override fun onAdCloseWithNIReward(p0: MBridgeIds?, reward: RewardInfo?) {
        // Not used.
    }

    override fun onAdClose(p0: MBridgeIds?, reward: RewardInfo?) {
        onAdClosed()
    }

    override fun onVideoComplete(p0: MBridgeIds?) {
        // Not used.
    }

    override fun onEndcardShow(p0: MBridgeIds?) {
        // Not used.
    }

    override fun onLoadCampaignSuccess(p0: MBridgeIds?) {
        // Not used.
    }

    override fun showAd(activity: Activity) {
        val interstitial = interstitialHandler
        // A missing handler or a bid that is not ready yet is reported as not ready instead of as
        // a show failure.
        if (interstitial == null || !interstitial.isBidReady) {
            onAdNotReadyToShow()
            return
        }
        try {
            interstitial.showFromBid()
        } catch (e: Throwable) {
            // An exception whose message is exactly "network exception" counts as not ready; any
            // other throwable is a show failure.
            if (e.message == "network exception")
                onAdNotReadyToShow()
            else
                onAdFailedToShow(e)
        }
    }

    override fun onRequestMainThread() {
        val interstitial = MBBidNewInterstitialHandler(
            context,
            ids.placementId,
            ids.unitId
        )
        interstitial.setInterstitialVideoListener(this)
        // Muting is applied before loadFromBid, and only when the ad settings ask for muted
        // sounds.
        if (adSettings.mutedAdSounds) interstitial.playVideoMute(1)
        interstitial.loadFromBid(ids.bidToken)
        interstitialHandler = interstitial
    }

    override fun requestAd() {
        requestMainThread()
    }
}
