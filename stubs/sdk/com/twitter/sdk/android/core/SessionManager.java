// Stand-in for the Twitter SDK, which no registry serves: only the members the app calls.
package com.twitter.sdk.android.core;

/** Holds the signed-in session in memory, for this process. */
public class SessionManager {
  private TwitterSession activeSession;

  public TwitterSession getActiveSession() {
    return activeSession;
  }

  public void setActiveSession(TwitterSession session) {
    activeSession = session;
  }
}
