/*
 * Adapts a Google NativeAd to the mediation native content model. The init block copies the text,
 * icon, rating and store fields, then works out media from mediaContent, falling back to the first
 * image. createMediaContentView and createAdChoicesContentView build the SDK's own views.
 * trackView wraps the given CASNativeView in a NativeAdView, registers its asset views and binds
 * the ad. After destroy clears nativeAd, trackView throws and createMediaContentView falls back to
 * the base class.
 */
package com.velvovik.adapters.admob

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.velvovik.mediation.MediationNativeAdContent
import com.velvovik.sdk.nativead.CASNativeView
import com.google.android.gms.ads.nativead.AdChoicesView
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import kotlin.math.roundToInt

internal class AdManagerNativeContent(ad: NativeAd) : MediationNativeAdContent() {

    private var nativeAd: NativeAd? = ad

    init {
        headline = ad.headline
        body = ad.body
        callToAction = ad.callToAction
        icon = ad.icon?.drawable
        iconUri = ad.icon?.uri
        starRating = ad.starRating
        advertiser = ad.advertiser
        store = ad.store
        price = ad.price
        adLabel = "Ad"

        // Reset first so it stays false when there is neither media content nor an image.
        hasMediaContent = false
        val mediaContent = ad.mediaContent
        if (mediaContent != null) {
            mediaContentAspectRatio = mediaContent.aspectRatio
            hasVideoContent = mediaContent.hasVideoContent()
            hasMediaContent = true
            // In this branch only the drawable is taken, so mediaImageUri stays unset.
            mediaImage = mediaContent.mainImage
        } else {
            val image = ad.images.firstOrNull()
            if (image != null) {
                mediaImage = image.drawable
                mediaImageUri = image.uri
                hasMediaContent = true
            }
            // The ratio comes from the drawable's intrinsic size; for example, 1200 by 600 gives
            // 2.0.
            mediaImage?.let {
                mediaContentAspectRatio =
                    it.intrinsicWidth.toFloat() / it.intrinsicHeight.toFloat()
            }
        }

        // Reserves 120 only for video content, and 0 otherwise.
        mediaContentHeightRequired = if (hasVideoContent) {
            120
        } else {
            0
        }
    }

    override fun createAdChoicesContentView(context: Context): View {
        // 20dp square
        val sizePx = (context.resources.displayMetrics.density * 20f).roundToInt()
        return AdChoicesView(context).apply {
            layoutParams = FrameLayout.LayoutParams(sizePx, sizePx)
        }
    }

    override fun createMediaContentView(context: Context): View? {
        // Falls back to the base view when the ad is destroyed or has no media content.
        val mediaContent = nativeAd?.mediaContent ?: return super.createMediaContentView(context)
        return MediaView(context).apply {
            setMediaContent(mediaContent)
        }
    }

    override fun destroy() {
        nativeAd?.destroy()
        nativeAd = null
    }

    override fun trackView(view: CASNativeView) {
        // Throws once destroy has cleared the ad.
        val ad = nativeAd ?: throw UnsupportedOperationException()

        // The wrapper uses the CASNativeView's context and is passed to insertContainer along with
        // that view.
        val adView = NativeAdView(view.context).also { insertContainer(it, view) }

        // Only asset views that exist are registered, and the others stay unset on the
        // NativeAdView.
        if (view.headlineView != null) adView.headlineView = view.headlineView
        if (view.bodyView != null) adView.bodyView = view.bodyView
        if (view.callToActionView != null) adView.callToActionView = view.callToActionView
        if (view.iconView != null) adView.iconView = view.iconView
        if (view.advertiserView != null) adView.advertiserView = view.advertiserView
        if (view.storeView != null) adView.storeView = view.storeView
        if (view.priceView != null) adView.priceView = view.priceView
        if (view.starRatingView != null) adView.starRatingView = view.starRatingView

        (view.adChoicesView?.getChildAt(0) as? AdChoicesView)?.let {
            // Registered only when the container's first child is an AdChoicesView, such as the
            // one createAdChoicesContentView builds.
            adView.adChoicesView = it
        }

        view.mediaView?.let {
            // An empty container, or a first child that is neither a MediaView nor an ImageView,
            // leaves both media slots unset.
            when (val child = it.getChildAt(0) ?: return@let) {
                is MediaView -> adView.mediaView = child
                is ImageView -> adView.imageView = child
            }
        }

        // Bound last, after every asset view has been registered.
        adView.nativeAd = ad
    }

}
