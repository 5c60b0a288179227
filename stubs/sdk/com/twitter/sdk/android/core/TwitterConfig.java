// Stand-in for the Twitter SDK, which no registry serves: only the members the app calls.
package com.twitter.sdk.android.core;

import android.content.Context;

public class TwitterConfig {
  final TwitterAuthConfig twitterAuthConfig;

  private TwitterConfig(TwitterAuthConfig twitterAuthConfig) {
    this.twitterAuthConfig = twitterAuthConfig;
  }

  public static class Builder {
    private TwitterAuthConfig twitterAuthConfig;

    public Builder(Context context) {
    }

    public Builder twitterAuthConfig(TwitterAuthConfig twitterAuthConfig) {
      this.twitterAuthConfig = twitterAuthConfig;
      return this;
    }

    /** The stand-in writes no log of its own. */
    public Builder logger(DefaultLogger logger) {
      return this;
    }

    public Builder debug(boolean debug) {
      return this;
    }

    public TwitterConfig build() {
      return new TwitterConfig(twitterAuthConfig);
    }
  }
}
