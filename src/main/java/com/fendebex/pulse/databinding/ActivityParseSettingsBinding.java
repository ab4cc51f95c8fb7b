/*
 * Binds the activity_parse_settings layout, whose LinearLayout root holds a HeaderView, a
 * ComposeView and a shadow view. inflate produces the tree and calls bind. bind checks the three
 * ids in a fixed order and stops at the first one that is missing.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.common.views.HeaderView;

public final class ActivityParseSettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final HeaderView headerView;

  @NonNull
  public final ComposeView parseCompose;

  /**
   * This field is typed as plain View, so the lookup accepts any widget with the id view_shadow.
   */
  @NonNull
  public final View viewShadow;

  private ActivityParseSettingsBinding(@NonNull LinearLayout rootView,
      @NonNull HeaderView headerView, @NonNull ComposeView parseCompose,
      @NonNull View viewShadow) {
    this.rootView = rootView;
    this.headerView = headerView;
    this.parseCompose = parseCompose;
    this.viewShadow = viewShadow;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityParseSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing parent to inflate while attachToRoot is false lets the parent supply layout params
   * without adding the view twice when attachToParent is also true.
   */
  @NonNull
  public static ActivityParseSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_parse_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityParseSettingsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The lookups run in the order headerView, parseCompose, view_shadow, so if several are absent
    // only the first is named in the exception. The generic return of findChildViewById is cast on
    // assignment, so a view with the right id but the wrong class throws ClassCastException.
    missingId: {
      id = R.id.headerView;
      HeaderView headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      id = R.id.parseCompose;
      ComposeView parseCompose = ViewBindings.findChildViewById(rootView, id);
      if (parseCompose == null) {
        break missingId;
      }

      id = R.id.view_shadow;
      View viewShadow = ViewBindings.findChildViewById(rootView, id);
      if (viewShadow == null) {
        break missingId;
      }

      return new ActivityParseSettingsBinding((LinearLayout) rootView, headerView, parseCompose,
          viewShadow);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
