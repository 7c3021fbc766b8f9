/*
 * Declares the Retrofit endpoints for a deals widget, each addressed by its numeric widget_id.
 * Three calls return RxJava Observables wrapping a DealsResponse, while postStatistic is a suspend
 * call that sends a LocalOffersImpression as the JSON body.
 */
package no.peldero.core.nyheter.network

import no.peldero.core.localOffers.tracking.LocalOffersImpression
import no.peldero.core.nyheter.pojo.DealsPromotion
import no.peldero.core.nyheter.pojo.DealsResponse
import no.peldero.core.nyheter.pojo.DealsWidgetStream
import no.peldero.core.nyheter.pojo.DisplaySettings
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import rx.Observable

interface DealsApi {
    /**
     * Paths start with a slash, so Retrofit resolves them from the host root and drops any path in
     * the base URL; preload is sent as 3 when the caller omits it.
     */
    @GET("/api/public/v1/widgets/{widget_id}/stream")
    fun getPromotionStream(@Path("widget_id") widgetId: Long, @Query("preload") preload: Int = 3): Observable<DealsResponse<DealsWidgetStream>>

    @GET("/api/public/v1/widgets/{widget_id}/promotions")
    fun getPromotions(@Path("widget_id") widgetId: Long, @Query("ids") ids: DealsResponse<List<Long>>): Observable<DealsResponse<List<DealsPromotion>>>

    @GET("/api/public/v1/widgets/{widget_id}/display_settings")
    fun getWidgetSettings(@Path("widget_id") widgetId: Long): Observable<DealsResponse<DisplaySettings>>

    @POST("/api/public/v1/widgets/{widget_id}/measurements")
    suspend fun postStatistic(
        @Path("widget_id") widgetId: Long,
        @Body measurements: LocalOffersImpression
    )
}
