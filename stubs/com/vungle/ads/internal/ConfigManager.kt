// Stand-in for the Vungle SDK's config manager: the placements' config that the SDK gets at init.
// Here the app puts it in placements; a placement not there is unknown to the SDK.
package com.vungle.ads.internal

object ConfigManager {
    val placements = mutableMapOf<String, Placement>()

    fun getPlacement(id: String): Placement? = placements[id]
}

/** format: banner, mrec, native, interstitial or rewarded. */
class Placement(private val format: String, val headerBidding: Boolean) {
    fun isBanner() = format == "banner"
    fun isMREC() = format == "mrec"
    fun isNative() = format == "native"
    fun isInterstitial() = format == "interstitial"
    fun isRewardedVideo() = format == "rewarded"
}
