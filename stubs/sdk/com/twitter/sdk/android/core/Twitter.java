// Stand-in for the Twitter SDK, which no registry serves: only the members the app calls.
package com.twitter.sdk.android.core;

public class Twitter {
  private static TwitterConfig config;

  /** Keeps the configuration, whose consumer pair the API client sends. */
  public static void initialize(TwitterConfig config) {
    Twitter.config = config;
  }

  static TwitterConfig getConfig() {
    return config;
  }
}
