// Stand-in for the Chartboost SDK's events and errors (com.chartboost.sdk.events): each event
// carries the ad id; each error its code.
package com.chartboost.sdk.events

open class ChartboostEvent(val adID: String?)
class CacheEvent(adID: String?) : ChartboostEvent(adID)
class ShowEvent(adID: String?) : ChartboostEvent(adID)
class ImpressionEvent(adID: String?) : ChartboostEvent(adID)
class ClickEvent(adID: String?) : ChartboostEvent(adID)
class DismissEvent(adID: String?) : ChartboostEvent(adID)
class RewardEvent(adID: String?) : ChartboostEvent(adID)

class CacheError(val code: Code) {
    /**
     * There are only three codes here. The real SDK's enum has more, such as SESSION_NOT_STARTED.
     */
    enum class Code { INTERNAL, NETWORK_FAILURE, NO_AD_FOUND }
}

data class ShowError(val code: Code, val exception: Exception? = null) {
    enum class Code { INTERNET_UNAVAILABLE, NO_CACHED_AD }
}

class ClickError(val code: Code) {
    enum class Code { INTERNAL }
}
