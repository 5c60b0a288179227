/*
 * Wraps the views of the activity_configuration layout in one object, so callers reach the
 * floating button, fragment container, message area, progress bar and retry button through fields
 * instead of repeated lookups. Callers either call inflate, which builds the layout and hands its
 * root to bind, or call bind on a view they already hold. bind resolves all six children by id and
 * builds the object only when every one is found.
 */
package com.ixterix.trends.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ixterix.trends.R;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class ActivityConfigurationBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FloatingActionButton fab;

  @NonNull
  public final FragmentContainerView fragmentContainerView;

  @NonNull
  public final TextView message;

  @NonNull
  public final LinearLayout messageContainer;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final Button retry;

  /**
   * Private so that instances only come from bind, which has already checked every argument
   * against null.
   */
  private ActivityConfigurationBinding(@NonNull FrameLayout rootView,
      @NonNull FloatingActionButton fab, @NonNull FragmentContainerView fragmentContainerView,
      @NonNull TextView message, @NonNull LinearLayout messageContainer,
      @NonNull ProgressBar progress, @NonNull Button retry) {
    this.rootView = rootView;
    this.fab = fab;
    this.fragmentContainerView = fragmentContainerView;
    this.message = message;
    this.messageContainer = messageContainer;
    this.progress = progress;
    this.retry = retry;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityConfigurationBinding inflate(@NonNull LayoutInflater inflater) {
    // Builds a detached layout: with no parent, the root gets no parent-derived layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityConfigurationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false even when attaching, so the parent only supplies layout parameters and the view
    // is added by addView below. A true attachToParent with a null parent fails there with a
    // NullPointerException.
    View root = inflater.inflate(R.layout.activity_configuration, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityConfigurationBinding bind(@NonNull View rootView) {
    // Each lookup records its id; a missing view breaks out to report that id.
    int id;
    missingId: {
      id = R.id.fab;
      FloatingActionButton fab = rootView.findViewById(id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.fragment_container_view;
      FragmentContainerView fragmentContainerView = rootView.findViewById(id);
      if (fragmentContainerView == null) {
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

      // The root must itself be a FrameLayout; any other root type makes this cast throw
      // ClassCastException.
      return new ActivityConfigurationBinding((FrameLayout) rootView, fab, fragmentContainerView,
          message, messageContainer, progress, retry);
    }
    // Turns the first id that failed to resolve into its full resource name, of the form
    // package:id/name, so the error names the absent view rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
