// Stand-in for the Chartboost SDK's Mediation (com.chartboost.sdk): names the mediation that
// loads the ads, handed to each ad.
package com.chartboost.sdk

class Mediation(mediationType: String, adapterVersion: String)
