// Stand-in for the mediation SDK's NativeAdContent (the host that loads the adapters): the assets of
// a loaded native ad.
package com.velvovik.sdk.nativead

import android.graphics.drawable.Drawable
import android.net.Uri

abstract class NativeAdContent {
    var headline: String? = null
    var body: String? = null
    var callToAction: String? = null
    var advertiser: String? = null
    var store: String? = null
    var price: String? = null
    var adLabel: String? = null
    var starRating: Double? = null
    var reviewCount: Int? = null
    var icon: Drawable? = null
    var iconUri: Uri? = null
    var mediaImage: Drawable? = null
    var mediaImageUri: Uri? = null
    var hasMediaContent = false
    var hasVideoContent = false
    var mediaContentAspectRatio = 0f
    /** The smallest height in dp that the media needs. */
    var mediaContentHeightRequired = 0
}
