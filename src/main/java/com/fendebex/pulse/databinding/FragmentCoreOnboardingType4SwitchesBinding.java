/*
 * Gives typed access to the views of the fragment_core_onboarding_type_4_switches layout. Either
 * inflate overload inflates that layout and passes its root to bind. bind looks up all twenty-four
 * ids under the root in a fixed order and hands the results to the private constructor. A missing
 * id ends the lookups with a NullPointerException that names it, so no partially filled binding
 * can exist. Four numbered rows and a bluetooth-permission row each get a SBSettingsRowView, a
 * check ImageView, a TextView and a TealSwitchCompat; row 4 alone has an extra sub text view.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.commons.ui.SBSettingsRowView;
import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.common.views.TealSwitchCompat;

/**
 * Has no public constructor; instances come only from bind, and both inflate overloads end there.
 */
public final class FragmentCoreOnboardingType4SwitchesBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final SBSettingsRowView SBSettingsBluetoothPermission;

  @NonNull
  public final SBSettingsRowView SBSettingsRowView1;

  @NonNull
  public final SBSettingsRowView SBSettingsRowView2;

  @NonNull
  public final SBSettingsRowView SBSettingsRowView3;

  @NonNull
  public final SBSettingsRowView SBSettingsRowView4;

  @NonNull
  public final Button actionButton;

  @NonNull
  public final ImageView checkImageView1;

  @NonNull
  public final ImageView checkImageView2;

  @NonNull
  public final ImageView checkImageView3;

  @NonNull
  public final ImageView checkImageView4;

  @NonNull
  public final ImageView ivBluetoothPermissionCheck;

  @NonNull
  public final TextView rowSubTextView4;

  @NonNull
  public final TextView rowTextView1;

  @NonNull
  public final TextView rowTextView2;

  @NonNull
  public final TextView rowTextView3;

  @NonNull
  public final TextView rowTextView4;

  @NonNull
  public final TealSwitchCompat switchBluetoothPermission;

  @NonNull
  public final TealSwitchCompat switchView1;

  @NonNull
  public final TealSwitchCompat switchView2;

  @NonNull
  public final TealSwitchCompat switchView3;

  @NonNull
  public final TealSwitchCompat switchView4;

  @NonNull
  public final TextView tvBluetoothPermission;

  @NonNull
  public final TextView tvSubtitle;

  @NonNull
  public final TextView tvTitle;

  /**
   * Only bind calls this. The constructor does no checks of its own and only copies the
   * twenty-five references into final fields.
   */
  private FragmentCoreOnboardingType4SwitchesBinding(@NonNull ConstraintLayout rootView,
      @NonNull SBSettingsRowView SBSettingsBluetoothPermission,
      @NonNull SBSettingsRowView SBSettingsRowView1, @NonNull SBSettingsRowView SBSettingsRowView2,
      @NonNull SBSettingsRowView SBSettingsRowView3, @NonNull SBSettingsRowView SBSettingsRowView4,
      @NonNull Button actionButton, @NonNull ImageView checkImageView1,
      @NonNull ImageView checkImageView2, @NonNull ImageView checkImageView3,
      @NonNull ImageView checkImageView4, @NonNull ImageView ivBluetoothPermissionCheck,
      @NonNull TextView rowSubTextView4, @NonNull TextView rowTextView1,
      @NonNull TextView rowTextView2, @NonNull TextView rowTextView3, @NonNull TextView rowTextView4,
      @NonNull TealSwitchCompat switchBluetoothPermission, @NonNull TealSwitchCompat switchView1,
      @NonNull TealSwitchCompat switchView2, @NonNull TealSwitchCompat switchView3,
      @NonNull TealSwitchCompat switchView4, @NonNull TextView tvBluetoothPermission,
      @NonNull TextView tvSubtitle, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.SBSettingsBluetoothPermission = SBSettingsBluetoothPermission;
    this.SBSettingsRowView1 = SBSettingsRowView1;
    this.SBSettingsRowView2 = SBSettingsRowView2;
    this.SBSettingsRowView3 = SBSettingsRowView3;
    this.SBSettingsRowView4 = SBSettingsRowView4;
    this.actionButton = actionButton;
    this.checkImageView1 = checkImageView1;
    this.checkImageView2 = checkImageView2;
    this.checkImageView3 = checkImageView3;
    this.checkImageView4 = checkImageView4;
    this.ivBluetoothPermissionCheck = ivBluetoothPermissionCheck;
    this.rowSubTextView4 = rowSubTextView4;
    this.rowTextView1 = rowTextView1;
    this.rowTextView2 = rowTextView2;
    this.rowTextView3 = rowTextView3;
    this.rowTextView4 = rowTextView4;
    this.switchBluetoothPermission = switchBluetoothPermission;
    this.switchView1 = switchView1;
    this.switchView2 = switchView2;
    this.switchView3 = switchView3;
    this.switchView4 = switchView4;
    this.tvBluetoothPermission = tvBluetoothPermission;
    this.tvSubtitle = tvSubtitle;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the view bind received, the top of the tree that holds all the fields.
    return rootView;
  }

  @NonNull
  public static FragmentCoreOnboardingType4SwitchesBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Without a parent the root is inflated with no parent-derived layout params and stays
    // detached; the caller must add it to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCoreOnboardingType4SwitchesBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. Attaching is done separately so that the
    // layout's own root, not the parent that LayoutInflater would otherwise return, reaches bind.
    View root = inflater.inflate(R.layout.fragment_core_onboarding_type_4_switches, parent, false);
    // A true attachToParent requires a non-null parent, since addView is invoked on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCoreOnboardingType4SwitchesBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // The ids are tried in this order. For example, with both switchView2 and tvTitle missing, the
    // exception names switchView2 because the break happens at the first null.
    missingId: {
      id = R.id.SBSettingsBluetoothPermission;
      // The lookup covers views below rootView, and its result is cast to the local's type, so a
      // view of the wrong class under this id throws ClassCastException before the null check.
      SBSettingsRowView SBSettingsBluetoothPermission = ViewBindings.findChildViewById(rootView, id);
      if (SBSettingsBluetoothPermission == null) {
        break missingId;
      }

      id = R.id.SBSettingsRowView1;
      SBSettingsRowView SBSettingsRowView1 = ViewBindings.findChildViewById(rootView, id);
      if (SBSettingsRowView1 == null) {
        break missingId;
      }

      id = R.id.SBSettingsRowView2;
      SBSettingsRowView SBSettingsRowView2 = ViewBindings.findChildViewById(rootView, id);
      if (SBSettingsRowView2 == null) {
        break missingId;
      }

      id = R.id.SBSettingsRowView3;
      SBSettingsRowView SBSettingsRowView3 = ViewBindings.findChildViewById(rootView, id);
      if (SBSettingsRowView3 == null) {
        break missingId;
      }

      id = R.id.SBSettingsRowView4;
      SBSettingsRowView SBSettingsRowView4 = ViewBindings.findChildViewById(rootView, id);
      if (SBSettingsRowView4 == null) {
        break missingId;
      }

      id = R.id.actionButton;
      Button actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.checkImageView1;
      ImageView checkImageView1 = ViewBindings.findChildViewById(rootView, id);
      if (checkImageView1 == null) {
        break missingId;
      }

      id = R.id.checkImageView2;
      ImageView checkImageView2 = ViewBindings.findChildViewById(rootView, id);
      if (checkImageView2 == null) {
        break missingId;
      }

      id = R.id.checkImageView3;
      ImageView checkImageView3 = ViewBindings.findChildViewById(rootView, id);
      if (checkImageView3 == null) {
        break missingId;
      }

      id = R.id.checkImageView4;
      ImageView checkImageView4 = ViewBindings.findChildViewById(rootView, id);
      if (checkImageView4 == null) {
        break missingId;
      }

      id = R.id.iv_bluetooth_permission_check;
      ImageView ivBluetoothPermissionCheck = ViewBindings.findChildViewById(rootView, id);
      if (ivBluetoothPermissionCheck == null) {
        break missingId;
      }

      id = R.id.rowSubTextView4;
      TextView rowSubTextView4 = ViewBindings.findChildViewById(rootView, id);
      if (rowSubTextView4 == null) {
        break missingId;
      }

      id = R.id.rowTextView1;
      TextView rowTextView1 = ViewBindings.findChildViewById(rootView, id);
      if (rowTextView1 == null) {
        break missingId;
      }

      id = R.id.rowTextView2;
      TextView rowTextView2 = ViewBindings.findChildViewById(rootView, id);
      if (rowTextView2 == null) {
        break missingId;
      }

      id = R.id.rowTextView3;
      TextView rowTextView3 = ViewBindings.findChildViewById(rootView, id);
      if (rowTextView3 == null) {
        break missingId;
      }

      id = R.id.rowTextView4;
      TextView rowTextView4 = ViewBindings.findChildViewById(rootView, id);
      if (rowTextView4 == null) {
        break missingId;
      }

      id = R.id.switch_bluetooth_permission;
      TealSwitchCompat switchBluetoothPermission = ViewBindings.findChildViewById(rootView, id);
      if (switchBluetoothPermission == null) {
        break missingId;
      }

      id = R.id.switchView1;
      TealSwitchCompat switchView1 = ViewBindings.findChildViewById(rootView, id);
      if (switchView1 == null) {
        break missingId;
      }

      id = R.id.switchView2;
      TealSwitchCompat switchView2 = ViewBindings.findChildViewById(rootView, id);
      if (switchView2 == null) {
        break missingId;
      }

      id = R.id.switchView3;
      TealSwitchCompat switchView3 = ViewBindings.findChildViewById(rootView, id);
      if (switchView3 == null) {
        break missingId;
      }

      id = R.id.switchView4;
      TealSwitchCompat switchView4 = ViewBindings.findChildViewById(rootView, id);
      if (switchView4 == null) {
        break missingId;
      }

      id = R.id.tv_bluetooth_permission;
      TextView tvBluetoothPermission = ViewBindings.findChildViewById(rootView, id);
      if (tvBluetoothPermission == null) {
        break missingId;
      }

      id = R.id.tvSubtitle;
      TextView tvSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubtitle == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only after all twenty-four lookups succeeded; the cast fails with
      // ClassCastException if the root is not a ConstraintLayout.
      return new FragmentCoreOnboardingType4SwitchesBinding((ConstraintLayout) rootView,
          SBSettingsBluetoothPermission, SBSettingsRowView1, SBSettingsRowView2, SBSettingsRowView3,
          SBSettingsRowView4, actionButton, checkImageView1, checkImageView2, checkImageView3,
          checkImageView4, ivBluetoothPermissionCheck, rowSubTextView4, rowTextView1, rowTextView2,
          rowTextView3, rowTextView4, switchBluetoothPermission, switchView1, switchView2,
          switchView3, switchView4, tvBluetoothPermission, tvSubtitle, tvTitle);
    }
    // id still holds the last id tried, which is the one that returned null, and getResourceName
    // turns it into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
