/*
 * Routes the impression holder's network-name setter, null included, into setNetwork, the one
 * method implementers must supply.
 */
package com.velvovik.adapters.ironsource

/**
 * An ImpressionInfoHolder whose serving network is set through setNetwork. Only such an agent
 * takes the serving network and instance id from an impression (reportImpression).
 */
internal interface MaxAdapterHelper : ImpressionInfoHolder {
    fun setNetwork(name: String?)

    override fun setNetworkName(networkName: String?) = setNetwork(networkName)
}
