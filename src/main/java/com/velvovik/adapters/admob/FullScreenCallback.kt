/*
 * Forwards one fullscreen ad's SDK callbacks to its agent. Show, click, dismissal and show failure
 * map one to one, and paid events go through AdRequestHelper.sendPurchase. One instance serves as
 * both the content callback and the paid listener.
 */
package com.velvovik.adapters.admob

import com.velvovik.mediation.MediationAgent
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.OnPaidEventListener

internal class FullScreenCallback(private val agent: MediationAgent) : FullScreenContentCallback(),
    OnPaidEventListener {

    override fun onAdShowedFullScreenContent() {
        agent.onAdShown()
    }

    override fun onAdClicked() {
        agent.onAdClicked()
    }

    override fun onAdDismissedFullScreenContent() {
        agent.onAdClosed()
    }

    override fun onAdFailedToShowFullScreenContent(error: AdError) {
        // The agent gets only the message; the SDK error's code is not passed on.
        agent.onAdFailedToShow(Exception(error.message))
    }

    override fun onPaidEvent(value: AdValue) {
        AdRequestHelper.sendPurchase(agent, value)
    }
}
