// Stand-in for the mediation SDK's CAS entry point (the host that loads the adapters): the host's
// shared state that the adapters read, set by the app (the example, the tests).
package com.cleversolutions.ads.android

import android.location.Location
import com.velvovik.mediation.ContextService
import com.velvovik.mediation.MediationPrivacy

object CAS {
    class Settings {
        var debugMode = false
        var mutedAdSounds = false
        var userID = ""
    }

    class TargetingOptions {
        /** Zero or less is unset. */
        var age = 0
        /** 1 male, 2 female, anything else unset. */
        var gender = 0
        var location: Location? = null
    }

    @JvmStatic val settings = Settings()
    @JvmStatic val targetingOptions = TargetingOptions()
    @JvmStatic val privacy = MediationPrivacy()
    @JvmStatic lateinit var contextService: ContextService
}
