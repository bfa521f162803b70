/*
 * Starts Unity Ads with this adapter as the init listener, and forwards the SDK's later result to
 * the host's onInitialized. Agents are built from the settings' placement id alone.
 */
package com.velvovik.adapters.unity

import com.cleversolutions.ads.AdSize
import com.unity3d.ads.IUnityAdsInitializationListener
import com.unity3d.ads.UnityAds
import com.velvovik.mediation.MediationAdapter
import com.velvovik.mediation.MediationAgent
import com.velvovik.mediation.MediationBannerAgent
import com.velvovik.mediation.MediationInfo

/**
 * The start: initialises Unity Ads with the app id as game id, and creates the banner agent and
 * the one fullscreen agent for interstitial and rewarded, for the settings' "id" placement.
 */
class UnityAdapter : MediationAdapter("Unity"), IUnityAdsInitializationListener {

    override fun initMain() {
        // The result arrives asynchronously in onInitializationComplete or onInitializationFailed
        // below.
        UnityAds.initialize(contextService.context, appID, this)
    }

    override fun onInitializationComplete() = onInitialized()

    /**
     * The failure passes the SDK's message to onInitialized, whereas the success path passes none.
     */
    override fun onInitializationFailed(message: String) = onInitialized(message)

    /**
     * The requested size is not handed to the banner agent; only the placement id is.
     */
    override fun initBanner(info: MediationInfo, size: AdSize): MediationBannerAgent =
        UnityBannerAgent(info.readSettings().getString("id"))

    override fun initInterstitial(info: MediationInfo): MediationAgent =
        UnityInterstitialAgent(info.readSettings().getString("id"))

    /**
     * Rewarded requests get exactly the interstitial agent built from the same placement id.
     */
    override fun initRewarded(info: MediationInfo): MediationAgent = initInterstitial(info)
}
