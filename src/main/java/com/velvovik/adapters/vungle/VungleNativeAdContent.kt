/*
 * Wraps a loaded Vungle native ad as mediation content. The constructor copies the text and icon
 * assets, and the create methods supply a media view and an AdChoices container. trackView
 * registers the rendered native view with the ad, and destroy releases it. After destroy the ad
 * reference is null, so a later trackView throws UnsupportedOperationException.
 */
package com.velvovik.adapters.vungle

import android.content.Context
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.velvovik.mediation.MediationNativeAdContent
import com.velvovik.sdk.nativead.CASNativeView
import com.vungle.ads.NativeAd
import com.vungle.ads.internal.ui.view.MediaView
import kotlin.math.roundToInt

class VungleNativeAdContent(
    ad: NativeAd
) : MediationNativeAdContent() {

    private var baseAd: NativeAd? = ad

    init {
        // Empty asset strings become null. iconUri is parsed only when the icon string is
        // non-empty.
        headline = ad.adTitle.ifEmpty { null }
        body = ad.adBodyText.ifEmpty { null }
        callToAction = ad.adCallToActionText.ifEmpty { null }
        starRating = ad.adStarRating
        advertiser = ad.adSponsoredText.ifEmpty { null }
        iconUri = ad.appIcon.ifEmpty { null }?.let { Uri.parse(it) }
        mediaContentHeightRequired = 0
    }

    override fun createMediaContentView(context: Context): View {
        return createMediaView(context)
    }

    fun createMediaView(context: Context): MediaView {
        return MediaView(context)
    }

    override fun createAdChoicesContentView(context: Context): View {
        val view = FrameLayout(context)
        // The container is 20 dp square, so at a density of 2.75 it is 55 px after rounding.
        val sizePx = (context.resources.displayMetrics.density * 20f).roundToInt()
        view.layoutParams = ViewGroup.LayoutParams(sizePx, sizePx)
        return view
    }

    override fun destroy() {
        baseAd?.unregisterView()
        baseAd = null
    }

    override fun trackView(view: CASNativeView) {
        val baseAd = baseAd ?: throw UnsupportedOperationException()
        if (!baseAd.canPlayAd()) throw IllegalStateException()
        // A MediaView already placed as the first child of the media slot is reused, or else a new
        // one is made. Either way it is added to the clickable views list taken from the native
        // view.
        val mediaView = view.mediaView?.getChildAt(0) as? MediaView
            ?: createMediaView(view.context)
        val clickableViews = view.clickableViews
        clickableViews.add(mediaView)
        val adChoicesContainer = view.adChoicesView?.getChildAt(0) as? FrameLayout

        baseAd.registerViewForInteraction(
            adChoicesContainer ?: view,
            mediaView,
            view.iconView,
            clickableViews
        )
    }
}
