/*
 * Binds a settings row layout rooted at a RelativeLayout with two TextViews, textView and
 * valueTextView. inflate passes the inflated root to bind, which finds both by id in that order
 * and throws on the first missing one, naming it by resource name.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;

public final class RowAppSettingsStatusTextBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView textView;

  @NonNull
  public final TextView valueTextView;

  private RowAppSettingsStatusTextBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView textView, @NonNull TextView valueTextView) {
    this.rootView = rootView;
    this.textView = textView;
    this.valueTextView = valueTextView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowAppSettingsStatusTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowAppSettingsStatusTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching the root. addView below does that instead, only when
    // attachToParent is true, and then needs a non-null parent.
    View root = inflater.inflate(R.layout.row_app_settings_status_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowAppSettingsStatusTextBinding bind(@NonNull View rootView) {
    int id;
    // id is rewritten before each lookup so that, after a break, it names the view that was not
    // found. For example, a layout lacking only valueTextView yields a message with that id's
    // resource name.
    missingId: {
      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.valueTextView;
      TextView valueTextView = ViewBindings.findChildViewById(rootView, id);
      if (valueTextView == null) {
        break missingId;
      }

      return new RowAppSettingsStatusTextBinding((RelativeLayout) rootView, textView, 
          valueTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
