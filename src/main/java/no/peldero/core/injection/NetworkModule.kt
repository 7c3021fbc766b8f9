/*
 * Koin module that builds the app's networking stack: a shared Gson, an environment repository, an
 * OkHttp client with a disk cache and interceptors, and one Retrofit instance built on top of
 * them. Retrofit then creates the service interfaces, which Koin injects by type into MenuLoader
 * and NetworkApiImpl. Every binding is a singleton, so all consumers share one client and one
 * cache.
 */
package no.peldero.core.injection

import com.facebook.stetho.okhttp3.StethoInterceptor
import com.google.gson.Gson
import no.peldero.core.feed.FeedService
import no.peldero.core.nyheter.json.GsonBuilderConfiguration
import no.peldero.core.nyheter.network.ApiInterface
import no.peldero.core.nyheter.network.NetworkApi
import no.peldero.core.nyheter.network.NetworkApiImpl
import no.peldero.core.nyheter.network.interceptor.CertificateTransparencyInterceptor
import no.peldero.core.nyheter.network.interceptor.ForceCacheInterceptor
import no.peldero.core.nyheter.network.interceptor.SuperlocalInterceptor
import no.peldero.core.nyheter.ui.sidemenu.MenuLoader
import no.peldero.core.userprofile.UserProfileService
import no.peldero.core.userprofile.env.EnvironmentRepository
import okhttp3.Cache
import okhttp3.OkHttpClient
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

val networkModule = module {
    // createdAtStart makes Koin build Gson when the module starts, not on its first get.
    single(createdAtStart = true) { GsonBuilderConfiguration.instance }
    single { EnvironmentRepository(androidContext()) }
    single {
        // The cache holds 10 * 1024 * 1024 = 10,485,760 bytes in the app cache dir.
        // ForceCacheInterceptor is an application interceptor, so it runs once per call, before
        // the cache. Network interceptors run only when a request goes to the network, so cache
        // hits skip them.
        OkHttpClient
            .Builder()
            .cache(Cache(androidContext().cacheDir, 10 * 1024 * 1024))
            .addNetworkInterceptor(SuperlocalInterceptor())
            .addInterceptor(ForceCacheInterceptor(androidContext()))
            .addNetworkInterceptor(StethoInterceptor())
            .addNetworkInterceptor(
                CertificateTransparencyInterceptor(androidContext(), get<EnvironmentRepository>()).instance
            )
            .build()
    }
    single {
        // Retrofit stores the base URL once, when this singleton is first built.
        Retrofit
            .Builder()
            .baseUrl(get<EnvironmentRepository>().endpointUrl)
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(get<Gson>()))
            .client(get<OkHttpClient>())
            .build()
    }
    single { get<Retrofit>().create(ApiInterface::class.java) }
    single { get<Retrofit>().create(UserProfileService::class.java) }
    single { get<Retrofit>().create(FeedService::class.java) }
    // Koin fills both get() calls from the parameter types of the MenuLoader constructor.
    single { MenuLoader(androidContext(), get(), get()) }
    // Bound under the NetworkApi interface, so consumers must request NetworkApi, not
    // NetworkApiImpl.
    single<NetworkApi> {
        NetworkApiImpl(
            get(),
            get(),
            get(),
            androidContext(),
            AndroidSchedulers.mainThread(),
            Schedulers.io()
        )
    }
}
