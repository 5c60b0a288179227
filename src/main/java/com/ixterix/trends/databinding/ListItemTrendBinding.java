/*
 * Binds the list_item_trend layout, whose root is a single TextView, so callers get that view both
 * as the root and as the text1 field.
 */
package com.ixterix.trends.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ixterix.trends.R;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class ListItemTrendBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView text1;

  private ListItemTrendBinding(@NonNull TextView rootView, @NonNull TextView text1) {
    this.rootView = rootView;
    this.text1 = text1;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemTrendBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemTrendBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.list_item_trend, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemTrendBinding bind(@NonNull View rootView) {
    // There are no id lookups here, so a null root is rejected directly with the message rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // text1 and the root are the same TextView; a root of any other type fails this cast with
    // ClassCastException.
    TextView text1 = (TextView) rootView;

    return new ListItemTrendBinding((TextView) rootView, text1);
  }
}
