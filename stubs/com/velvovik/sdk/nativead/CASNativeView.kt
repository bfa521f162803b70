// Stand-in for the mediation SDK's CASNativeView (the host that loads the adapters): the view a
// native ad is rendered into, with a slot for each asset.
package com.velvovik.sdk.nativead

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.FrameLayout

class CASNativeView(context: Context) : FrameLayout(context) {
    var headlineView: TextView? = null
    var bodyView: TextView? = null
    var callToActionView: Button? = null
    var iconView: ImageView? = null
    var advertiserView: TextView? = null
    var storeView: TextView? = null
    var priceView: TextView? = null
    var adLabelView: TextView? = null
    var reviewCountView: TextView? = null
    var starRatingView: View? = null
    var mediaView: ViewGroup? = null
    var adChoicesView: ViewGroup? = null
    val clickableViews = mutableListOf<View>()
}
