// Stand-in for the mediation SDK's MediationNativeAdContent (the host that loads the adapters): a
// network's native ad that the host renders into a CASNativeView as a banner.
package com.velvovik.mediation

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.cleversolutions.ads.AdSize
import com.velvovik.sdk.nativead.CASNativeView
import com.velvovik.sdk.nativead.NativeAdContent

abstract class MediationNativeAdContent : NativeAdContent() {

    open fun createMediaContentView(context: Context): View? =
        mediaImage?.let { image -> ImageView(context).apply { setImageDrawable(image) } }

    open fun createAdChoicesContentView(context: Context): View? = null

    /** Binds the network's tracking to the rendered view; a throw fails the load. */
    abstract fun trackView(view: CASNativeView)

    open fun destroy() {
    }

    /**
     * Renders the assets into a new CASNativeView of the banner size, tracks it and reports the
     * load to the container. Null when rendering failed, which is reported as a load failure.
     */
    fun loadAdToView(container: MediationBannerAgent, toSize: AdSize): View? {
        val context = container.context
        val view = CASNativeView(context)
        try {
            val column = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
            fun <T : View> slot(child: T): T = child.also { column.addView(it) }
            view.adChoicesView = slot(FrameLayout(context)).apply {
                createAdChoicesContentView(context)?.let { addView(it) }
            }
            view.iconView = slot(ImageView(context)).apply { setImageDrawable(icon) }
            view.headlineView = slot(TextView(context)).apply { text = headline }
            view.adLabelView = slot(TextView(context)).apply { text = adLabel }
            view.advertiserView = slot(TextView(context)).apply { text = advertiser }
            view.bodyView = slot(TextView(context)).apply { text = body }
            if (toSize.height >= 250 && (hasMediaContent || hasVideoContent)) {
                view.mediaView = slot(FrameLayout(context)).apply {
                    createMediaContentView(context)?.let { addView(it) }
                }
            }
            view.starRatingView = slot(TextView(context)).apply { text = starRating?.toString() }
            view.reviewCountView = slot(TextView(context)).apply { text = reviewCount?.toString() }
            view.storeView = slot(TextView(context)).apply { text = store }
            view.priceView = slot(TextView(context)).apply { text = price }
            view.callToActionView = slot(Button(context)).apply { text = callToAction }
            view.addView(column)
            view.clickableViews.addAll(
                listOfNotNull(view.headlineView, view.iconView, view.callToActionView)
            )
            view.layoutParams = container.createLayoutParams()
            trackView(view)
        } catch (e: Throwable) {
            container.onAdFailedToLoad(e.toString(), 0)
            return null
        }
        container.onAdLoaded()
        return view
    }

    /** Puts the network's container between the CASNativeView and its asset views. */
    fun insertContainer(container: ViewGroup, view: CASNativeView) {
        val children = (0 until view.childCount).map { view.getChildAt(it) }
        view.removeAllViews()
        children.forEach { container.addView(it) }
        view.addView(container)
    }
}
