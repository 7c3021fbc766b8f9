// Stand-in for the AppNexus SDK's AdSize (com.appnexus.opensdk), written from how this project's
// code calls it: a banner size in dp.
package com.appnexus.opensdk

class AdSize(val width: Int, val height: Int)
