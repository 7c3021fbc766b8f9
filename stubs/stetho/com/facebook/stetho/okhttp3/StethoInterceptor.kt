// Stand-in for Stetho's okhttp3 StethoInterceptor, written from how this project's code calls it:
// the debugging bridge has no served package here, so the request passes through unchanged.
package com.facebook.stetho.okhttp3

import okhttp3.Interceptor
import okhttp3.Response

class StethoInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response = chain.proceed(chain.request())
}
