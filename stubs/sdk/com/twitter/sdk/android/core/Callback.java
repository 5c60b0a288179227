// Stand-in for the Twitter SDK, which no registry serves: only the members the app calls.
package com.twitter.sdk.android.core;

import retrofit2.Call;
import retrofit2.Response;

/** Turns Retrofit's answer into success, or failure with an API or a transport error. */
public abstract class Callback<T> implements retrofit2.Callback<T> {
  public abstract void success(Result<T> result);

  public abstract void failure(TwitterException exception);

  @Override
  public final void onResponse(Call<T> call, Response<T> response) {
    if (response.isSuccessful()) {
      success(new Result<>(response.body(), response));
    } else {
      failure(new TwitterApiException(response));
    }
  }

  @Override
  public final void onFailure(Call<T> call, Throwable t) {
    failure(new TwitterException("Request failed", t));
  }
}
