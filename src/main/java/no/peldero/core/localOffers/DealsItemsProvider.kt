/*
 * Fetches deals widget display settings, promotion lists and impression statistics through a
 * Retrofit DealsApi built for the requested host. Settings are cached in memory per widget id
 * after the first fetch and delivered on the main thread; promotion streams are not cached and
 * leave threading to the caller.
 */
package no.peldero.core.localOffers

import com.google.gson.Gson

import java.util.Collections

import no.peldero.core.localOffers.tracking.LocalOffersImpression
import no.peldero.core.nyheter.network.DealsApi
import no.peldero.core.nyheter.pojo.DealsPromotion
import no.peldero.core.nyheter.pojo.DisplaySettings

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class DealsItemsProvider(
    private val gson: Gson,
    private val httpClient: OkHttpClient
) {
    /**
     * Keyed by widget id only, so the same id requested with another host returns the cached
     * settings. Synchronized, since responses are stored on io threads.
     */
    private val settings: MutableMap<Long, DisplaySettings> = Collections.synchronizedMap(mutableMapOf())

    /**
     * A cached id emits at once; otherwise the fetched settings are stored before reaching the
     * subscriber. Two concurrent misses both fetch, and the later store wins.
     */
    fun getWidgetSettings(id: Long, host: String): Observable<DisplaySettings> = (if (settings.containsKey(id)) {
        Observable.just(settings[id])
    } else {
        getDealsApi(host).getWidgetSettings(id).map { it.data }.doOnNext { settings[id] = it }
    })
        .subscribeOn(Schedulers.io())
        .map { it!! }
        .observeOn(AndroidSchedulers.mainThread())

    /**
     * Only the preloaded list from the response is emitted.
     */
    fun getPromotionStream(id: Long, host: String): Observable<List<DealsPromotion>> =
        getDealsApi(host)
            .getPromotionStream(id, 10_000)
            .map { it.data.preloaded }

    suspend fun pushMeasurements(localOffersImpression: LocalOffersImpression, id: Long, host: String) {
        getDealsApi(host).postStatistic(id, localOffersImpression)
    }

    /**
     * Each call builds a new Retrofit instance and DealsApi proxy, sharing the injected client and
     * Gson.
     */
    private fun getDealsApi(host: String): DealsApi =
        Retrofit.Builder()
                .baseUrl(host)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(httpClient)
                .build()
                .create(DealsApi::class.java)
    }
