// Stand-in for the IronSource SDK's AdInfo: a loaded ad's ad unit, serving network, instance and
// revenue (USD per impression, null when unknown) with its precision.
package com.ironsource.mediationsdk.adunit.adapter.utility

class AdInfo(
    val adUnit: String,
    val adNetwork: String,
    val instanceId: String,
    val revenue: Double?,
    val precision: String,
    val encryptedCPM: String = ""
)
