// Stand-in for the brand-safety SDK's touch detection: it is told of each touch on an ad view and
// keeps nothing; the touch goes on to the view.
package com.safedk.android.analytics.brandsafety

import android.view.MotionEvent
import android.view.View

object DetectTouchUtils {
    @JvmStatic
    fun viewOnTouch(sdkPackage: String, view: View, event: MotionEvent?) {
    }
}
