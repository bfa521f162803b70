/*
 * Loads one bid-based native ad through MBBidNativeHandler and renders it as a banner view via
 * MintegralNativeAdContent. onRequestMainThread builds and starts the handler. onAdLoaded reads
 * the creative id and posts bindNativeAd through CASHandler.main, which hands the SDK handler to
 * the new content and renders it. Ownership of the SDK handler moves from this agent to the
 * content, and disposeAd destroys whichever of the two still holds it. onDestroyMainThread picks
 * the cleanup by the type of the target.
 */
package com.velvovik.adapters.mintegral

import android.view.View
import com.velvovik.mediation.MediationBannerAgent
import com.velvovik.sdk.base.CASHandler
import com.mbridge.msdk.out.Campaign
import com.mbridge.msdk.out.Frame
import com.mbridge.msdk.out.MBBidNativeHandler
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.NativeListener
import com.mbridge.msdk.out.OnMBMediaViewListener

internal class MintegralNativeBannerAgent(
    private val ids: MBridgeIds
) : MediationBannerAgent(ids.unitId), NativeListener.NativeAdListener, OnMBMediaViewListener {

    init {
        setWaitForPayments(true)
    }

    private var nativeHandler: MBBidNativeHandler? = null
    private var nativeContent: MintegralNativeAdContent? = null

    private var view: View? = null

    override fun getView(): View? = view

    override fun disposeAd() {
        super.disposeAd()
        destroyMainThread(nativeContent)
        // A handler not yet handed to content (load pending or failed) is released here.
        destroyMainThread(nativeHandler)
        nativeContent = null
        nativeHandler = null
        view = null
    }

    override fun onDestroyMainThread(target: Any) {
        super.onDestroyMainThread(target)
        (target as? MintegralNativeAdContent)?.destroy()
        (target as? MBBidNativeHandler)?.run { bidRelease(); setAdListener(null) }
    }

    override fun onRequestMainThread() {
        val properties = MBBidNativeHandler.getNativeProperties(
            ids.placementId,
            ids.unitId
        )
        // Only one ad is requested, and bindNativeAd uses only the first campaign.
        properties["ad_num"] = 1
        properties["videoSupport"] = true
        val nativeHandler = MBBidNativeHandler(
            properties,
            context.applicationContext
        )
        nativeHandler.setAdListener(this)
        nativeHandler.bidLoad(ids.bidToken)
        // Stored so that onAdLoaded can read the creative id and bindNativeAd can pass the handler
        // on.
        this.nativeHandler = nativeHandler
    }

    override fun requestAd() {
        requestMainThread()
    }

    override fun onLoggingImpression(p0: Int) {
        onAdRevenuePaid()
    }

    override fun onAdLoadError(message: String?) {
        val error = MintegralErrorMapper.makeError(message)
        onAdFailedToLoad(error.second, error.first)
    }

    override fun onAdLoaded(campaigns: MutableList<Campaign?>?, p1: Int) {
        if (campaigns.isNullOrEmpty()) {
            onAdFailedToLoad(3)
            return
        }
        // Read while this agent still holds the handler; bindNativeAd clears that reference.
        creativeIdentifier = nativeHandler?.creativeIdWithUnitId

        // Bind UI only in UI thread.
        CASHandler.main(10) {
            bindNativeAd(campaigns)
        }
    }

    private fun bindNativeAd(list: MutableList<*>) {
        val nativeContent = MintegralNativeAdContent(
            ad = (list[0] as Campaign),
            nativeHandler = nativeHandler,
            mediaViewListener = this
        )
        // The content now holds the handler and releases it in its destroy, so the agent drops its
        // own reference and disposeAd does not release it a second time.
        nativeHandler = null
        view = nativeContent.loadAdToView(
            container = this,
            toSize = size
        )
        // The content is kept only when it produced a view.
        if (view != null) {
            this.nativeContent = nativeContent
        }
    }

    override fun onAdClick(p0: Campaign?) {
        onAdClicked()
    }

    override fun onAdFramesLoaded(p0: MutableList<Frame>?) {
        // Not used.
    }

    override fun onStartRedirection(p0: Campaign?, p1: String?) {
        // Not used.
    }

    override fun onFinishRedirection(p0: Campaign?, p1: String?) {
        // Not used.
    }

    override fun onRedirectionFailed(p0: Campaign?, p1: String?) {
        // Not used.
    }

    override fun onEnterFullscreen() {
        // Not used.
    }

    override fun onExitFullscreen() {
        // Not used.
    }

    override fun onVideoAdClicked(p0: Campaign?) {
        // Not used.
    }

    override fun onVideoStart() {
        // Not used.
    }
}
