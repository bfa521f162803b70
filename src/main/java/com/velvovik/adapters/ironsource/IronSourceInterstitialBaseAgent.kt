/*
 * Shared base for full-screen IronSource agents. It implements both the LevelPlay interstitial
 * listener and the manual rewarded listener, so either API reports through the same handlers.
 * adInfo is stored when an ad is ready and replaced when it opens. The network name and instance
 * id are set by the bidding unit and drive the network and identifier getters. Subclasses add the
 * impression listener before showing, and it is removed here on close or show failure. Impressions
 * are reported, and a reward becomes onAdCompleted.
 */
package com.velvovik.adapters.ironsource

import com.velvovik.mediation.MediationAgent
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.impressionData.ImpressionData
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.model.Placement
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoManualListener
import com.unity3d.mediation.LevelPlayAdInfo

internal abstract class IronSourceInterstitialBaseAgent(id: String) : MediationAgent(id),
    LevelPlayRewardedVideoManualListener, LevelPlayInterstitialListener, ImpressionInfoHolder,
    ImpressionDataListener {

    private var adInfo: AdInfo? = null
    private var levelPlayAdInfo: LevelPlayAdInfo? = null

    private var networkName: String? = null
    private var instanceId: String? = null

    init {
        setWaitForPayments(true)
    }

    override fun getLevelPlayAdInfo(): LevelPlayAdInfo? {
        return levelPlayAdInfo
    }

    override fun getAdInfo(): AdInfo? {
        return adInfo
    }

    override fun setInstanceId(instanceId: String?) {
        this.instanceId = instanceId
    }

    override fun setNetworkName(networkName: String?) {
        this.networkName = networkName
    }

    fun setAdInfo(adInfo: AdInfo?) {
        this.adInfo = adInfo
    }

    fun getInstanceId(): String? {
        return instanceId
    }

    fun getNetworkName(): String? {
        return networkName
    }

    /**
     * Falls back to the base identifier until the bidding unit sets an instance id.
     */
    override val identifier: String
        get() = getInstanceId() ?: super.identifier

    override val network: String
        get() = getNetworkName() ?: "IronSource"

    override fun disposeAd() {
        super.disposeAd()
        setAdInfo(null)
        setInstanceId(null)
        setNetworkName(null)
    }

    override fun onAdReady(adInfo: AdInfo) {
        // Stored before onAdLoaded so anything that call triggers can read the new info through
        // getAdInfo.
        setAdInfo(adInfo)
        onAdLoaded()
    }

    override fun onAdLoadFailed(error: IronSourceError) {
        reportLoadError(error)
    }

    override fun onAdOpened(adInfo: AdInfo) {
        // The info delivered with the open replaces the info from the load.
        setAdInfo(adInfo)
        onAdShown()
    }

    override fun onAdClosed(adInfo: AdInfo) {
        // Removed before the close is reported, pairing with the listener a subclass adds before
        // showing.
        IronSource.removeImpressionDataListener(this)
        onAdClosed()
    }

    override fun onAdShowSucceeded(adInfo: AdInfo) {
    }

    override fun onAdShowFailed(error: IronSourceError?, adInfo: AdInfo) {
        IronSource.removeImpressionDataListener(this)
        // The error may be null; the exception message is then null as well.
        onAdFailedToShow(Exception(error?.errorMessage))
    }

    override fun onAdClicked(adInfo: AdInfo) {
        onAdClicked()
    }

    /**
     * Click callback of the rewarded listener; it is handled the same as an interstitial click.
     */
    override fun onAdClicked(placement: Placement, adInfo: AdInfo) {
        onAdClicked()
    }

    /**
     * A granted reward is reported as completion.
     */
    override fun onAdRewarded(placement: Placement, adInfo: AdInfo) {
        onAdCompleted()
    }

    override fun onImpressionSuccess(data: ImpressionData) {
        reportImpression(data)
    }
}
