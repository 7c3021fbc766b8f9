// Stand-in for the AppNexus SDK's ResultCode (com.appnexus.opensdk), written from how this
// project's code calls it: the reason handed to onAdRequestFailed. This stand-in serves no ads,
// so its one answer is that the request could not be filled.
package com.appnexus.opensdk;

public enum ResultCode {
    UNABLE_TO_FILL
}
