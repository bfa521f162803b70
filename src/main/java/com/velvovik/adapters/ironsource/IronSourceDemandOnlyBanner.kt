/*
 * A single object that acts as the IronSource demand-only banner adapter and as the SDK listener
 * for every demand-only banner. Each SDK callback carries a placement id and is passed to the
 * base's matching onLoaded, onShown, onClicked or onLoadFailed method. An agent loads only after
 * register accepts it. Its SDK banner is destroyed only when unregister succeeds, on disposal or
 * after an impression completes.
 */
package com.velvovik.adapters.ironsource

import android.view.View

import com.velvovik.mediation.MediationAgent
import com.velvovik.mediation.MediationBannerAgent
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerLayout
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerListener
import com.ironsource.mediationsdk.logger.IronSourceError

internal object IronSourceDemandOnlyBanner : IronSourceAdapterBase(),
    ISDemandOnlyBannerListener {

    override fun createAgent(id: String): MediationAgent {
        return IronSourceDemandOnlyBanner.DemandOnlyBannerAgent(id)
    }

    override fun onBannerAdLoaded(placementId: String?) {
        onLoaded(placementId)
    }

    override fun onBannerAdShown(placementId: String?) {
        onShown(placementId)
    }

    override fun onBannerAdClicked(placementId: String?) {
        onClicked(placementId)
    }

    override fun onBannerAdLoadFailed(placementId: String?, error: IronSourceError) {
        onLoadFailed(placementId, error)
    }

    /**
     * Leaving the application is not passed on to the base.
     */
    override fun onBannerAdLeftApplication(placementId: String?) {
        // empty
    }

    /**
     * Holds the SDK layout, which is also the view returned to the mediation layer.
     */
    private class DemandOnlyBannerAgent(id: String) : MediationBannerAgent(id) {
        private var layout: ISDemandOnlyBannerLayout? = null

        init {
            setWaitForPayments(true)
        }

        fun setLayout(layout: ISDemandOnlyBannerLayout?) {
            this.layout = layout
        }

        fun getLayout(): ISDemandOnlyBannerLayout? {
            return layout
        }

        /**
         * Destroys through the SDK only when unregister returns true and the layout still has a
         * banner view that is not destroyed. The layout reference itself stays set.
         */
        private fun destroyBanner() {
            getLayout()?.let {
                if (IronSourceDemandOnlyBanner.unregister(this)) {
                    if (it.bannerView != null && !it.isDestroyed) {
                        IronSource.destroyISDemandOnlyBanner(placementId)
                    }
                }
            }
        }

        override fun disposeAd() {
            super.disposeAd()
            destroyBanner()
            setLayout(null)
        }

        override fun getView(): View? {
            return getLayout()
        }

        /**
         * The banner is destroyed first, then a load failure "Impression done" is reported with
         * codes 1001 and 0.
         */
        override fun impressionComplete() {
            destroyBanner()
            onAdFailedToLoad("Impression done", 1001, 0)
        }

        override fun requestAd() {
            // When register returns false, the request returns without creating or loading a
            // banner.
            if (IronSourceDemandOnlyBanner.register(this)) {
                val activity = findActivity()
                val size = toBannerSize(this)
                val bannerLayout = IronSource.createBannerForDemandOnly(activity, size)
                bannerLayout.layoutParams = createLayoutParams()
                // The shared object is the listener, so every placement's callbacks pass through
                // it.
                bannerLayout.setBannerDemandOnlyListener(IronSourceDemandOnlyBanner)
                IronSource.loadISDemandOnlyBanner(activity, bannerLayout, placementId)
                // The layout is stored after the load call; getView returns null until then.
                setLayout(bannerLayout)
            }
        }
    }
}
