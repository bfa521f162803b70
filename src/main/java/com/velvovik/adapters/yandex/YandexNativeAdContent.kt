/*
 * Adapts a loaded Yandex NativeAd to the mediation native content model and binds it to a
 * CASNativeView. The init block copies the ad assets into the base fields and derives the media
 * size data. The create methods supply the Yandex MediaView and the feedback ImageView, and
 * trackView later picks these up as the first children of the media and AdChoices slots. trackView
 * wraps the CAS view in a NativeAdView and binds each slot through a NativeAdViewBinder. After
 * destroy releases the ad, trackView throws and no AdChoices view is made.
 */
package com.velvovik.adapters.yandex

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.velvovik.mediation.MediationNativeAdContent
import com.velvovik.sdk.nativead.CASNativeView
import com.yandex.mobile.ads.nativeads.MediaView
import com.yandex.mobile.ads.nativeads.NativeAd
import com.yandex.mobile.ads.nativeads.NativeAdView
import com.yandex.mobile.ads.nativeads.NativeAdViewBinder
import kotlin.math.roundToInt

internal class YandexNativeAdContent(
    ad: NativeAd,
    context: Context
) : MediationNativeAdContent() {

    private var nativeAd: NativeAd? = ad

    init {
        val assets = ad.adAssets
        headline = assets.title
        advertiser = assets.sponsored
        store = assets.domain
        adLabel = assets.age
        callToAction = assets.callToAction
        price = assets.price
        // A warning, when present, replaces the body text
        body = assets.warning ?: assets.body
        assets.icon?.let {
            icon = BitmapDrawable(context.resources, it.bitmap)
        }
        assets.image?.let {
            mediaImage = BitmapDrawable(context.resources, it.bitmap)
        }
        val media = assets.media
        if (media != null) {
            hasVideoContent = true
            mediaContentAspectRatio = media.aspectRatio
            // Video height is scaled to a width of 300: aspect ratio 1.5 gives 200, and 16:9
            // (about 1.778) gives 168.75, which rounds to 169.
            mediaContentHeightRequired = (300f / mediaContentAspectRatio).roundToInt()
        } else {
            // An ad without video needs no extra height for the banner size check.
            mediaContentHeightRequired = 0
            hasVideoContent = false
            // An image of 600 by 300 pixels gives an aspect ratio of 2.0, and without an image the
            // ratio keeps its base value.
            mediaImage?.let { mediaImage ->
                mediaContentAspectRatio = mediaImage.intrinsicWidth.toFloat() / mediaImage.intrinsicHeight
            }
            // hasMediaContent is set only on this branch, so for video ads the base value stands.
            hasMediaContent = mediaImage != null
        }
        starRating = assets.rating?.toDouble()
        reviewCount = assets.reviewCount
    }

    /**
     * This MediaView is what trackView later fetches as the first child of the media slot and
     * hands to the binder.
     */
    override fun createMediaContentView(context: Context): View? = if (hasVideoContent || mediaImage != null) {
        MediaView(context)
    } else {
        null
    }

    override fun createAdChoicesContentView(context: Context): View? = nativeAd?.adAssets?.takeIf {
        it.isFeedbackAvailable
    }?.let { _ ->
        ImageView(context).apply {
            scaleType = ImageView.ScaleType.FIT_CENTER
            // The view is sized at 15 by 20 dp, which at density 2.0 is 30 by 40 pixels.
            val density = context.resources.displayMetrics.density
            layoutParams = FrameLayout.LayoutParams(
                (15f * density).roundToInt(),
                (20f * density).roundToInt()
            )
        }
    }

    override fun trackView(view: CASNativeView) {
        // Binding after destroy is rejected, because the ad reference has been cleared.
        val nativeAd = nativeAd ?: throw UnsupportedOperationException()

        val adView = NativeAdView(view.context)
        // The Yandex NativeAdView is placed through insertContainer before binding, and it stays
        // hidden until binding is done.
        insertContainer(adView, view)
        val binder = NativeAdViewBinder.Builder(adView)
            .setIconView(view.iconView)
            .setTitleView(view.headlineView)
            .setDomainView(view.storeView)
            .setCallToActionView(view.callToActionView)
            .setPriceView(view.priceView)
            .setSponsoredView(view.advertiserView)
            .setAgeView(view.adLabelView)
            .apply {
                (view.mediaView?.getChildAt(0) as? MediaView)?.let { setMediaView(it) }
                (view.adChoicesView?.getChildAt(0) as? ImageView)?.let { setFeedbackView(it) }
                view.bodyView?.let { bodyView ->
                    // The body view shows the warning when one was set as body text
                    if (bodyView.text == nativeAd.adAssets.warning) {
                        setWarningView(bodyView)
                    } else {
                        setBodyView(bodyView)
                    }
                }
            }
            .setReviewCountView(view.reviewCountView)
            .build()
        nativeAd.bindNativeAd(binder)
        // The container is shown only after bindNativeAd has returned.
        adView.visibility = View.VISIBLE
    }

    override fun destroy() {
        // Clears the listener that the banner agent set in onAdLoaded, so no further events reach
        // it.
        nativeAd?.setNativeAdEventListener(null)
        nativeAd = null
    }
}
