/*
 * Gives typed access to the views of the appwidget layout: a toolbar with title, logo background
 * and overflow image, a grid of trends, a message area with a retry button, a progress bar and a
 * sign-in button. inflate builds the layout and passes its root to bind, and bind can also be
 * called directly on an existing root. bind looks up ten child views by id in a fixed order and
 * stops at the first that is absent, throwing an exception that names it. A returned object
 * therefore has every field set.
 */
package com.ixterix.trends.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ixterix.trends.R;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class AppwidgetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView logoBackground;

  @NonNull
  public final TextView message;

  @NonNull
  public final LinearLayout messageContainer;

  @NonNull
  public final ImageView overflow;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final Button retry;

  /**
   * The same object as rootView, exposed publicly; it comes from casting the root, not from an id
   * lookup.
   */
  @NonNull
  public final LinearLayout root;

  @NonNull
  public final Button signInWithTwitter;

  @NonNull
  public final TextView title;

  @NonNull
  public final LinearLayout toolbar;

  @NonNull
  public final GridView trends;

  /**
   * Private so that instances only come from bind, after all ten lookups have succeeded.
   */
  private AppwidgetBinding(@NonNull LinearLayout rootView, @NonNull ImageView logoBackground,
      @NonNull TextView message, @NonNull LinearLayout messageContainer,
      @NonNull ImageView overflow, @NonNull ProgressBar progress, @NonNull Button retry,
      @NonNull LinearLayout root, @NonNull Button signInWithTwitter, @NonNull TextView title,
      @NonNull LinearLayout toolbar, @NonNull GridView trends) {
    this.rootView = rootView;
    this.logoBackground = logoBackground;
    this.message = message;
    this.messageContainer = messageContainer;
    this.overflow = overflow;
    this.progress = progress;
    this.retry = retry;
    this.root = root;
    this.signInWithTwitter = signInWithTwitter;
    this.title = title;
    this.toolbar = toolbar;
    this.trends = trends;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppwidgetBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so no parent-derived layout parameters are applied to the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppwidgetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false even when attaching, so the parent only supplies layout parameters; attaching
    // happens through addView, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.appwidget, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppwidgetBinding bind(@NonNull View rootView) {
    // Each lookup records its id; a missing view breaks out to report that id.
    int id;
    missingId: {
      id = R.id.logo_background;
      ImageView logoBackground = rootView.findViewById(id);
      if (logoBackground == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = rootView.findViewById(id);
      if (message == null) {
        break missingId;
      }

      id = R.id.message_container;
      LinearLayout messageContainer = rootView.findViewById(id);
      if (messageContainer == null) {
        break missingId;
      }

      id = R.id.overflow;
      ImageView overflow = rootView.findViewById(id);
      if (overflow == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = rootView.findViewById(id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.retry;
      Button retry = rootView.findViewById(id);
      if (retry == null) {
        break missingId;
      }

      // No lookup is needed for root, so this step cannot break out of the block. Its cast fails
      // with ClassCastException if the layout root is not a LinearLayout.
      LinearLayout root = (LinearLayout) rootView;

      id = R.id.sign_in_with_twitter;
      Button signInWithTwitter = rootView.findViewById(id);
      if (signInWithTwitter == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      id = R.id.toolbar;
      LinearLayout toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.trends;
      GridView trends = rootView.findViewById(id);
      if (trends == null) {
        break missingId;
      }

      // rootView and root receive the same LinearLayout instance.
      return new AppwidgetBinding((LinearLayout) rootView, logoBackground, message, messageContainer,
          overflow, progress, retry, root, signInWithTwitter, title, toolbar, trends);
    }
    // Only the first missing id is reported. For example, if both title and trends are absent, the
    // message names title, because it is checked earlier.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
