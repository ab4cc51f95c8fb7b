/*
 * Binds eight views of R.layout.fragment_foot_pedal_input_menu, including a RecyclerView, a
 * TealSwitchCompat, a HeaderView and an SBSettingsTopView, to public final fields. inflate builds
 * the tree without letting the inflater attach it, adds it to the parent only when asked, and then
 * passes the root to bind. bind checks the ids in a fixed order and calls the private constructor
 * only if all eight are found below the root; otherwise it throws, naming the first missing id.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.common.views.HeaderView;
import com.fendebex.pulse.ui.common.views.SBSettingsTopView;
import com.fendebex.pulse.ui.common.views.TealSwitchCompat;

public final class FragmentFootPedalInputMenuBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView footPedalButtonsRecyclerView;

  @NonNull
  public final TealSwitchCompat footPedalSettingSwitchView;

  /**
   * A ConstraintLayout found below the root, so it is a different view from rootView even though
   * both have this type.
   */
  @NonNull
  public final ConstraintLayout headerLayout;

  @NonNull
  public final HeaderView headerView;

  @NonNull
  public final AppCompatTextView masterTitleTextView;

  @NonNull
  public final SBSettingsTopView sbSettingsTopView;

  /**
   * Declared as plain View, so bind accepts any view class under this id; the same holds for
   * viewShadow.
   */
  @NonNull
  public final View topDividerView;

  @NonNull
  public final View viewShadow;

  private FragmentFootPedalInputMenuBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView footPedalButtonsRecyclerView,
      @NonNull TealSwitchCompat footPedalSettingSwitchView,
      @NonNull ConstraintLayout headerLayout, @NonNull HeaderView headerView,
      @NonNull AppCompatTextView masterTitleTextView,
      @NonNull SBSettingsTopView sbSettingsTopView, @NonNull View topDividerView,
      @NonNull View viewShadow) {
    this.rootView = rootView;
    this.footPedalButtonsRecyclerView = footPedalButtonsRecyclerView;
    this.footPedalSettingSwitchView = footPedalSettingSwitchView;
    this.headerLayout = headerLayout;
    this.headerView = headerView;
    this.masterTitleTextView = masterTitleTextView;
    this.sbSettingsTopView = sbSettingsTopView;
    this.topDividerView = topDividerView;
    this.viewShadow = viewShadow;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFootPedalInputMenuBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's XML layout parameters are dropped and the caller must attach the
    // view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFootPedalInputMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_foot_pedal_input_menu, parent, false);
    if (attachToParent) {
      // Throws NullPointerException when attachToParent is true and parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFootPedalInputMenuBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported in the exception.
    int id;
    // Lookups run in field order; if several ids are missing, only the earliest reaches the
    // message, for example headerLayout before viewShadow.
    missingId: {
      id = R.id.footPedalButtonsRecyclerView;
      RecyclerView footPedalButtonsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (footPedalButtonsRecyclerView == null) {
        break missingId;
      }

      id = R.id.footPedalSettingSwitchView;
      // The generic result is cast to TealSwitchCompat on assignment, so a different view class
      // under this id throws ClassCastException rather than breaking out.
      TealSwitchCompat footPedalSettingSwitchView = ViewBindings.findChildViewById(rootView, id);
      if (footPedalSettingSwitchView == null) {
        break missingId;
      }

      id = R.id.headerLayout;
      ConstraintLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = R.id.headerView;
      HeaderView headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      id = R.id.masterTitleTextView;
      AppCompatTextView masterTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (masterTitleTextView == null) {
        break missingId;
      }

      id = R.id.sbSettingsTopView;
      SBSettingsTopView sbSettingsTopView = ViewBindings.findChildViewById(rootView, id);
      if (sbSettingsTopView == null) {
        break missingId;
      }

      id = R.id.topDividerView;
      View topDividerView = ViewBindings.findChildViewById(rootView, id);
      if (topDividerView == null) {
        break missingId;
      }

      id = R.id.view_shadow;
      View viewShadow = ViewBindings.findChildViewById(rootView, id);
      if (viewShadow == null) {
        break missingId;
      }

      // All eight views exist here; the root cast throws ClassCastException unless the layout's
      // top element is a ConstraintLayout.
      return new FragmentFootPedalInputMenuBinding((ConstraintLayout) rootView,
          footPedalButtonsRecyclerView, footPedalSettingSwitchView, headerLayout, headerView,
          masterTitleTextView, sbSettingsTopView, topDividerView, viewShadow);
    }
    // The numeric id becomes a full resource name; for example, a missing shadow view gives a
    // message ending in id/view_shadow.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
