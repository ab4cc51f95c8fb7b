/*
 * Gives typed access to the fragment_device_haptic_core_options layout, a LinearLayout holding two
 * included rows, each wrapped in a row binding of a different type. It works standalone through
 * inflate. It also works nested: the device haptic screen binding passes the view it found for its
 * coreOptions include to bind.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;

public final class FragmentDeviceHapticCoreOptionsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RowHapticsCoreBinding coreRow1;

  /**
   * Bound with RowHapticsCoreSpecialBinding, not the row binding type used for coreRow1.
   */
  @NonNull
  public final RowHapticsCoreSpecialBinding coreRow2;

  private FragmentDeviceHapticCoreOptionsBinding(@NonNull LinearLayout rootView,
      @NonNull RowHapticsCoreBinding coreRow1, @NonNull RowHapticsCoreSpecialBinding coreRow2) {
    this.rootView = rootView;
    this.coreRow1 = coreRow1;
    this.coreRow2 = coreRow2;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDeviceHapticCoreOptionsBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDeviceHapticCoreOptionsBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only lends layout params; it must be non-null when attachToParent is true,
    // because addView is called on it below.
    View root = inflater.inflate(R.layout.fragment_device_haptic_core_options, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDeviceHapticCoreOptionsBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out with its id.
    int id;
    missingId: {
      id = R.id.coreRow1;
      View coreRow1 = ViewBindings.findChildViewById(rootView, id);
      if (coreRow1 == null) {
        break missingId;
      }
      // The row binding is built as soon as its view is found, so anything this bind throws
      // surfaces before coreRow2 is looked up.
      RowHapticsCoreBinding binding_coreRow1 = RowHapticsCoreBinding.bind(coreRow1);

      id = R.id.coreRow2;
      View coreRow2 = ViewBindings.findChildViewById(rootView, id);
      if (coreRow2 == null) {
        break missingId;
      }
      RowHapticsCoreSpecialBinding binding_coreRow2 = RowHapticsCoreSpecialBinding.bind(coreRow2);

      // Throws ClassCastException if the root is not a LinearLayout.
      return new FragmentDeviceHapticCoreOptionsBinding((LinearLayout) rootView, binding_coreRow1,
          binding_coreRow2);
    }
    // id holds whichever of the two row ids failed; a layout lacking coreRow2, for example, yields
    // a message with that id's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
