package com.ixterix.trends.widget;

import android.content.Intent;

/** Runs one work item as JobIntentService's worker does: onHandleWork is protected. */
public final class UpdateServiceRunner {
  public static void handle(UpdateService service, Intent work) {
    service.onHandleWork(work);
  }
}
