/*
 * Wraps one SDK native Campaign as mediation native content. The constructor copies the campaign's
 * texts, images and flags into base fields, and the view factories build the AdChoices and media
 * views on demand. The MBBidNativeHandler passed in is held here: trackView registers the caller's
 * clickable views with it, and destroy unregisters them, releases the handler and clears every
 * reference. After destroy the factories return null and trackView throws.
 */
package com.velvovik.adapters.mintegral

import android.content.Context
import android.net.Uri
import android.view.View
import com.velvovik.mediation.MediationNativeAdContent
import com.velvovik.sdk.nativead.CASNativeView
import com.mbridge.msdk.foundation.entity.CampaignEx
import com.mbridge.msdk.nativex.view.MBMediaView
import com.mbridge.msdk.out.Campaign
import com.mbridge.msdk.out.MBBidNativeHandler
import com.mbridge.msdk.out.OnMBMediaViewListener
import com.mbridge.msdk.widget.MBAdChoice

internal class MintegralNativeAdContent(
    ad: Campaign,
    private var nativeHandler: MBBidNativeHandler?,
    private val mediaViewListener: OnMBMediaViewListener
) : MediationNativeAdContent() {

    private var campaign: Campaign? = ad
    private var mediaView: MBMediaView? = null
    private var clickableViews: List<View>? = null

    /**
     * Rejects null, blank and the literal text "null"; for example "  " and "null" both give
     * false.
     */
    private fun String?.isValidText() = this != null && trim().isNotEmpty() && this != "null"

    init {
        headline = ad.appName
        body = ad.appDesc
        callToAction = ad.adCall
        starRating = ad.rating
        reviewCount = ad.numberRating
        adLabel = null
        icon = ad.iconDrawable
        // Icon and image URIs are set only when the URL text passes its check, so a missing URL
        // leaves the URI unset.
        if (ad.iconUrl.isValidText()) iconUri = Uri.parse(ad.iconUrl)
        mediaImage = ad.bigDrawable
        if (!ad.imageUrl.isNullOrEmpty()) mediaImageUri = Uri.parse(ad.imageUrl)
        // Campaigns that are not CampaignEx are taken to have video; a CampaignEx counts only with
        // a usable encoded video URL.
        hasVideoContent = if (ad is CampaignEx) ad.videoUrlEncode.isValidText() else true
        if (!ad.packageName.isNullOrEmpty()) store = "Google Play"
        mediaContentHeightRequired = 0
    }

    override fun createAdChoicesContentView(context: Context): View? {
        return campaign?.let {
            MBAdChoice(context).apply {
                setCampaign(it)
            }
        }
    }

    override fun createMediaContentView(context: Context): View? {
        val ad = campaign
        // The media view is created once and reused on later calls; after destroy the campaign is
        // null and nothing is created.
        if (mediaView == null && ad != null) {
            mediaView = MBMediaView(context).apply {
                setVideoSoundOnOff(false)
                setNativeAd(ad)
                setOnMediaViewListener(mediaViewListener)
            }
        }
        return mediaView
    }

    override fun destroy() {
        // Kill link between SDK Internal Objects
        nativeHandler?.let { handler ->
            clickableViews?.let { views ->
                campaign?.let { handler.unregisterView(null, views, it) }
            }
            handler.bidRelease()
            handler.setAdListener(null)
            nativeHandler = null
        }
        mediaView?.destory()
        mediaView = null
        clickableViews = null
        campaign = null
    }

    override fun trackView(nativeView: CASNativeView) {
        val ad = campaign
        val handler = nativeHandler
        if (ad == null || handler == null) {
            throw UnsupportedOperationException()
        }
        clickableViews = nativeView.clickableViews
        handler.registerView(nativeView, clickableViews, ad)
    }
}
