/*
 * Wraps the row_settings_switch layout in an object exposing its switch and title views as final
 * fields. inflate builds the view tree and always finishes through bind. bind looks up swStatus
 * and then tvTitle and throws a NullPointerException naming the first one it cannot find. The root
 * ConstraintLayout is stored twice, once as the private root and once as the public clParent.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.common.views.TealSwitchCompat;

public final class RowSettingsSwitchBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clParent;

  @NonNull
  public final TealSwitchCompat swStatus;

  @NonNull
  public final AppCompatTextView tvTitle;

  private RowSettingsSwitchBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clParent, @NonNull TealSwitchCompat swStatus,
      @NonNull AppCompatTextView tvTitle) {
    this.rootView = rootView;
    this.clParent = clParent;
    this.swStatus = swStatus;
    this.tvTitle = tvTitle;
  }

  @NonNull
  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowSettingsSwitchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowSettingsSwitchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied by the explicit addView below rather than by the inflater, so the
    // view is fully inflated before it joins parent; true with a null parent fails on addView.
    View root = inflater.inflate(R.layout.row_settings_switch, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowSettingsSwitchBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so the error can name the missing view
    int id;
    // Lookups run in field order, and the first missing view ends the block with id naming it; a
    // layout lacking both swStatus and tvTitle reports swStatus.
    missingId: {
      // The cast requires the layout root to be a ConstraintLayout and throws ClassCastException
      // otherwise.
      ConstraintLayout clParent = (ConstraintLayout) rootView;

      id = R.id.swStatus;
      TealSwitchCompat swStatus = ViewBindings.findChildViewById(rootView, id);
      if (swStatus == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      AppCompatTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new RowSettingsSwitchBinding((ConstraintLayout) rootView, clParent, swStatus, tvTitle);
    }
    // getResourceName turns the numeric id into its full resource name so the message identifies
    // the view in readable form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
