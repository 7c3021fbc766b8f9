/*
 * Feed and search calls deliver parsed FeedResponse objects, while the other calls keep Retrofit's
 * Response wrapper or a plain body. In NetworkApiImpl, results arrive on the UI scheduler after
 * the work runs on the IO scheduler, except for getAppMenus, which keeps the caller's thread.
 */
package no.peldero.core.nyheter.network;

import no.peldero.core.citypulse.dto.CityPulseResponse;
import no.peldero.core.nyheter.network.responses.FeedResponse;
import no.peldero.core.nyheter.network.responses.MenuResponse;
import no.peldero.core.nyheter.network.responses.TopicResponse;
import no.peldero.core.nyheter.pojo.Device;

import okhttp3.ResponseBody;

import retrofit2.Response;

import rx.Observable;

public interface NetworkApi {
  /**
   * url is passed on as the full request URL.
   */
  Observable<FeedResponse> news(String url);
  Observable<FeedResponse> search(String query);
  Observable<Response<MenuResponse>> getAppMenus();
  /**
   * Takes only the item id; the implementation builds the request body that wraps it.
   */
  Observable<Response<ResponseBody>> postPushNotificationViews(String newsItemId);
  Observable<Response<ResponseBody>> putDevice(Device device);
  Observable<Response<TopicResponse>> getOrganizers();
  Observable<Response<TopicResponse>> getInterests();
  Observable<Response<TopicResponse>> getDistricts();
  Observable<Response<TopicResponse>> getAssociations();
  Observable<CityPulseResponse> pulse();
  Observable<Void> registerInstall(String code);
}
