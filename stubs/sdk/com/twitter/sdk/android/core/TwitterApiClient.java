// Stand-in for the Twitter SDK, which no registry serves: only the members the app calls.
package com.twitter.sdk.android.core;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit services on the API's base URL, taken from the system property twitter.api.url, each
 * request sending the consumer key and the session's token. Signing is the sign-in service's
 * business and is not rebuilt.
 */
public class TwitterApiClient {
  public static final String BASE_URL_PROPERTY = "twitter.api.url";

  private final Retrofit retrofit;

  public TwitterApiClient(TwitterSession session, OkHttpClient client) {
    String authorization = "OAuth oauth_consumer_key=\"" + Twitter.getConfig().twitterAuthConfig.consumerKey
        + "\", oauth_token=\"" + session.getAuthToken().token + "\"";
    OkHttpClient authorized = client.newBuilder()
        .addInterceptor(chain -> chain.proceed(
            chain.request().newBuilder().header("Authorization", authorization).build()))
        .build();
    retrofit = new Retrofit.Builder()
        .baseUrl(System.getProperty(BASE_URL_PROPERTY, "https://api.twitter.com/"))
        .client(authorized)
        .addConverterFactory(GsonConverterFactory.create())
        .build();
  }

  protected <T> T getService(Class<T> service) {
    return retrofit.create(service);
  }
}
