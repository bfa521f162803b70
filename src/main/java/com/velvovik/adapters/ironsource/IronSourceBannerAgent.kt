/*
 * Wraps an IronSource LevelPlay banner as a mediation banner agent that shares one banner slot,
 * held in currentBannerAgent, with the other agents of this class. requestAd first runs
 * checkCanLoad against the agent in that slot. It then takes over the slot, builds a
 * ContextAwareBannerLayout sized from the agent's size and starts IronSource.loadBanner. The
 * listener callbacks update adInfo and the loading flag. Only the first load of a request
 * registers the impression listener and reports success. releaseBanner and disposeAd detach the
 * view, unregister the listener and clear the ad metadata.
 */
package com.velvovik.adapters.ironsource

import android.view.View
import android.widget.FrameLayout

import com.velvovik.mediation.MediationBannerAgent
import com.ironsource.environment.ContextProvider
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.impressionData.ImpressionData
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.sdk.LevelPlayBannerListener
import com.unity3d.mediation.LevelPlayAdInfo

internal class IronSourceBannerAgent(id: String) : MediationBannerAgent(id),
    LevelPlayBannerListener, ImpressionInfoHolder, ImpressionDataListener {

    /**
     * Reset to null at the start of each request; onAdLoaded uses that null to tell the first load
     * of a request from later ones.
     */
    private var adInfo: AdInfo? = null
    private var levelPlayAdInfo: LevelPlayAdInfo? = null
    private var bannerView: ContextAwareBannerLayout? = null
    /**
     * True from requestAd until the load succeeds, fails or the banner is released; checkCanLoad
     * reads this flag on the slot's current agent.
     */
    private var loading: Boolean = false

    /**
     * Filled in by the bidding unit after a load; identifier and network fall back to defaults
     * while these are null.
     */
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

    fun getBannerView(): ContextAwareBannerLayout? {
        return bannerView
    }

    fun setBannerView(layout: ContextAwareBannerLayout?) {
        bannerView = layout
    }

    override val identifier: String
        get() = getInstanceId() ?: super.identifier

    override val network: String
        get() = getNetworkName() ?: "IronSource"

    /**
     * Returns true when the slot is empty or its agent has no view. A loading agent blocks with
     * "Instance already loading". An agent of another size whose view is attached and not
     * destroyed blocks with "Instance already used". Otherwise the old agent's banner is released,
     * and if its size differs it is also failed with "Instance changed size". When the slot holds
     * this agent, the sizes match, so only the loading check can block.
     */
    private fun checkCanLoad(): Boolean {
        val current = currentBannerAgent
            ?: return true

        val storedView = current.getBannerView()
        if (storedView != null) {
            val anotherLoading = current.loading
            val anotherInstanceSize = current.size != size
            val error = when {
                anotherLoading -> "Instance already loading"
                anotherInstanceSize -> {
                    if (!storedView.isDestroyed && storedView.parent != null) {
                        "Instance already used"
                    } else {
                        null
                    }
                }
                else -> null
            }
            if (error != null) {
                onAdFailedToLoad(error, 0, 5000)
                return false
            } else {
                // Runs while currentBannerAgent still points at current, so releaseBanner's
                // ownership check passes and the old banner is destroyed.
                current.releaseBanner()
                if (anotherInstanceSize) {
                    current.onAdFailedToLoad(
                        "Instance changed size",
                        0,
                        5000
                    )
                }
            }
        }
        return true
    }

    override fun requestAd() {
        // Clears the previous info so the coming onAdLoaded counts as a first load.
        setAdInfo(null)
        if (!checkCanLoad()) return

        loading = true
        // Claimed before the layout is built, so a later request from another agent sees this one
        // as loading.
        currentBannerAgent = this
        val activity = contextService.activityOrNull
        activity?.let {
            ContextProvider.getInstance().updateActivity(it)
        }

        val banner = ContextAwareBannerLayout(contextService.context, contextService)
        banner.setBannerSize(toBannerSize(this))
        banner.setLevelPlayBannerListener(this)
        // Adaptive sizes take their width and height from createAdaptiveLayout, the others from
        // createLayoutParams; only those two values are copied into FrameLayout params.
        val layoutParams = if (size.isAdaptive) {
            createAdaptiveLayout()
        } else {
            createLayoutParams()
        }
        banner.layoutParams = FrameLayout.LayoutParams(layoutParams.width, layoutParams.height)
        IronSource.loadBanner(banner)
        setBannerView(banner)
    }

    override fun getView(): View? {
        return getBannerView()
    }

    override fun onAdLoaded(adInfo: AdInfo) {
        // Later onAdLoaded calls for the same request only refresh adInfo and loading; they do not
        // register the listener again or report another load.
        val isFirstLoad = getAdInfo() == null
        loading = false
        setAdInfo(adInfo)
        if (isFirstLoad) {
            IronSource.addImpressionDataListener(this)
            onAdLoaded()
        }
    }

    override fun onAdLoadFailed(error: IronSourceError) {
        loading = false
        reportLoadError(error)
    }

    override fun onAdScreenPresented(adInfo: AdInfo) {
    }

    override fun onAdScreenDismissed(adInfo: AdInfo) {
    }

    override fun onAdClicked(adInfo: AdInfo) {
        onAdClicked()
    }

    override fun onAdLeftApplication(adInfo: AdInfo) {
    }

    override fun onImpressionSuccess(data: ImpressionData) {
        // Sets the view's flag before the impression is reported.
        getBannerView()?.flagToDisableAutoRefreshByISMediation = true
        reportImpression(data)
    }

    /**
     * Sets the field to null before destroying. destroyBanner runs only when the view is not
     * already destroyed and this agent still holds the slot. The slot itself is not cleared here.
     */
    private fun releaseBanner() {
        loading = false
        getBannerView()?.let { bannerView ->
            setBannerView(null)
            IronSource.removeImpressionDataListener(this)
            if (!bannerView.isDestroyed && currentBannerAgent == this) {
                IronSource.destroyBanner(bannerView)
            }
        }
    }

    /**
     * Base disposal runs first, then the banner is released and the metadata that drives
     * identifier and network is cleared.
     */
    override fun disposeAd() {
        super.disposeAd()
        releaseBanner()
        setAdInfo(null)
        setInstanceId(null)
        setNetworkName(null)
    }
}
