/*
 * Implements NetworkApi on top of the Retrofit ApiInterface. Most methods check for an active
 * connection when called, then compose the shared scheduler transformer so that requests run on IO
 * and results reach UI. news and search turn the raw body into a FeedResponse with FeedParser.
 * Offline handling differs by method: news fails with IllegalStateException, search and putDevice
 * complete empty, and the topic, pulse and install calls fail with NetworkErrorException.
 * getAppMenus and postPushNotificationViews make no connectivity check.
 */
package no.peldero.core.nyheter.network;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.Gson;

import java.util.concurrent.TimeUnit;

import no.peldero.core.citypulse.dto.CityPulseResponse;
import no.peldero.core.nyheter.helpers.FeedParser;
import no.peldero.core.nyheter.network.responses.FeedResponse;
import no.peldero.core.nyheter.network.responses.MenuResponse;
import no.peldero.core.nyheter.network.responses.RequestParcel;
import no.peldero.core.nyheter.network.responses.TopicResponse;
import no.peldero.core.nyheter.pojo.Device;
import no.peldero.core.nyheter.pojo.PushNotificationViews;

import okhttp3.ResponseBody;

import retrofit2.Response;

import rx.Observable;
import rx.Scheduler;

public class NetworkApiImpl implements NetworkApi {
  private static final String TAG = NetworkApiImpl.class.getSimpleName();
  private static final String NO_INTERNET = "No Internet Connection";

  protected ApiInterface mApiInterface;
  protected Gson mGson;
  protected FeedParser mFeedParser;
  protected Context mContext;

  /**
   * These fields are only stored; the transformer captures the constructor arguments, so
   * reassigning these fields does not change where requests run.
   */
  Scheduler uiThread;
  Scheduler ioThread;

  /**
   * Built once with raw types and shared by every call; applySchedulers casts it to each needed
   * type.
   */
  private final Observable.Transformer schedulersTransformer;

  private final ConnectivityManager mConnectivityManager;

  public NetworkApiImpl(ApiInterface apiInterface, Gson gson, FeedParser feedParser, Context context, Scheduler ui, Scheduler io) {
    mApiInterface = apiInterface;
    mGson = gson;
    mFeedParser = feedParser;
    mContext = context;
    uiThread = ui;
    ioThread = io;

    // subscribeOn(io) runs the request on IO and observeOn(ui) delivers results on UI.
    // unsubscribeOn(io) keeps unsubscription, which cancels the HTTP call, off the UI thread.
    schedulersTransformer =  o -> ((Observable) o)
        .subscribeOn(io)
        .observeOn(ui)
        .unsubscribeOn(io);

    mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
  }

  @Override
  public Observable<FeedResponse> news(String url) {
    // The check runs when news is called, not when the result is subscribed to, so an Observable
    // built offline still fails if it is subscribed after the network returns.
    if (isNetworkAvailable()) {
      return mApiInterface.news(url)
          .compose(applySchedulers())
          .map(response -> {
            // This map comes after observeOn(ui), so parsing the body stream runs on the UI
            // scheduler.
            if (response.isSuccessful()) {
              try {
                return mFeedParser.parseFeed(response.body().byteStream());
              } catch (NullPointerException e) {
                throw new IllegalStateException();
              }
            } else {
              throw new IllegalStateException();
            }
          });
    } else {
      return Observable.error(new IllegalStateException());
    }
  }

  @Override
  public Observable<FeedResponse> search(String query) {
    if (isNetworkAvailable()) {
      return mApiInterface.search(query)
          .compose(applySchedulers())
          .map(response -> {
            if (response.isSuccessful()) {
              return mFeedParser.parseFeed(response.body().byteStream());
            } else {
              throw new RuntimeException(response.errorBody().toString());
            }
          });
    } else {
      // Offline search emits nothing and no error, so subscribers see only onCompleted.
      return Observable.empty();
    }
  }

  @Override
  public Observable<Response<MenuResponse>> getAppMenus() {
    // Has no connectivity check and no schedulers, so the request runs on whichever thread
    // subscribes.
    return mApiInterface.getAppMenus();
  }

  /**
   * retryWhen resubscribes to the delayed source, so each retry waits for the 1-second timer and
   * then for the 10-second delay again. Since range(1, 3) supplies only three attempt numbers, at
   * most three retries are requested.
   */
  @Override
  public Observable<Response<ResponseBody>> postPushNotificationViews(String newsItemId) {
    // Delayed by 10 seconds, retried up to 3 times with 1 second between attempts
    return mApiInterface.postPushNotificationViews(
        new RequestParcel(new PushNotificationViews(newsItemId)))
        .delaySubscription(10, TimeUnit.SECONDS)
        .retryWhen(observable -> observable
            .zipWith(Observable.range(1, 3), (throwable, attempt) -> attempt)
            .flatMap(attempt -> Observable.timer(1, TimeUnit.SECONDS)))
        .compose(applySchedulers());
  }

  @Override
  public Observable<Response<ResponseBody>> putDevice(Device device) {
    if (isNetworkAvailable()) {
      return mApiInterface.putDevice(new RequestParcel(device))
          .compose(applySchedulers());
    } else {
      return Observable.empty();
    }
  }

  @Override
  public Observable<Response<TopicResponse>> getOrganizers() {
    if (isNetworkAvailable()) {
      return mApiInterface.getOrganizers().compose(applySchedulers());
    } else {
      // Offline, this call and the pulse and install calls fail with a NetworkErrorException
      // carrying the NO_INTERNET message.
      return Observable.error(new NetworkErrorException(NO_INTERNET));
    }
  }

  @Override
  public Observable<Response<TopicResponse>> getInterests() {
    if (isNetworkAvailable()) {
      return mApiInterface.getInterests().compose(applySchedulers());
    } else {
      return Observable.error(new NetworkErrorException(NO_INTERNET));
    }
  }

  @Override
  public Observable<Response<TopicResponse>> getDistricts() {
    if (isNetworkAvailable()) {
      return mApiInterface.getDistricts().compose(applySchedulers());
    } else {
      return Observable.error(new NetworkErrorException(NO_INTERNET));
    }
  }

  @Override
  public Observable<Response<TopicResponse>> getAssociations() {
    if (isNetworkAvailable()) {
      return mApiInterface.getAssociations().compose(applySchedulers());
    } else {
      return Observable.error(new NetworkErrorException(NO_INTERNET));
    }
  }

  @Override
  public Observable<CityPulseResponse> pulse() {
    if (isNetworkAvailable()) {
      return mApiInterface.getCityPulse().compose(applySchedulers());
    } else {
      return Observable.error(new NetworkErrorException(NO_INTERNET));
    }
  }

  @Override
  public Observable<Void> registerInstall(String code) {
    if (isNetworkAvailable()) {
      return mApiInterface.postInstall(code).compose(applySchedulers());
    } else {
      return Observable.error(new NetworkErrorException(NO_INTERNET));
    }
  }

  /**
   * The cast is unchecked but holds for any T, because the transformer changes only threads and
   * never the items.
   */
  private <T> Observable.Transformer<T, T> applySchedulers() {
    return (Observable.Transformer<T, T>) schedulersTransformer;
  }

  /**
   * getActiveNetworkInfo returns null when there is no default network; a connected result does
   * not show whether the server answers.
   */
  private boolean isNetworkAvailable() {
    NetworkInfo activeNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
  }

}
