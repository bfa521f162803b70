/*
 * Presents a native ad as a banner view. onRequestMainThread asks NativeAdLoader2 to load with
 * muted video and AdChoices in the top right corner. The loaded content arrives in
 * onNativeAdLoaded, which renders it into the view that getView returns. disposeAd destroys the
 * content through destroyMainThread and clears both references.
 */
package com.velvovik.adapters.admob

import android.view.View
import com.velvovik.mediation.MediationBannerAgent
import com.velvovik.sdk.nativead.NativeAdContent
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.nativead.NativeAdOptions

internal class AdManagerNativeBannerAgent(adUnit: String) : MediationBannerAgent(adUnit) {

    private var nativeContent: AdManagerNativeContent? = null

    private val loader = NativeAdLoader2(this)

    private var view: View? = null

    override fun getView(): View? = view

    init {
        setWaitForPayments(!AdRequestHelper.isWaitingAuction(this))
    }

    override fun disposeAd() {
        super.disposeAd()
        destroyMainThread(nativeContent)
        nativeContent = null
        view = null
    }

    override fun onDestroyMainThread(target: Any) {
        super.onDestroyMainThread(target)
        if (target is AdManagerNativeContent) target.destroy()
    }

    override fun onNativeAdLoaded(ad: NativeAdContent) {
        // The cast throws ClassCastException if the loader delivers any other content type.
        val content = ad as AdManagerNativeContent
        view = content.loadAdToView(this, size)
        // Content is kept only when rendering gave a view. On a null view the content is not
        // stored, and view becomes null.
        if (view != null) nativeContent = content
    }

    override fun onRequestMainThread() {
        loader.loadMainThread(
            placementId,
            AdRequestHelper.createRequest(this).build(),
            NativeAdOptions.Builder().setVideoOptions(
                VideoOptions.Builder()
                    .setStartMuted(true)
                    .build()
            )
                .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
                // 2 is the medium rectangle size id
                .setRequestMultipleImages(sizeId == 2)
                .build()
        )
    }

    override fun requestAd() {
        requestMainThread()
    }

}
