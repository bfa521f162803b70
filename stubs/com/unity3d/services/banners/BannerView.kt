// Stand-in for the Unity Ads SDK's banners (com.unity3d.services.banners): a BannerView of the
// asked size whose load answers its listener (a placement named after a BannerErrorCode, e.g.
// "NO_FILL", fails with it), shown once on screen, clicked when clicked; destroy drops the listener.
package com.unity3d.services.banners

import android.app.Activity
import android.widget.FrameLayout
import com.unity3d.ads.UnityAds
import com.unity3d.ads.UnityAdsLoadOptions

class UnityBannerSize(val width: Int, val height: Int) {
    companion object {
        fun getStandard() = UnityBannerSize(320, 50)
        fun getLeaderboard() = UnityBannerSize(728, 90)
    }
}

enum class BannerErrorCode { UNKNOWN, NATIVE_ERROR, WEBVIEW_ERROR, NO_FILL }

class BannerErrorInfo(val errorMessage: String, val errorCode: BannerErrorCode)

class BannerView(activity: Activity, private val placementId: String, size: UnityBannerSize) :
    FrameLayout(activity) {

    interface IListener {
        fun onBannerLoaded(bannerAdView: BannerView)
        fun onBannerShown(bannerAdView: BannerView)
        fun onBannerClick(bannerAdView: BannerView)
        fun onBannerFailedToLoad(bannerAdView: BannerView, errorInfo: BannerErrorInfo?)
        fun onBannerLeftApplication(bannerAdView: BannerView)
    }

    var listener: IListener? = null

    init {
        layoutParams = LayoutParams(size.width, size.height)
    }

    fun load(options: UnityAdsLoadOptions) {
        UnityAds.main.post {
            val error = UnityAds.errorFor<BannerErrorCode>(placementId)
            if (error == null) listener?.onBannerLoaded(this)
            else listener?.onBannerFailedToLoad(this, BannerErrorInfo("$error", error))
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        listener?.onBannerShown(this)
    }

    override fun performClick(): Boolean {
        listener?.onBannerClick(this)
        return super.performClick()
    }

    /**
     * Only the listener is dropped in this stub; the Unity Ads SDK's destroy also tears down the
     * banner's ad content.
     */
    fun destroy() {
        listener = null
    }
}
