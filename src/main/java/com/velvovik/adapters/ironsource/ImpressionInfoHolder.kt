/*
 * Lets the bidding unit read an agent's load info, as AdInfo or LevelPlayAdInfo, and pass the
 * serving network and instance id into it.
 */
package com.velvovik.adapters.ironsource

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.unity3d.mediation.LevelPlayAdInfo

/**
 * An agent that keeps the ad info of its load and takes the serving network and instance id from
 * the bidding unit.
 */
internal interface ImpressionInfoHolder {
    fun getAdInfo(): AdInfo?
    fun getLevelPlayAdInfo(): LevelPlayAdInfo?
    fun setNetworkName(networkName: String?)
    fun setInstanceId(instanceId: String?)
}
