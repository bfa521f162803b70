// Stand-in for the LevelPlay SDK's ad info, ad error and ad size.
package com.unity3d.mediation

import android.content.Context
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo

class LevelPlayAdInfo(ad: AdInfo) {
    val adNetwork = ad.adNetwork
    val instanceId = ad.instanceId
    /** 0 when unknown. */
    val revenue = ad.revenue ?: 0.0
    val precision = ad.precision
    val encryptedCPM = ad.encryptedCPM
}

class LevelPlayAdError(val errorCode: Int, val errorMessage: String?)

class LevelPlayAdSize(val width: Int, val height: Int) {
    companion object {
        @JvmField val BANNER = LevelPlayAdSize(320, 50)
        @JvmField val LARGE = LevelPlayAdSize(320, 90)
        @JvmField val MEDIUM_RECTANGLE = LevelPlayAdSize(300, 250)

        /** The adaptive size for the width in dp: 90 high from 728 wide, else 50. */
        fun createAdaptiveAdSize(context: Context, width: Int): LevelPlayAdSize? =
            LevelPlayAdSize(width, if (width >= 728) 90 else 50)
    }
}
