/*
 * Binds a device row layout for settings: a ConstraintLayout root holding an image, a status view,
 * a loading indicator, a menu button and two text views. bind treats the root itself as one of the
 * exposed views and looks up the other seven children by id, stopping at the first absent one. A
 * returned binding has all eight public view fields non-null. The inflate overloads create the
 * row, optionally under a parent, and pass it to bind.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.common.views.SbDeviceStatusView;
import com.wang.avi.AVLoadingIndicatorView;

public final class MainsettingsRowDeviceBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same object as rootView, assigned from the root cast in bind. It is a second handle on the row
   * root, not a child view.
   */
  @NonNull
  public final ConstraintLayout SBSettingsRowView;

  @NonNull
  public final TextView connectionTextView;

  @NonNull
  public final ImageView deviceImageView;

  @NonNull
  public final FrameLayout flDeviceImage;

  /**
   * Loading indicator type from the com.wang.avi library; the lookup result is cast to that class.
   */
  @NonNull
  public final AVLoadingIndicatorView indicatorView;

  @NonNull
  public final ImageButton menuButton;

  /**
   * App-defined status view, resolved by id and cast to its class like the platform views.
   */
  @NonNull
  public final SbDeviceStatusView statusView;

  @NonNull
  public final TextView titleTextView;

  private MainsettingsRowDeviceBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout SBSettingsRowView, @NonNull TextView connectionTextView,
      @NonNull ImageView deviceImageView, @NonNull FrameLayout flDeviceImage,
      @NonNull AVLoadingIndicatorView indicatorView, @NonNull ImageButton menuButton,
      @NonNull SbDeviceStatusView statusView, @NonNull TextView titleTextView) {
    this.rootView = rootView;
    this.SBSettingsRowView = SBSettingsRowView;
    this.connectionTextView = connectionTextView;
    this.deviceImageView = deviceImageView;
    this.flDeviceImage = flDeviceImage;
    this.indicatorView = indicatorView;
    this.menuButton = menuButton;
    this.statusView = statusView;
    this.titleTextView = titleTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainsettingsRowDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflated detached with the parent's layout params; a true attachToParent needs a non-null
   * parent for addView.
   */
  @NonNull
  public static MainsettingsRowDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.mainsettings_row_device, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainsettingsRowDeviceBinding bind(@NonNull View rootView) {
    // On the first missing child view, break out and report its resource name.
    int id;
    missingId: {
      // The root is cast before any lookup, so a root that is not a ConstraintLayout throws
      // ClassCastException at once, ahead of any missing-view error.
      ConstraintLayout SBSettingsRowView = (ConstraintLayout) rootView;

      // The seven children are checked in this order, and id is overwritten each time, so a break
      // leaves it on the view that was not found.
      id = R.id.connectionTextView;
      TextView connectionTextView = ViewBindings.findChildViewById(rootView, id);
      if (connectionTextView == null) {
        break missingId;
      }

      id = R.id.deviceImageView;
      ImageView deviceImageView = ViewBindings.findChildViewById(rootView, id);
      if (deviceImageView == null) {
        break missingId;
      }

      id = R.id.flDeviceImage;
      FrameLayout flDeviceImage = ViewBindings.findChildViewById(rootView, id);
      if (flDeviceImage == null) {
        break missingId;
      }

      id = R.id.indicatorView;
      AVLoadingIndicatorView indicatorView = ViewBindings.findChildViewById(rootView, id);
      if (indicatorView == null) {
        break missingId;
      }

      id = R.id.menuButton;
      ImageButton menuButton = ViewBindings.findChildViewById(rootView, id);
      if (menuButton == null) {
        break missingId;
      }

      id = R.id.statusView;
      SbDeviceStatusView statusView = ViewBindings.findChildViewById(rootView, id);
      if (statusView == null) {
        break missingId;
      }

      id = R.id.titleTextView;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      // The root is passed twice, once as rootView and once as SBSettingsRowView.
      return new MainsettingsRowDeviceBinding((ConstraintLayout) rootView, SBSettingsRowView,
          connectionTextView, deviceImageView, flDeviceImage, indicatorView, menuButton, statusView,
          titleTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
