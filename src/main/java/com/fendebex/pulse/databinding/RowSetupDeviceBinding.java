/*
 * Binds the row_setup_device layout, whose RelativeLayout root holds nested layouts, text views,
 * images, a loading indicator and a custom status view. inflate creates the tree, either detached
 * or attached to a parent, and always hands it to bind. bind looks up ten children by id in a
 * fixed order and casts the root itself into rlRowSetupDevice. If any lookup returns null, bind
 * stops there and throws with that view's resource name, so a returned binding holds a non-null
 * reference in every field.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.common.views.SbDeviceStatusView;
import com.wang.avi.AVLoadingIndicatorView;

public final class RowSetupDeviceBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Found by a lookup under the root, so it is a different RelativeLayout from rootView and
   * rlRowSetupDevice; the field keeps the capitalised spelling of its id.
   */
  @NonNull
  public final RelativeLayout SBSettingsRowView;

  @NonNull
  public final TextView connectionTextView;

  @NonNull
  public final ImageView deviceImageView;

  @NonNull
  public final FrameLayout flDeviceImage;

  @NonNull
  public final AVLoadingIndicatorView indicatorView;

  @NonNull
  public final ImageView ivExclamation;

  /**
   * Holds the root itself, the same object that getRoot returns.
   */
  @NonNull
  public final RelativeLayout rlRowSetupDevice;

  /**
   * bind relies only on a view with id statusView existing and being of this class; a view of
   * another class fails the implied cast with ClassCastException.
   */
  @NonNull
  public final SbDeviceStatusView statusView;

  @NonNull
  public final LinearLayout textLayout;

  @NonNull
  public final TextView titleTextView;

  @NonNull
  public final TextView tvDeviceName;

  private RowSetupDeviceBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout SBSettingsRowView, @NonNull TextView connectionTextView,
      @NonNull ImageView deviceImageView, @NonNull FrameLayout flDeviceImage,
      @NonNull AVLoadingIndicatorView indicatorView, @NonNull ImageView ivExclamation,
      @NonNull RelativeLayout rlRowSetupDevice, @NonNull SbDeviceStatusView statusView,
      @NonNull LinearLayout textLayout, @NonNull TextView titleTextView,
      @NonNull TextView tvDeviceName) {
    this.rootView = rootView;
    this.SBSettingsRowView = SBSettingsRowView;
    this.connectionTextView = connectionTextView;
    this.deviceImageView = deviceImageView;
    this.flDeviceImage = flDeviceImage;
    this.indicatorView = indicatorView;
    this.ivExclamation = ivExclamation;
    this.rlRowSetupDevice = rlRowSetupDevice;
    this.statusView = statusView;
    this.textLayout = textLayout;
    this.titleTextView = titleTextView;
    this.tvDeviceName = tvDeviceName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowSetupDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowSetupDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false and adding the view afterwards keeps the parent's layout
    // parameters and lets bind run on the root either way. A true flag needs a non-null parent.
    View root = inflater.inflate(R.layout.row_setup_device, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowSetupDeviceBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      // Ten lookups run in this order, each setting id first. For example, if both titleTextView
      // and tv_device_name are absent, the message names titleTextView because it is checked
      // earlier.
      id = R.id.SBSettingsRowView;
      RelativeLayout SBSettingsRowView = ViewBindings.findChildViewById(rootView, id);
      if (SBSettingsRowView == null) {
        break missingId;
      }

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
      // The indicator comes from a third-party library; as with every lookup, a view with this id
      // but of another type throws ClassCastException at the assignment.
      AVLoadingIndicatorView indicatorView = ViewBindings.findChildViewById(rootView, id);
      if (indicatorView == null) {
        break missingId;
      }

      id = R.id.ivExclamation;
      ImageView ivExclamation = ViewBindings.findChildViewById(rootView, id);
      if (ivExclamation == null) {
        break missingId;
      }

      // Taken from the root instead of a lookup, so it can never trigger the missing-view path. A
      // root that is not a RelativeLayout throws ClassCastException here, after the first six
      // lookups succeed.
      RelativeLayout rlRowSetupDevice = (RelativeLayout) rootView;

      id = R.id.statusView;
      SbDeviceStatusView statusView = ViewBindings.findChildViewById(rootView, id);
      if (statusView == null) {
        break missingId;
      }

      id = R.id.textLayout;
      LinearLayout textLayout = ViewBindings.findChildViewById(rootView, id);
      if (textLayout == null) {
        break missingId;
      }

      id = R.id.titleTextView;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      id = R.id.tv_device_name;
      TextView tvDeviceName = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceName == null) {
        break missingId;
      }

      // The root is cast a second time for rootView; both casts yield the same object.
      return new RowSetupDeviceBinding((RelativeLayout) rootView, SBSettingsRowView,
          connectionTextView, deviceImageView, flDeviceImage, indicatorView, ivExclamation,
          rlRowSetupDevice, statusView, textLayout, titleTextView, tvDeviceName);
    }
    // getResourceName resolves the id against the root's resources, so the message shows the id's
    // resource name rather than its integer value.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
