// Stand-in for the mediation SDK's MediationPrivacy (the host that loads the adapters): the user's
// privacy answers; null means unknown. The network name is taken for the per-network lookups.
package com.velvovik.mediation

class MediationPrivacy {
    var consentGDPR: Boolean? = null
    var outSaleCCPA: Boolean? = null
    var appliesCOPPA: Boolean? = null

    fun hasConsentGDPR(net: String): Boolean? = consentGDPR

    fun isOutSaleCCPA(net: String): Boolean? = outSaleCCPA

    fun isAppliesCOPPA(net: String): Boolean? = appliesCOPPA
}
