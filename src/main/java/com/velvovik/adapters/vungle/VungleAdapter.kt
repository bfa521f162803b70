/*
 * Starts the Vungle SDK with this adapter as its listener, and builds one bidding unit per request
 * from the ids in the host's settings.
 */
package com.velvovik.adapters.vungle

import com.cleversolutions.ads.AdSize
import com.velvovik.mediation.MediationAdapter
import com.velvovik.mediation.MediationInfo
import com.velvovik.mediation.bidding.BiddingUnit
import com.vungle.ads.InitializationListener
import com.vungle.ads.VungleAds
import com.vungle.ads.VungleError

/**
 * The start: initialises VungleAds with the app id and creates a bidding unit per format; the
 * settings' "native" marks a banner unit as native (format flag 8).
 */
class VungleAdapter : MediationAdapter("Vungle"), InitializationListener {

    override fun initMain() {
        // Init completes asynchronously through onSuccess or onError on this adapter.
        VungleAds.init(contextService.context, appID, this)
    }

    override fun onSuccess() = onInitialized()

    /**
     * An init error is reported with the VungleError's message.
     */
    override fun onError(vungleError: VungleError) = onInitialized(vungleError.message)

    override fun initBidding(type: Int, info: MediationInfo, size: AdSize?): BiddingUnit {
        val settings = info.readSettings()
        return VungleBiddingUnit(
            if (settings.optBoolean("native")) type or 8 else type,
            info,
            settings.optString("id"),
            appID,
            settings.optString("publisherId"),
            settings.optString("endPointId")
        )
    }
}
