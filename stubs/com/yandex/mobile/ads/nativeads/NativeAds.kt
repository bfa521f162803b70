// Stand-in for the Yandex Mobile Ads SDK's native ads: the loader answers with an ad whose assets
// are made from the configuration (title from the unit id, body from the targeting, a 16:9 video);
// the unit id rule is in common/Common.kt. A bound ad reports its impression once its NativeAdView
// is on a window.
package com.yandex.mobile.ads.nativeads

import android.content.Context
import android.graphics.Bitmap
import android.location.Location
import android.view.View
import android.widget.FrameLayout
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.common.StandIn

class NativeAdRequestConfiguration private constructor(val adUnitId: String, val targeting: String) {
    class Builder(private val adUnitId: String) {
        private val targeting = mutableListOf<String>()

        /**
         * Ignores its argument. The ad here carries no images to load anyway.
         */
        fun setShouldLoadImagesAutomatically(load: Boolean) = this

        fun setAge(age: String) = apply { targeting += "age $age" }

        fun setGender(gender: String) = apply { targeting += gender }

        fun setLocation(location: Location) =
            apply { targeting += "${location.latitude},${location.longitude}" }

        fun build() = NativeAdRequestConfiguration(adUnitId, targeting.joinToString())
    }
}

interface NativeAdLoadListener {
    fun onAdLoaded(nativeAd: NativeAd)
    fun onAdFailedToLoad(error: AdRequestError)
}

interface NativeAdEventListener {
    fun onImpression(data: ImpressionData?)
    fun onLeftApplication()
    fun onReturnedToApplication()
}

class NativeAdLoader(context: Context) {
    private var listener: NativeAdLoadListener? = null

    fun setNativeAdLoadListener(listener: NativeAdLoadListener?) {
        this.listener = listener
    }

    fun loadAd(configuration: NativeAdRequestConfiguration) = StandIn.load(
        configuration.adUnitId, { listener?.onAdFailedToLoad(it) }
    ) { listener?.onAdLoaded(NativeAd(configuration.adUnitId, configuration.targeting)) }
}

class NativeAdImage(val bitmap: Bitmap)

class NativeAdMedia(val aspectRatio: Float)

class NativeAdAssets(
    val title: String?,
    val body: String?,
    val media: NativeAdMedia?,
    val isFeedbackAvailable: Boolean,
    val callToAction: String? = null,
    val sponsored: String? = null,
    val domain: String? = null,
    val age: String? = null,
    val price: String? = null,
    val warning: String? = null,
    val icon: NativeAdImage? = null,
    val image: NativeAdImage? = null,
    val rating: Float? = null,
    val reviewCount: Int? = null
)

class NativeAd internal constructor(private val adUnitId: String, targeting: String) {
    val adAssets = NativeAdAssets(
        "Ad for $adUnitId", "For ${targeting.ifEmpty { "everyone" }}", NativeAdMedia(16f / 9f), true
    )
    private var listener: NativeAdEventListener? = null

    fun setNativeAdEventListener(listener: NativeAdEventListener?) {
        this.listener = listener
    }

    fun bindNativeAd(binder: NativeAdViewBinder) {
        binder.nativeAdView.ad = this
    }

    internal fun onShown() = StandIn.post {
        listener?.onImpression(StandIn.impression(adUnitId, null))
    }
}

class MediaView(context: Context) : FrameLayout(context)

class NativeAdView(context: Context) : FrameLayout(context) {
    internal var ad: NativeAd? = null

    /**
     * Reports on every attach of a bound view with no check that it is seen, unlike the real SDK,
     * which counts an impression when the ad is visible.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        ad?.onShown()
    }
}

class NativeAdViewBinder private constructor(internal val nativeAdView: NativeAdView) {
    /**
     * Each setter drops its view. Binding here only ties the ad to the NativeAdView, and no asset
     * is ever drawn into the given views, as the real binder does.
     */
    class Builder(private val nativeAdView: NativeAdView) {
        fun setIconView(view: View?) = this
        fun setTitleView(view: View?) = this
        fun setDomainView(view: View?) = this
        fun setCallToActionView(view: View?) = this
        fun setPriceView(view: View?) = this
        fun setSponsoredView(view: View?) = this
        fun setAgeView(view: View?) = this
        fun setMediaView(view: View?) = this
        fun setFeedbackView(view: View?) = this
        fun setWarningView(view: View?) = this
        fun setBodyView(view: View?) = this
        fun setReviewCountView(view: View?) = this
        fun build() = NativeAdViewBinder(nativeAdView)
    }
}
