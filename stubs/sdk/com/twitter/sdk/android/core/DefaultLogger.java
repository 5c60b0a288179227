// Stand-in for the Twitter SDK, which no registry serves: only the members the app calls.
package com.twitter.sdk.android.core;

public class DefaultLogger {
  public DefaultLogger(int logLevel) {
  }
}
