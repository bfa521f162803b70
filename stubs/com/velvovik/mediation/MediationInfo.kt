// Stand-in for the mediation SDK's MediationInfo (the host that loads the adapters): one network
// entry of the host's configuration, with the ids the adapter needs in its settings.
package com.velvovik.mediation

import org.json.JSONObject

class MediationInfo(val net: String, private val settings: JSONObject) {
    fun readSettings(): JSONObject = settings
}
