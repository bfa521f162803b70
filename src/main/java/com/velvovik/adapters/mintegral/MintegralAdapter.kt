/*
 * Creates Mintegral bidding units from the host's settings, with no SDK start step.
 */
package com.velvovik.adapters.mintegral

import com.cleversolutions.ads.AdSize
import com.mbridge.msdk.out.BannerSize
import com.mbridge.msdk.out.MBridgeIds
import com.velvovik.mediation.MediationAdapter
import com.velvovik.mediation.MediationInfo
import com.velvovik.mediation.bidding.BiddingUnit

/**
 * The start: every Mintegral ad loads from a bid token, so the host gets bidding units only. The
 * settings hold "placementId" and "unitId"; a banner without a size is the native banner.
 */
class MintegralAdapter : MediationAdapter("Mintegral") {

    /**
     * No SDK call is made here, and success is reported at once.
     */
    override fun initMain() {
        onInitialized()
    }

    override fun initBidding(type: Int, info: MediationInfo, size: AdSize?): BiddingUnit {
        val settings = info.readSettings()
        val ids = MBridgeIds(settings.getString("placementId"), settings.getString("unitId"))
        // Only type 1 with a size gets a BannerSize. For example, 320x50 becomes BannerSize(320,
        // 50). Any other type, or type 1 with a null size, passes null.
        val bannerSize = if (type == 1 && size != null) BannerSize(size.width, size.height) else null
        return MintegralBiddingUnit(type, info, ids, bannerSize)
    }
}
