// Stand-in for the Twitter SDK, which no registry serves: only the members the app calls.
package com.twitter.sdk.android.core;

public class TwitterAuthException extends TwitterException {
  public TwitterAuthException(String message) {
    super(message);
  }
}
