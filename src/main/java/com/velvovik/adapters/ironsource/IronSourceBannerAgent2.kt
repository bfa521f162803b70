/*
 * Banner agent built on the LevelPlay banner view: requestAd creates a fresh view each time, sizes
 * it from the agent's size and loads it with auto refresh paused. The agent is the view's listener
 * and, once an ad has loaded, an IronSource impression listener, so revenue and the serving
 * network and instance reach it through reportImpression. levelPlayAdInfo doubles as the
 * loaded-state marker: it is cleared on request and dispose, and only its first setting per
 * request reports a load. disposeAd drops the view, destroys it on the main thread and resets all
 * per-ad state.
 */
package com.velvovik.adapters.ironsource

import android.view.View

import com.velvovik.mediation.MediationBannerAgent
import com.velvovik.sdk.base.CASHandler
import com.ironsource.environment.ContextProvider
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.impressionData.ImpressionData
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener
import com.ironsource.mediationsdk.logger.IronSourceError
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.LevelPlayAdSize
import com.unity3d.mediation.banner.LevelPlayBannerAdView
import com.unity3d.mediation.banner.LevelPlayBannerAdViewListener

internal class IronSourceBannerAgent2(unitId: String) : MediationBannerAgent(unitId),
    MaxAdapterHelper, ImpressionDataListener, LevelPlayBannerAdViewListener {

    init {
        setWaitForPayments(true)
    }

    private var bannerView: LevelPlayBannerAdView? = null

    private var adInfo: AdInfo? = null
    override fun getAdInfo(): AdInfo? = adInfo

    private var levelPlayAdInfo: LevelPlayAdInfo? = null
    override fun getLevelPlayAdInfo(): LevelPlayAdInfo? = levelPlayAdInfo

    private var networkName: String? = null
    override fun setNetwork(name: String?) {
        networkName = name
    }

    /**
     * Falls back to the base identifier until an impression supplies an instance id.
     */
    override val identifier: String
        get() = instanceId ?: super.identifier

    /**
     * Defaults to "IronSource" until an impression names a network.
     */
    override val network: String
        get() = networkName ?: "IronSource"

    private var instanceId: String? = null
    override fun setInstanceId(id: String?) {
        instanceId = id
    }

    fun setBannerView(view: LevelPlayBannerAdView?) {
        bannerView = view
    }

    fun setLevelPlayAdInfo(adInfo: LevelPlayAdInfo?) {
        levelPlayAdInfo = adInfo
    }

    fun getInstanceId() = instanceId

    fun getNetworkName() = networkName

    override fun requestAd() {
        // Clearing the info first makes the next onAdLoaded count as the first load of this
        // request.
        setLevelPlayAdInfo(null)

        val activity = contextService.activityOrNull
        if (activity != null) {
            ContextProvider.getInstance().updateActivity(activity)
        }

        val context = contextService.context

        val adSize = if (size.isAdaptive) {
            // Adaptive size uses only the width; the !! throws if the SDK returns no size.
            LevelPlayAdSize.createAdaptiveAdSize(context, size.width)!!
        } else when (sizeId){
            1 -> LevelPlayAdSize.LARGE
            2 -> LevelPlayAdSize.MEDIUM_RECTANGLE
            else -> LevelPlayAdSize.BANNER
        }

        val bannerView = LevelPlayBannerAdView(context, placementId).apply {
            setAdSize(adSize)
            setBannerListener(this@IronSourceBannerAgent2)
        }
        setBannerView(bannerView)
        bannerView.loadAd()
        // Pausing right after loadAd keeps the view from refreshing on its own.
        bannerView.pauseAutoRefresh()
    }

    override fun getView(): View? = bannerView

    override fun onAdClicked(levelPlayAdInfo: LevelPlayAdInfo) {
        onAdClicked()
    }

    override fun onAdLoadFailed(error: LevelPlayAdError) {
        // Rewraps the LevelPlay code and message as an IronSourceError so the shared code mapping
        // in reportLoadError applies.
        reportLoadError(IronSourceError(error.errorCode, error.errorMessage))
    }

    override fun onAdLoaded(levelPlayAdInfo: LevelPlayAdInfo) {
        // A later load on the same view only updates the info; the impression listener is added
        // and the load reported just once per request.
        val firstLoad = getLevelPlayAdInfo() == null
        setLevelPlayAdInfo(levelPlayAdInfo)
        if (firstLoad) {
            IronSource.addImpressionDataListener(this)
            onAdLoaded()
        }
    }

    override fun onImpressionSuccess(impression: ImpressionData) {
        reportImpression(impression)
    }

    override fun disposeAd() {
        super.disposeAd()
        bannerView?.let {
            // The field is cleared before destruction is posted, so getView returns null at once.
            // The listener is removed only when a view existed.
            bannerView = null
            CASHandler.main { destroyBannerView(it) }
            IronSource.removeImpressionDataListener(this)
        }
        // Resetting instance and network makes identifier and network fall back to their defaults.
        setLevelPlayAdInfo(null)
        setInstanceId(null)
        setNetwork(null)
    }

    private fun destroyBannerView(bannerView: LevelPlayBannerAdView) {
        bannerView.destroy()
    }
}
