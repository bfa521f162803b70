// Stand-in for the Google Mobile Ads SDK's native ads: the ad, its options and views. A NativeAdView
// put on screen with its ad bound is the impression (a paid event); clicks on its registered asset
// views are the ad's clicks. Loads answer as the core stand-in's header says.
package com.google.android.gms.ads.nativead

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.paidValue

class MediaContent(val aspectRatio: Float, private val video: Boolean, val mainImage: Drawable?) {
    fun hasVideoContent() = video
}

class NativeAd(
    val headline: String?,
    val mediaContent: MediaContent?,
    val images: List<Image> = emptyList(),
    val body: String? = null,
    val callToAction: String? = null,
    val icon: Image? = null,
    val starRating: Double? = null,
    val advertiser: String? = null,
    val store: String? = null,
    val price: String? = null
) {
    class Image(val drawable: Drawable?, val uri: Uri?)

    var onPaidEventListener: OnPaidEventListener? = null
    internal var adUnit = ""
    internal var adListener: AdListener? = null

    fun destroy() {
        onPaidEventListener = null
        adListener = null
    }
}

class NativeAdOptions {
    class Builder {
        /**
         * These options are ignored in this stub, while the real builder carries them into the
         * native ad request.
         */
        fun setVideoOptions(options: VideoOptions) = this
        fun setAdChoicesPlacement(placement: Int) = this
        fun setRequestMultipleImages(multiple: Boolean) = this
        fun build() = NativeAdOptions()
    }

    companion object {
        const val ADCHOICES_TOP_RIGHT = 1
    }
}

class AdChoicesView(context: Context) : FrameLayout(context)

class MediaView(context: Context) : FrameLayout(context) {
    fun setMediaContent(content: MediaContent) =
        addView(ImageView(context).apply { setImageDrawable(content.mainImage) })
}

class NativeAdView(context: Context) : FrameLayout(context) {
    var headlineView: View? = null
    var bodyView: View? = null
    var callToActionView: View? = null
    var iconView: View? = null
    var advertiserView: View? = null
    var storeView: View? = null
    var priceView: View? = null
    var starRatingView: View? = null
    var adChoicesView: AdChoicesView? = null
    var mediaView: MediaView? = null
    var imageView: ImageView? = null
    var nativeAd: NativeAd? = null
        set(ad) {
            field = ad
            listOfNotNull(headlineView, bodyView, callToActionView, iconView, advertiserView, storeView,
                priceView, starRatingView, mediaView, imageView)
                .forEach { view -> view.setOnClickListener { ad?.adListener?.onAdClicked() } }
        }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        nativeAd?.let { it.onPaidEventListener?.onPaidEvent(paidValue(it.adUnit)) }
    }
}
