// Stand-in for the Twitter SDK, which no registry serves: only the members the app calls.
package com.twitter.sdk.android.core;

import retrofit2.Response;

public class Result<T> {
  public final T data;
  public final Response response;

  public Result(T data, Response response) {
    this.data = data;
    this.response = response;
  }
}
