// Stand-in for the Mintegral SDK's native media view: an empty frame for the campaign's media.
package com.mbridge.msdk.nativex.view

import android.content.Context
import android.widget.FrameLayout
import com.mbridge.msdk.out.Campaign
import com.mbridge.msdk.out.OnMBMediaViewListener

class MBMediaView(context: Context) : FrameLayout(context) {
    fun setVideoSoundOnOff(on: Boolean) {}

    /**
     * Shows nothing; Mintegral's view plays the campaign's media.
     */
    fun setNativeAd(campaign: Campaign) {}

    fun setOnMediaViewListener(listener: OnMBMediaViewListener) {}

    fun destory() {}
}
