// Stand-in for the Mintegral SDK's AdChoices view: an empty image for the campaign.
package com.mbridge.msdk.widget

import android.content.Context
import android.widget.ImageView
import com.mbridge.msdk.out.Campaign

class MBAdChoice(context: Context) : ImageView(context) {
    fun setCampaign(campaign: Campaign) {}
}
