/*
 * Shared helpers for the IronSource agents: they translate network names, ad-unit types and banner
 * sizes into the SDK's forms. They also turn SDK impressions and load errors into calls on a
 * MediationAgent. reportImpression fills a MaxAdapterHelper's network and instance id before
 * passing revenue on, and reportLoadError maps SDK error codes to failure reports.
 */
package com.velvovik.adapters.ironsource

import com.velvovik.mediation.MediationAgent
import com.velvovik.mediation.MediationBannerAgent
import com.ironsource.mediationsdk.ISBannerSize
import com.ironsource.mediationsdk.ISContainerParams
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.impressionData.ImpressionData
import com.ironsource.mediationsdk.logger.IronSourceError

import java.util.Locale

internal var currentBannerAgent: IronSourceBannerAgent? = null

internal fun toNetworkDisplayName(nameInLP: String): String {
    // Matching ignores case under a fixed locale, so "UnityAds" gives "Unity"; any unlisted name
    // gives "IronSource".
    return when (nameInLP.lowercase(Locale.ENGLISH)) {
        "vungle" -> "Vungle"
        "hyprmx" -> "HyprMX"
        "fyber" -> "DTExchange"
        "unityads" -> "Unity"
        "smaato" -> "Smaato"
        "admob" -> "AdMob"
        "facebook" -> "Facebook"
        else -> "IronSource"
    }
}

/**
 * Only 1, 2, 4 and 8 are mapped; any other value, such as 3, throws NotImplementedError.
 */
internal fun toIronSourceAdUnit(type: Int) = when (type) {
    1 -> IronSource.AD_UNIT.BANNER
    2 -> IronSource.AD_UNIT.INTERSTITIAL
    4 -> IronSource.AD_UNIT.REWARDED_VIDEO
    8 -> IronSource.AD_UNIT.NATIVE_AD
    else -> throw NotImplementedError()
}

internal fun toBannerSize(agent: MediationBannerAgent): ISBannerSize {
    // sizeId 1 picks LARGE, 2 picks RECTANGLE and anything else picks BANNER; the chosen preset
    // object is then configured and returned.
    val isSize = when (agent.sizeId) {
        1 -> ISBannerSize.LARGE
        2 -> ISBannerSize.RECTANGLE
        else -> ISBannerSize.BANNER
    }
    if (agent.size.isAdaptive) {
        isSize.setAdaptive(true)
        // An adaptive container takes the agent's width and height; otherwise the preset's own
        // dimensions are used.
        isSize.setContainerParams(ISContainerParams(agent.size.width, agent.size.height))
    } else {
        isSize.setAdaptive(false)
        isSize.setContainerParams(ISContainerParams(isSize.width, isSize.height))
    }
    return isSize
}

internal fun MediationAgent.reportImpression(impression: ImpressionData) {
    val typeName = impression.adUnit ?: return
    // Drops impressions for other ad types: the SDK unit name must start with the agent's ad type
    // name in lower case.
    if (!typeName.startsWith(adType.name.lowercase(Locale.ROOT))) return

    if (this is MaxAdapterHelper) {
        setNetwork(toNetworkDisplayName(impression.adNetwork ?: ""))
        setInstanceId(impression.instanceId)
    }

    // Missing revenue is reported as 0.0.
    onAdRevenuePaid(impression.revenue ?: .0, impression.precision.toPrecisionCode())
}

internal fun String.toPrecisionCode(): Int {
    // Case-sensitive: only exactly "BID" gives 1.
    return if (this == "BID") 1 else 0
}

internal fun MediationAgent.reportLoadError(err: IronSourceError?) {
    val errorCode = err?.errorCode
    // A null error or a null code reports "Null error" with 0.
    if (err == null || errorCode == null) {
        onAdFailedToLoad("Null error", 0)
        return
    }
    when (errorCode) {
        // Codes are grouped into fixed reports; for example, 1057 reports "Expired ads" with 1001
        // and 0.
        509, 1024, 1035, 606, 1058, 1158, 621, 3306 -> {
            onAdFailedToLoad(3)
        }
        510 -> {
            onAdFailedToLoad(err.errorMessage, 3)
        }
        520 -> {
            onAdFailedToLoad(2)
        }
        526 -> {
            onAdFailedToLoad(1004)
        }
        1057 -> {
            onAdFailedToLoad("Expired ads", 1001, 0)
        }
        604 -> {
            onAdFailedToLoad("Frequency capped", 0, 10000)
        }
        508, 600, 601, 602, 603, 607, 1010 -> {
            onAdFailedToLoad("Not initialized", 0, 10000)
        }
        501, 502, 505, 506, 615, 616,
        1020, 1021, 1029, 1031 -> {
            onAdFailedToLoad(err.errorMessage, 6)
        }
        else -> {
            // Unlisted codes keep the SDK text; for example, message "x" with code 999 becomes "x
            // Code: 999".
            onAdFailedToLoad("${err.errorMessage} Code: ${err.errorCode}", 0)
        }
    }
}
