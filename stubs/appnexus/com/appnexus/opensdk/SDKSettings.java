// Stand-in for the AppNexus SDK's SDKSettings (com.appnexus.opensdk), written from how this
// project's code calls it: the global switch for ad requests over HTTPS.
package com.appnexus.opensdk;

public final class SDKSettings {

    private SDKSettings() {
    }

    /** This stand-in sends no ad requests, so there is no scheme to switch. */
    public static void useHttps(boolean useHttps) {
    }
}
