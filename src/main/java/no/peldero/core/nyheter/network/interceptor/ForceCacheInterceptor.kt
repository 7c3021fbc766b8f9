package no.peldero.core.nyheter.network.interceptor

import android.content.Context
import android.net.ConnectivityManager
import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Without a connection, requests are answered from the HTTP cache only, however stale; a request
 * with nothing cached then fails with 504.
 */
class ForceCacheInterceptor(context: Context) : Interceptor {

    private val connectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = if (isNetworkAvailable()) {
            chain.request()
        } else {
            chain.request().newBuilder().cacheControl(CacheControl.FORCE_CACHE).build()
        }
        return chain.proceed(request)
    }

    private fun isNetworkAvailable(): Boolean =
        connectivityManager.activeNetworkInfo?.isConnected == true
}
