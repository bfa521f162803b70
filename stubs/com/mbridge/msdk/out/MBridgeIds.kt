// Stand-in for the Mintegral SDK's shared types: the ids of a unit (with the bid token its ads load
// from), sizes, rewards and campaigns. Every load from a token answers on the main looper; an empty
// token answers "no fill".
package com.mbridge.msdk.out

import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper

class MBridgeIds(val placementId: String, val unitId: String) {
    var bidToken = ""
}

class BannerSize(val width: Int, val height: Int)

class RewardInfo(val isCompleteView: Boolean)

class Frame

open class Campaign(val appName: String?, val appDesc: String?) {
    val adCall: String? = "Open"
    val rating = 5.0
    val numberRating = 1
    val iconDrawable: Drawable? = null
    val iconUrl: String? = null
    val bigDrawable: Drawable? = null
    val imageUrl: String? = null
    val packageName: String? = null
}

internal fun onMain(action: () -> Unit) {
    Handler(Looper.getMainLooper()).post(action)
}

internal fun loadToken(token: String, loaded: () -> Unit, failed: (String) -> Unit) = onMain {
    if (token.isEmpty()) failed("no fill: empty bid token") else loaded()
}
