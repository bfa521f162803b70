// Stand-in for the Vungle SDK's ads and their listeners: a load answers on the main looper with a
// creative id made from the markup (see VungleAds.kt for the error rule); a play answers start and
// impression, then click, reward and end for a fullscreen ad. Banners play when attached to a
// window, native ads when their views are registered; clicks on those views answer onAdClicked.
package com.vungle.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.vungle.ads.internal.ui.view.MediaView

interface BaseAdListener {
    fun onAdClicked(baseAd: BaseAd)
    fun onAdEnd(baseAd: BaseAd)
    fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError)
    fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError)
    fun onAdImpression(baseAd: BaseAd)
    fun onAdLeftApplication(baseAd: BaseAd)
    fun onAdLoaded(baseAd: BaseAd)
    fun onAdStart(baseAd: BaseAd)
}

interface BannerAdListener : BaseAdListener
interface NativeAdListener : BaseAdListener
interface FullscreenAdListener : BaseAdListener
interface RewardedAdListener : FullscreenAdListener {
    fun onAdRewarded(baseAd: BaseAd)
}

open class BaseAd(val context: Context, val placementId: String) {
    private var listener: BaseAdListener? = null
    private var creativeId: String? = null
    private var played = false

    fun setAdListener(listener: BaseAdListener?) {
        this.listener = listener
    }

    fun getCreativeId() = creativeId

    fun canPlayAd() = creativeId != null && !played

    fun load(adMarkup: String?) = answer {
        errorFor("load")?.let { error -> return@answer it.onAdFailedToLoad(this, error) }
        creativeId = "creative-" + Integer.toHexString(adMarkup.hashCode())
        it.onAdLoaded(this)
    }

    internal fun start(fullscreen: Boolean) = answer {
        val error = if (canPlayAd()) errorFor("play") else VungleError(VungleError.CANNOT_PLAY, "Ad cannot play")
        played = true
        if (error != null) return@answer it.onAdFailedToPlay(this, error)
        it.onAdStart(this)
        it.onAdImpression(this)
        if (fullscreen) {
            it.onAdClicked(this)
            (it as? RewardedAdListener)?.onAdRewarded(this)
            it.onAdEnd(this)
        }
    }

    internal fun click() = answer { it.onAdClicked(this) }

    internal fun end() = answer { it.onAdEnd(this) }

    /** The error that the placement names for the step ("load=N", "play=N"), if any. */
    private fun errorFor(step: String) =
        placementId.substringAfter("$step=", "").toIntOrNull()?.let { VungleError(it, "Error $it") }

    private fun answer(action: (BaseAdListener) -> Unit) {
        Handler(Looper.getMainLooper()).post { listener?.let(action) }
    }
}

open class BaseFullscreenAd(context: Context, placementId: String) : BaseAd(context, placementId) {
    /**
     * The context is ignored and no screen opens in this stub, unlike the Vungle SDK, which shows
     * the ad in its own full-screen activity before the callbacks arrive.
     */
    fun play(context: Context? = null) = start(true)
}

class InterstitialAd(context: Context, placementId: String) : BaseFullscreenAd(context, placementId)

class RewardedAd(context: Context, placementId: String) : BaseFullscreenAd(context, placementId) {
    /** Kept for server-side reward callbacks, which the stand-in has none of. */
    fun setUserId(userId: String) {
    }
}

class VungleBannerView(context: Context, placementId: String, val adSize: VungleAdSize) : FrameLayout(context) {
    private val ad = BaseAd(context, placementId)

    init {
        setOnClickListener { ad.click() }
    }

    fun setAdListener(listener: BannerAdListener?) = ad.setAdListener(listener)

    fun load(adMarkup: String?) = ad.load(adMarkup)

    fun finishAd() = ad.end()

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        ad.start(false)
    }
}

class NativeAd(context: Context, placementId: String) : BaseAd(context, placementId) {
    private var clickable: List<View> = emptyList()
    val adTitle get() = "Ad for $placementId"
    val adBodyText get() = getCreativeId() ?: ""
    val adCallToActionText = "Open"
    val adStarRating: Double? = null
    val adSponsoredText = ""
    /**
     * The icon is a fixed empty string in this stub, whereas the Vungle SDK gives the loaded ad's
     * icon address.
     */
    val appIcon = ""

    /**
     * The position is ignored in this stub; in the Vungle SDK it places the ad options icon in a
     * corner of the native ad's view.
     */
    fun setAdOptionsPosition(position: Int) {
    }

    fun registerViewForInteraction(root: FrameLayout, mediaView: MediaView, iconView: ImageView?, clickableViews: List<View>?) {
        clickable = clickableViews.orEmpty()
        clickable.forEach { view -> view.setOnClickListener { click() } }
        start(false)
    }

    fun unregisterView() {
        clickable.forEach { it.setOnClickListener(null) }
    }
}
