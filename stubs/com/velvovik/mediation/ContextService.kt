// Stand-in for the mediation SDK's ContextService (the host that loads the adapters): the app's
// context and its current activity.
package com.velvovik.mediation

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context

class ContextService(private val application: Context, var activityOrNull: Activity? = null) {

    val activity: Activity
        get() = activityOrNull ?: throw ActivityNotFoundException("No activity")

    val context: Context
        get() = activityOrNull ?: application
}
