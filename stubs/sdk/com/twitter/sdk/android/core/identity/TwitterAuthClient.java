// Stand-in for the Twitter SDK's sign-in, which is not rebuilt: it signs in with the token and
// secret given by the system properties twitter.auth.token and twitter.auth.secret, as a person's
// account on the phone would; without them it fails as when the person cancels.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthException;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {
  public static final String TOKEN_PROPERTY = "twitter.auth.token";
  public static final String SECRET_PROPERTY = "twitter.auth.secret";

  public void authorize(Activity activity, Callback<TwitterSession> callback) {
    String token = System.getProperty(TOKEN_PROPERTY);
    String secret = System.getProperty(SECRET_PROPERTY);
    if (token == null || secret == null) {
      callback.failure(new TwitterAuthException("Sign-in was cancelled."));
      return;
    }
    TwitterSession session = new TwitterSession(new TwitterAuthToken(token, secret), 0, null);
    TwitterCore.getInstance().getSessionManager().setActiveSession(session);
    callback.success(new Result<>(session, null));
  }

  /** The stand-in opens no screen, so there is no result to take. */
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
  }
}
