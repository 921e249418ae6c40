/*
 * Builds the app's REST client: one Retrofit RestAdapter aimed at the configured host, with a Gson
 * converter that uses GMTDateTypeAdapter for dates. Full logging goes to the app Logger, and an
 * interceptor adds default headers, the auth token and a User-Agent to every request. The adapter
 * then creates one proxy per service interface, and callers use these through the public final
 * fields.
 */
package com.prilalio.android.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.prilalio.android.constant.Config;
import com.prilalio.android.constant.ConfigInterface;
import com.prilalio.android.constant.Constants;
import com.prilalio.android.utils.Logger;

import java.util.Date;
import java.util.Map;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

/**
 * Under Guice the instance is a singleton, so the adapter and proxies are built once per injector.
 */
@Singleton
public class PrilaLioApi {
  /**
   * Field initializers run before the constructor body, so config is set when the endpoint and
   * interceptor read it.
   */
  ConfigInterface config = Config.get();
  public final RigsApi rigs;
  public final WellsApi wells;
  public final UserApi user;
  public final ContractorsApi contractors;
  public final RigPositionsApi rigPositions;
  public final SearchApi search;
  public final FeedbackApi feedback;
  public final SupportApi support;

  @Inject
  public PrilaLioApi() {
    Gson gson = new GsonBuilder()
        .registerTypeAdapter(Date.class, new GMTDateTypeAdapter())
        .create();

    // FULL logging sends request and response headers and bodies, token query included, through
    // logger().
    RestAdapter restAdapter = new RestAdapter.Builder()
        .setLogLevel(RestAdapter.LogLevel.FULL)
        .setLog(logger())
        .setEndpoint(config.getHOST_URL())
        .setConverter(new GsonConverter(gson))
        .setRequestInterceptor(requestInterceptorAddDefaults())
        .build();

    rigs = restAdapter.create(RigsApi.class);
    wells = restAdapter.create(WellsApi.class);
    user = restAdapter.create(UserApi.class);
    contractors = restAdapter.create(ContractorsApi.class);
    rigPositions = restAdapter.create(RigPositionsApi.class);
    search = restAdapter.create(SearchApi.class);
    feedback = restAdapter.create(FeedbackApi.class);
    support = restAdapter.create(SupportApi.class);
  }

  /**
   * Runs for each request and reads Constants.CURRENT_AUTH_TOKEN then, so a token set later
   * applies to later requests. Default headers come first, then the token as an already-encoded
   * query parameter, then the User-Agent.
   */
  RequestInterceptor requestInterceptorAddDefaults() {
    return new RequestInterceptor() {
      @Override
      public void intercept(RequestFacade request) {
        for (Map.Entry<String, String> e : config.getDefaultHeaders().entrySet()) {
          request.addHeader(e.getKey(), e.getValue());
        }
        request.addEncodedQueryParam("authentication_token", Constants.CURRENT_AUTH_TOKEN);
        request.addHeader("User-Agent", "PrilaLioApp-Android/" + Constants.VERSION_NAME);
      }
    };
  }

  private RestAdapter.Log logger() {
    return new RestAdapter.Log() {
      @Override
      public void log(String message) {
        Logger.info(message);
      }
    };
  }
}
