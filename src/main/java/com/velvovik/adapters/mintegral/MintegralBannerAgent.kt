/*
 * Loads a bid-based banner through the SDK's MBBannerView and reports its lifecycle to the
 * mediation base class. requestAd leads to onRequestMainThread, which builds, sizes and starts
 * loading the view. The SDK then calls back through the BannerAdListener methods, which map onto
 * base-class events. The full-screen callbacks pause and resume the refresh timer, and disposeAd
 * releases the view through onDestroyMainThread.
 */
package com.velvovik.adapters.mintegral

import android.view.View
import android.view.ViewGroup
import com.velvovik.mediation.MediationBannerAgent
import com.mbridge.msdk.out.BannerAdListener
import com.mbridge.msdk.out.BannerSize
import com.mbridge.msdk.out.MBBannerView
import com.mbridge.msdk.out.MBridgeIds

internal class MintegralBannerAgent(
    private val ids: MBridgeIds,
    private val bannerSize: BannerSize
) : MediationBannerAgent(ids.unitId), BannerAdListener {

    init {
        setWaitForPayments(true)
    }

    var bannerView: MBBannerView? = null

    override fun getView(): View? = bannerView

    override fun disposeAd() {
        super.disposeAd()
        // The actual release happens in onDestroyMainThread below; the reference is cleared
        // afterwards so getView returns null.
        destroyMainThread(bannerView)
        bannerView = null
    }

    override fun onDestroyMainThread(target: Any) {
        super.onDestroyMainThread(target)
        (target as? MBBannerView)?.release()
    }

    override fun closeFullScreen(p0: MBridgeIds?) {
        setRefreshTimerPause(false)
    }

    override fun showFullScreen(p0: MBridgeIds?) {
        setRefreshTimerPause(true)
    }

    override fun onClick(p0: MBridgeIds?) {
        onAdClicked()
    }

    override fun onCloseBanner(p0: MBridgeIds?) {
        // Not supported.
    }

    override fun onLeaveApp(p0: MBridgeIds?) {
        // Not supported.
    }

    override fun onLoadFailed(p0: MBridgeIds?, message: String?) {
        val error = MintegralErrorMapper.makeError(message)
        onAdFailedToLoad(error.second, error.first)
    }

    override fun onLoadSuccessed(p0: MBridgeIds?) {
        creativeIdentifier = bannerView?.creativeIdWithUnitId
        onAdLoaded()
    }

    override fun onLogImpression(p0: MBridgeIds?) {
        onAdRevenuePaid()
    }

    override fun onRequestMainThread() {
        val view = MBBannerView(context)
        view.visibility = View.GONE
        view.init(bannerSize, ids.placementId, ids.unitId)
        view.setRefreshTime(0)
        view.setAllowShowCloseBtn(false)
        view.setBannerAdListener(this)
        val density = context.resources.displayMetrics.density
        // Banner size is in dp and is converted to pixels with truncation; for example 320x50 at
        // density 2.625 gives 840x131.
        view.layoutParams = ViewGroup.LayoutParams(
            (bannerSize.width * density).toInt(),
            (bannerSize.height * density).toInt()
        )
        // Stored before loadFromBid so that onLoadSuccessed can read the creative id from it.
        bannerView = view
        view.loadFromBid(ids.bidToken)
    }

    override fun requestAd() {
        requestMainThread()
    }
}
