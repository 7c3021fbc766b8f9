/*
 * Adds device, newspaper-token, JSON and User-Agent headers to every outgoing request, with values
 * read from NyheterCore each time a request is sent.
 */
package no.peldero.core.nyheter.network.interceptor

import no.peldero.core.nyheter.core.NyheterCore
import okhttp3.Interceptor
import okhttp3.Response

class SuperlocalInterceptor: Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()

        val requestBuilder = request.newBuilder()

        // addHeader appends instead of replacing, so a request that already has one of these names
        // ends up with two values.
        requestBuilder
            .addHeader("X-Device-Identifier", NyheterCore.getDeviceId())
            .addHeader("X-Newspaper-Token", NyheterCore.getNewspaperToken())
            .addHeader("Content-Type", "application/json")
            .addHeader("Accept", "application/json")
            .addHeader("User-Agent", NyheterCore.getAppUserAgent())

        // Requests are immutable, so the rebuilt copy is the one passed on.
        request = requestBuilder.build()

        return chain.proceed(request)
    }
}
