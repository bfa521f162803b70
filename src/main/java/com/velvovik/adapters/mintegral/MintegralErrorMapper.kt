/*
 * Turns a possibly null SDK message into a failure code plus the text reported with it.
 */
package com.velvovik.adapters.mintegral

/**
 * Maps the SDK's error message to the agent's failure (code, message): a timeout is 2, no fill 3,
 * an invalid unit or token 6, anything else 0.
 */
internal object MintegralErrorMapper {
    fun makeError(message: String?): Pair<Int, String> {
        val text = message ?: "Unknown error"
        val lower = text.lowercase()
        // The checks run in order on the lowercased text, so the first match wins. For example,
        // "Timeout: no fill" gives 2, not 3.
        val code = when {
            "timeout" in lower -> 2
            "no fill" in lower || "no ads" in lower -> 3
            "invalid" in lower -> 6
            else -> 0
        }
        return code to text
    }
}
