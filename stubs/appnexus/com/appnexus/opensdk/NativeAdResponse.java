// Stand-in for the AppNexus SDK's NativeAdResponse (com.appnexus.opensdk): only named as a
// parameter type by this project's ad listeners.
package com.appnexus.opensdk;

public interface NativeAdResponse {
}
