// Stand-in for the IronSource SDK's impression data and its listener: one impression of an ad.
package com.ironsource.mediationsdk.impressionData

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo

class ImpressionData(ad: AdInfo) {
    val adUnit: String? = ad.adUnit
    val adNetwork: String? = ad.adNetwork
    val instanceId: String? = ad.instanceId
    val revenue: Double? = ad.revenue
    val precision: String = ad.precision
}

interface ImpressionDataListener {
    fun onImpressionSuccess(impression: ImpressionData)
}
