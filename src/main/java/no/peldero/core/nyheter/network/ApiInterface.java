/*
 * Retrofit declarations of the backend endpoints, each returning an RxJava 1 Observable, with
 * relative paths resolved against the Retrofit base URL. Methods typed Observable<Response<T>>
 * emit the response even for non-2xx codes, so the caller must check isSuccessful. Those typed
 * with a plain body (Sensors, CityPulseResponse, Void) signal an error on non-2xx codes instead.
 */
package no.peldero.core.nyheter.network;

import com.google.gson.JsonObject;

import no.peldero.core.citypulse.dto.CityPulseResponse;
import no.peldero.core.nyheter.network.responses.MenuResponse;
import no.peldero.core.nyheter.network.responses.RequestParcel;
import no.peldero.core.nyheter.network.responses.Sensors;
import no.peldero.core.nyheter.network.responses.TopicResponse;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

import rx.Observable;

public interface ApiInterface {

  @GET("api/v2/menu")
  Observable<Response<MenuResponse>> getAppMenus();

  @POST("api/v2/push_notification_views")
  Observable<Response<ResponseBody>> postPushNotificationViews(@Body RequestParcel requestParcel);

  @PUT("api/v2/device")
  Observable<Response<ResponseBody>> putDevice(@Body RequestParcel requestParcel);

  @GET
  Observable<Response<ResponseBody>> news(@Url String url);

  /**
   * The query is URL-encoded into the query string, so "bus" gives
   * api/v2/news_items_search?query=bus.
   */
  @GET("api/v2/news_items_search")
  Observable<Response<ResponseBody>> search(@Query("query") String query);

  @GET("api/v2/calendar/organizers")
  Observable<Response<TopicResponse>> getOrganizers();

  @GET("api/v2/interests")
  Observable<Response<TopicResponse>> getInterests();

  @GET("api/v2/districts")
  Observable<Response<TopicResponse>> getDistricts();

  @GET("community/api/v2/associations")
  Observable<Response<TopicResponse>> getAssociations();

  @POST("referral/api/mobile/actions/installation")
  Observable<Void> postInstall(@Query("referrer_id") String code);

  @GET("api/v2/news_items/{newsId}")
  @Headers("Accept: application/json")
  Observable<Response<JsonObject>> getInternalNews(@Path("newsId") String newsId);

  @GET("citizen/api/v2/sensors")
  Observable<Sensors> sensors();

  @GET("city_pulse/api/v1/pulse")
  Observable<CityPulseResponse> getCityPulse();

}
