/*
 * Binds the fragment_device_firmware_battery_check layout, a RelativeLayout root holding a
 * doneButton, an imageView and a topTextView, to a holder of final fields. inflate builds the tree
 * and delegates to bind, which looks the three ids up in that order and throws a
 * NullPointerException naming the first one absent.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;

public final class FragmentDeviceFirmwareBatteryCheckBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the given root to RelativeLayout, so the layout's root must be
   * one.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button doneButton;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView topTextView;

  private FragmentDeviceFirmwareBatteryCheckBinding(@NonNull RelativeLayout rootView,
      @NonNull Button doneButton, @NonNull ImageView imageView, @NonNull TextView topTextView) {
    this.rootView = rootView;
    this.doneButton = doneButton;
    this.imageView = imageView;
    this.topTextView = topTextView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDeviceFirmwareBatteryCheckBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDeviceFirmwareBatteryCheckBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view the layout root even when a parent is given, which bind
    // depends on; parent only contributes layout params.
    View root = inflater.inflate(R.layout.fragment_device_firmware_battery_check, parent, false);
    if (attachToParent) {
      // Needs a non-null parent when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDeviceFirmwareBatteryCheckBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which is reported in the exception.
    int id;
    // With no imageView, for example, control breaks here with id at R.id.imageView, the message
    // names imageView, and topTextView is never checked.
    missingId: {
      id = R.id.doneButton;
      Button doneButton = ViewBindings.findChildViewById(rootView, id);
      if (doneButton == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.topTextView;
      TextView topTextView = ViewBindings.findChildViewById(rootView, id);
      if (topTextView == null) {
        break missingId;
      }

      return new FragmentDeviceFirmwareBatteryCheckBinding((RelativeLayout) rootView, doneButton,
          imageView, topTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
