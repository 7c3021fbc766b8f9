/*
 * Builds a shared OkHttp client and a Retrofit implementation of ApiInterface, each created on
 * first access and then reused. Every request passes through the header interceptor, the Stetho
 * inspection interceptor and the certificate transparency check, and responses can be cached on
 * disk. JSON is converted with the Gson instance from GsonBuilderConfiguration.
 */
package no.peldero.core.nyheter.network

import android.content.Context
import com.facebook.stetho.okhttp3.StethoInterceptor
import com.google.gson.Gson
import no.peldero.core.nyheter.json.GsonBuilderConfiguration
import no.peldero.core.nyheter.network.interceptor.CertificateTransparencyInterceptor
import no.peldero.core.nyheter.network.interceptor.SuperlocalInterceptor
import no.peldero.core.userprofile.env.EnvironmentRepository
import okhttp3.Cache
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class ApiModule(context: Context, environmentRepository: EnvironmentRepository) {

    private val gson: Gson by lazy {
        GsonBuilderConfiguration.instance
    }

    val httpClient: OkHttpClient by lazy {
        // Network interceptors run in the order they are added and are skipped for responses
        // served from the cache, which holds at most 10 MiB (10 * 1024 * 1024 bytes) in the app's
        // cache directory.
        OkHttpClient.Builder()
            .cache(Cache(context.cacheDir, (10 * 1024 * 1024).toLong()))
            .addNetworkInterceptor(SuperlocalInterceptor())
            .addNetworkInterceptor(StethoInterceptor())
            .addNetworkInterceptor(CertificateTransparencyInterceptor(context, environmentRepository).instance)
            .build()

    }
    val apiInterface: ApiInterface by lazy {
        // The base URL is read only on first access, so later changes to endpointUrl do not reach
        // this instance.
        val baseApiUrl = environmentRepository.endpointUrl

        Retrofit.Builder()
            .baseUrl(baseApiUrl)
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .client(httpClient)
            .build()
            .create(ApiInterface::class.java)
    }

}
