/*
 * Gives typed references to the views of the row_header_device_settings layout so callers avoid
 * repeated lookups. inflate builds the view tree without letting the inflater attach it, adds it
 * to the parent only when asked, and then hands the root to bind. bind looks up all eight child
 * views in a fixed order. The first one not found stops the lookups and raises a
 * NullPointerException naming that id's resource, so a binding is only created when every view
 * exists.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.common.views.SbDeviceStatusView;
import com.wang.avi.AVLoadingIndicatorView;

/**
 * Instances come only from bind, which sets every public field to a view it actually found.
 */
public final class RowHeaderDeviceSettingsBinding implements ViewBinding {
  /**
   * The layout root, exposed through getRoot rather than as a public field.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final AVLoadingIndicatorView indicatorView;

  @NonNull
  public final LinearLayout leftLayout;

  @NonNull
  public final TextView nameView;

  @NonNull
  public final SbDeviceStatusView statusView;

  @NonNull
  public final RelativeLayout topView;

  @NonNull
  public final TextView updateAlertView;

  @NonNull
  public final TextView versionView;

  private RowHeaderDeviceSettingsBinding(@NonNull RelativeLayout rootView, @NonNull ImageView imageView,
      @NonNull AVLoadingIndicatorView indicatorView, @NonNull LinearLayout leftLayout,
      @NonNull TextView nameView, @NonNull SbDeviceStatusView statusView,
      @NonNull RelativeLayout topView, @NonNull TextView updateAlertView,
      @NonNull TextView versionView) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.indicatorView = indicatorView;
    this.leftLayout = leftLayout;
    this.nameView = nameView;
    this.statusView = statusView;
    this.topView = topView;
    this.updateAlertView = updateAlertView;
    this.versionView = versionView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowHeaderDeviceSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for a detached tree: with no parent the root gets no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowHeaderDeviceSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with false lets the inflater build the root's layout params from it while
    // the attach is decided below. The parent must be non-null when attachToParent is true, since
    // addView is called on it.
    View root = inflater.inflate(R.layout.row_header_device_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowHeaderDeviceSettingsBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    // Every failed lookup breaks out of this block to the throw after it; only a complete set of
    // views reaches the return inside it.
    missingId: {
      id = R.id.imageView;
      ImageView imageView = rootView.findViewById(id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.indicatorView;
      AVLoadingIndicatorView indicatorView = rootView.findViewById(id);
      if (indicatorView == null) {
        break missingId;
      }

      id = R.id.leftLayout;
      LinearLayout leftLayout = rootView.findViewById(id);
      if (leftLayout == null) {
        break missingId;
      }

      id = R.id.nameView;
      TextView nameView = rootView.findViewById(id);
      if (nameView == null) {
        break missingId;
      }

      id = R.id.statusView;
      SbDeviceStatusView statusView = rootView.findViewById(id);
      if (statusView == null) {
        break missingId;
      }

      id = R.id.topView;
      RelativeLayout topView = rootView.findViewById(id);
      if (topView == null) {
        break missingId;
      }

      id = R.id.updateAlertView;
      TextView updateAlertView = rootView.findViewById(id);
      if (updateAlertView == null) {
        break missingId;
      }

      id = R.id.versionView;
      TextView versionView = rootView.findViewById(id);
      if (versionView == null) {
        break missingId;
      }

      // The root must itself be a RelativeLayout, or this cast throws ClassCastException.
      return new RowHeaderDeviceSettingsBinding((RelativeLayout) rootView, imageView,
          indicatorView, leftLayout, nameView, statusView, topView, updateAlertView, versionView);
    }
    // Turns the numeric id of the missing view into its full resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
