/*
 * Loads and holds a Unity Ads banner view for a mediation banner slot. requestAd moves the work to
 * the main thread, where a BannerView is created on the found activity, sized from sizeId, and
 * loaded with a fresh object id. The listener callbacks forward load, click and shown events to
 * the base agent. Load failure and disposeAd both destroy the view through destroyMainThread and
 * clear the field.
 */
package com.velvovik.adapters.unity

import android.view.View
import androidx.annotation.MainThread
import com.velvovik.mediation.MediationBannerAgent
import com.unity3d.ads.UnityAdsLoadOptions
import com.unity3d.services.banners.BannerErrorCode
import com.unity3d.services.banners.BannerErrorInfo
import com.unity3d.services.banners.BannerView
import com.unity3d.services.banners.UnityBannerSize
import java.util.UUID

internal class UnityBannerAgent(placement: String) : MediationBannerAgent(placement),
    BannerView.IListener {

    init {
        setWaitForPayments(true)
    }

    var bannerView: BannerView? = null

    override fun requestAd() {
        requestMainThread()
    }

    @MainThread
    override fun onRequestMainThread() {
        // sizeId 2 gives 300×250, 1 gives the leaderboard size, and any other value gives the
        // standard size.
        val bannerSize = when(sizeId) {
            2 -> {
                UnityBannerSize(300, 250)
            }
            1 -> UnityBannerSize.getLeaderboard()
            else -> UnityBannerSize.getStandard()
        }
        val banner = BannerView(findActivity(), placementId, bannerSize)
        bannerView = banner
        banner.listener = this
        // The random id serves as both the load's object id and creativeIdentifier, so each load
        // gets a distinct value.
        val id = UUID.randomUUID().toString()
        creativeIdentifier = id
        val options = UnityAdsLoadOptions()
        options.setObjectId(id)
        banner.load(options)
    }

    override fun getView(): View? {
        return bannerView
    }

    /**
     * No event is forwarded when the user leaves the app.
     */
    override fun onBannerLeftApplication(bannerAdView: BannerView) {
    }

    override fun onBannerClick(bannerAdView: BannerView) {
        onAdClicked()
    }

    override fun onBannerFailedToLoad(bannerAdView: BannerView, errorInfo: BannerErrorInfo?) {
        // The view is destroyed and cleared before the failure is reported, so getView returns
        // null afterwards.
        destroyMainThread(bannerView)
        bannerView = null
        if (errorInfo == null) {
            // A null errorInfo and error codes other than NO_FILL are reported with code 0;
            // NO_FILL is reported as code 3 with no message.
            onAdFailedToLoad("Unknown error", 0)
        } else if (errorInfo.errorCode == BannerErrorCode.NO_FILL) {
            onAdFailedToLoad(3)
        } else {
            onAdFailedToLoad(errorInfo.errorMessage, 0)
        }
    }

    override fun onBannerLoaded(bannerAdView: BannerView) {
        onAdLoaded()
    }

    override fun onBannerShown(bannerAdView: BannerView) {
        // Each shown callback reports paid revenue; this class has no separate shown call.
        onAdRevenuePaid()
    }

    override fun disposeAd() {
        super.disposeAd()
        destroyMainThread(bannerView)
        bannerView = null
    }

    override fun onDestroyMainThread(target: Any) {
        super.onDestroyMainThread(target)
        // Only BannerView targets get destroy(); any other target is handled by the base class
        // alone.
        if (target is BannerView) {
            target.destroy()
        }
    }
}
