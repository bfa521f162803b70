// Stand-in for the Mintegral SDK's full campaign: a campaign that says whether it has a video.
package com.mbridge.msdk.foundation.entity

import com.mbridge.msdk.out.Campaign

class CampaignEx(appName: String?, appDesc: String?, val videoUrlEncode: String?) :
    Campaign(appName, appDesc)
