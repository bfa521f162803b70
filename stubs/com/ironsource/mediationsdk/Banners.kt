// Stand-in for the IronSource SDK's banner types: sizes, container params, the waterfall
// configuration (a floor for an ad unit) and the LevelPlay banner layout. A loaded layout holds a
// plain ad view (a click on it is the ad's click) and counts an impression when it is attached to a
// window with an activity.
package com.ironsource.mediationsdk

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.sdk.LevelPlayBannerListener

class ISContainerParams(val width: Int, val height: Int)

class ISBannerSize(val width: Int, val height: Int) {
    private var adaptive = false
    var containerParams = ISContainerParams(width, height)
        private set

    fun setAdaptive(adaptive: Boolean) {
        this.adaptive = adaptive
    }

    fun setContainerParams(params: ISContainerParams) {
        containerParams = params
    }

    companion object {
        @JvmField val BANNER = ISBannerSize(320, 50)
        @JvmField val LARGE = ISBannerSize(320, 90)
        @JvmField val RECTANGLE = ISBannerSize(300, 250)
    }
}

class WaterfallConfiguration private constructor(val floor: Double?) {
    class Builder {
        private var floor: Double? = null
        fun setFloor(floor: Double) = apply { this.floor = floor }
        fun build() = WaterfallConfiguration(floor)
    }

    companion object {
        fun builder() = Builder()
        fun empty() = WaterfallConfiguration(null)
    }
}

abstract class IronSourceBannerLayout(context: Context) : FrameLayout(context) {
    private var bannerSize = ISBannerSize.BANNER
    private var placement: String? = null
    private var listener: LevelPlayBannerListener? = null
    private var ad: AdInfo? = null
    var isDestroyed = false
        private set
    val size: ISBannerSize
        get() = bannerSize
    val placementName: String?
        get() = placement

    fun setBannerSize(size: ISBannerSize) {
        bannerSize = size
    }

    fun setPlacementName(name: String?) {
        placement = name
    }

    fun setLevelPlayBannerListener(listener: LevelPlayBannerListener) {
        this.listener = listener
    }

    /** The layout's copy, of its size and placement. */
    abstract fun b(): IronSourceBannerLayout

    open fun getActivity(): Activity? = context as? Activity

    internal fun load(key: String) = IronSource.load(key, IronSource.AD_UNIT.BANNER,
        { listener?.onAdLoadFailed(it) }) { loaded ->
        ad = loaded
        removeAllViews()
        addView(View(context).apply { setOnClickListener { listener?.onAdClicked(loaded) } },
            LayoutParams(bannerSize.containerParams.width, bannerSize.containerParams.height))
        listener?.onAdLoaded(loaded)
    }

    internal fun destroy() {
        isDestroyed = true
        ad = null
        removeAllViews()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (getActivity() != null) ad?.let { IronSource.impression(it) }
    }
}
