// Stand-in for the IronSource SDK's Placement: the placement a reward is given for.
package com.ironsource.mediationsdk.model

class Placement(val placementName: String)
