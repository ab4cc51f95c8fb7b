/*
 * Wraps the toolbar_sb_status layout: a FrameLayout root holding an AVLoadingIndicatorView and an
 * SbDeviceStatusView, both required. inflate builds the tree and calls bind. bind looks up the
 * indicator first and then the status view, and throws a NullPointerException naming the first id
 * it cannot find.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.common.views.SbDeviceStatusView;
import com.wang.avi.AVLoadingIndicatorView;

public final class ToolbarSbStatusBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AVLoadingIndicatorView indicatorView;

  @NonNull
  public final SbDeviceStatusView statusView;

  private ToolbarSbStatusBinding(@NonNull FrameLayout rootView,
      @NonNull AVLoadingIndicatorView indicatorView, @NonNull SbDeviceStatusView statusView) {
    this.rootView = rootView;
    this.indicatorView = indicatorView;
    this.statusView = statusView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolbarSbStatusBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToolbarSbStatusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached so that bind receives the FrameLayout root. When
    // attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.toolbar_sb_status, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToolbarSbStatusBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.indicatorView;
      // The result type is inferred from the variable, so a view with this id but of another class
      // throws ClassCastException instead of reaching the missing-id path.
      AVLoadingIndicatorView indicatorView = ViewBindings.findChildViewById(rootView, id);
      if (indicatorView == null) {
        break missingId;
      }

      id = R.id.statusView;
      SbDeviceStatusView statusView = ViewBindings.findChildViewById(rootView, id);
      if (statusView == null) {
        break missingId;
      }

      // The root must be a FrameLayout, or the cast throws.
      return new ToolbarSbStatusBinding((FrameLayout) rootView, indicatorView, statusView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
