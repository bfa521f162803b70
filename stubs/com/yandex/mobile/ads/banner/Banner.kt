// Stand-in for the Yandex Mobile Ads SDK's banner: a view that loads an ad for its unit id (the
// rule in common/Common.kt) and reports the impression once the loaded view is on a window.
package com.yandex.mobile.ads.banner

import android.content.Context
import android.widget.FrameLayout
import android.widget.TextView
import com.yandex.mobile.ads.common.AdRequest
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.common.StandIn

class BannerAdSize private constructor(val width: Int, val height: Int) {
    companion object {
        fun fixedSize(context: Context, width: Int, height: Int) = BannerAdSize(width, height)

        /**
         * Keeps maxHeight as a fixed height, while the real inline size lets the ad choose any
         * height up to maxHeight.
         */
        fun inlineSize(context: Context, width: Int, maxHeight: Int) = BannerAdSize(width, maxHeight)
    }
}

interface BannerAdEventListener {
    fun onAdLoaded()
    fun onAdFailedToLoad(error: AdRequestError)
    fun onLeftApplication()
    fun onReturnedToApplication()
    fun onImpression(data: ImpressionData?)
}

class BannerAdView(context: Context) : FrameLayout(context) {
    private var adUnitId = ""
    private var size = ""
    private var listener: BannerAdEventListener? = null
    private var loaded: AdRequest? = null

    fun setAdUnitId(adUnitId: String) {
        this.adUnitId = adUnitId
    }

    fun setAdSize(size: BannerAdSize) {
        this.size = "${size.width}x${size.height}"
    }

    fun setBannerAdEventListener(listener: BannerAdEventListener?) {
        this.listener = listener
    }

    fun loadAd(request: AdRequest) = StandIn.load(adUnitId, { listener?.onAdFailedToLoad(it) }) {
        loaded = request
        removeAllViews()
        addView(TextView(context).apply { text = "$adUnitId $size" })
        listener?.onAdLoaded()
    }

    fun destroy() {
        loaded = null
        removeAllViews()
    }

    /**
     * Fires on every attach of a loaded banner with no check that it is seen, unlike the real SDK,
     * which counts one impression when the ad is visible.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val request = loaded ?: return
        StandIn.post { listener?.onImpression(StandIn.impression(adUnitId, request.biddingData)) }
    }
}
