// Stand-in for the Twitter SDK, which no registry serves: only the members the app calls.
package com.twitter.sdk.android.core;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import retrofit2.Response;

/** An error answer of the API: code and message of the first error in its body. */
public class TwitterApiException extends TwitterException {
  private int errorCode;
  private String errorMessage;

  public TwitterApiException(Response response) {
    super("HTTP request failed, status: " + response.code());
    try {
      JsonObject error = JsonParser.parseString(response.errorBody().string()).getAsJsonObject()
          .getAsJsonArray("errors").get(0).getAsJsonObject();
      errorCode = error.get("code").getAsInt();
      errorMessage = error.get("message").getAsString();
    } catch (Exception e) {
      // A body without errors leaves the code 0 and no message.
    }
  }

  public int getErrorCode() {
    return errorCode;
  }

  public String getErrorMessage() {
    return errorMessage;
  }
}
