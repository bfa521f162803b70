// Stand-in for the IronSource SDK's ContextProvider: holds the activity the SDK shows on.
package com.ironsource.environment

import android.app.Activity

class ContextProvider private constructor() {
    private var activity: Activity? = null

    fun updateActivity(activity: Activity) {
        this.activity = activity
    }

    companion object {
        private val instance = ContextProvider()
        fun getInstance() = instance
    }
}
