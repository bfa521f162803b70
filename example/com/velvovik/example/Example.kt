/*
 * One Robolectric run that sets up the host and then calls each network's example in turn. setUp
 * must come first, since every example uses its activity, context service and StandInExchange.
 */
package com.velvovik.example

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The example: for each network, init its adapter, load and show each format it offers, run each
 * bidding unit's auction, and print the events. Not a test: it asserts nothing.
 */
@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun run() {
        ExampleHost.setUp()
        appLovinExample()
        yandexExample()
        adManagerExample()
        vungleExample()
        mintegralExample()
        inMobiExample()
        unityExample()
        chartboostExample()
        ironSourceExample()
    }
}
