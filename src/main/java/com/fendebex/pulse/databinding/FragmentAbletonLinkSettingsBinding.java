/*
 * View binding for fragment_ableton_link_settings: a LinearLayout root with eight required
 * children, namely a RecyclerView, a header, two text parts, a switch with its title, a settings
 * top view and a shadow view. bind looks them up in a fixed order, stops at the first missing one
 * and throws with its resource name. Both inflate overloads inflate the layout unattached,
 * optionally add it to the parent, then run the same bind checks. Custom views from
 * ui.common.views are matched by type through the cast each assignment performs.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.common.views.HeaderView;
import com.fendebex.pulse.ui.common.views.SBSettingsTopView;
import com.fendebex.pulse.ui.common.views.TealSwitchCompat;

public final class FragmentAbletonLinkSettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView abletonLinkSettingsRecyclerView;

  @NonNull
  public final HeaderView headerView;

  @NonNull
  public final TextView learnMorePart1;

  @NonNull
  public final TextView learnMorePart2;

  @NonNull
  public final TealSwitchCompat masterSwitchView;

  @NonNull
  public final TextView masterTitleTextView;

  @NonNull
  public final SBSettingsTopView sbSettingsTopView;

  /**
   * Typed as plain View, so any widget carrying this id is accepted without a cast failure.
   */
  @NonNull
  public final View viewShadow;

  /**
   * Private, so instances come only from bind, after every lookup has succeeded.
   */
  private FragmentAbletonLinkSettingsBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView abletonLinkSettingsRecyclerView, @NonNull HeaderView headerView,
      @NonNull TextView learnMorePart1, @NonNull TextView learnMorePart2,
      @NonNull TealSwitchCompat masterSwitchView, @NonNull TextView masterTitleTextView,
      @NonNull SBSettingsTopView sbSettingsTopView, @NonNull View viewShadow) {
    this.rootView = rootView;
    this.abletonLinkSettingsRecyclerView = abletonLinkSettingsRecyclerView;
    this.headerView = headerView;
    this.learnMorePart1 = learnMorePart1;
    this.learnMorePart2 = learnMorePart2;
    this.masterSwitchView = masterSwitchView;
    this.masterTitleTextView = masterTitleTextView;
    this.sbSettingsTopView = sbSettingsTopView;
    this.viewShadow = viewShadow;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAbletonLinkSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAbletonLinkSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here; attachToParent true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.fragment_ableton_link_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAbletonLinkSettingsBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which is reported in the exception below.
    int id;
    // Lookups run in field order, so if both headerView and view_shadow are absent, id is
    // R.id.headerView when the block exits and only that view is named.
    missingId: {
      id = R.id.abletonLinkSettingsRecyclerView;
      RecyclerView abletonLinkSettingsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (abletonLinkSettingsRecyclerView == null) {
        break missingId;
      }

      id = R.id.headerView;
      HeaderView headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      id = R.id.learnMorePart1;
      TextView learnMorePart1 = ViewBindings.findChildViewById(rootView, id);
      if (learnMorePart1 == null) {
        break missingId;
      }

      id = R.id.learnMorePart2;
      TextView learnMorePart2 = ViewBindings.findChildViewById(rootView, id);
      if (learnMorePart2 == null) {
        break missingId;
      }

      id = R.id.masterSwitchView;
      // The assignment casts to TealSwitchCompat, so a different switch class with this id throws
      // ClassCastException rather than reaching the missing-view message.
      TealSwitchCompat masterSwitchView = ViewBindings.findChildViewById(rootView, id);
      if (masterSwitchView == null) {
        break missingId;
      }

      id = R.id.masterTitleTextView;
      TextView masterTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (masterTitleTextView == null) {
        break missingId;
      }

      id = R.id.sbSettingsTopView;
      SBSettingsTopView sbSettingsTopView = ViewBindings.findChildViewById(rootView, id);
      if (sbSettingsTopView == null) {
        break missingId;
      }

      id = R.id.view_shadow;
      // The layout id is view_shadow, while the field that receives it is viewShadow.
      View viewShadow = ViewBindings.findChildViewById(rootView, id);
      if (viewShadow == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeeded; the root must be a LinearLayout for this
      // cast.
      return new FragmentAbletonLinkSettingsBinding((LinearLayout) rootView,
          abletonLinkSettingsRecyclerView, headerView, learnMorePart1, learnMorePart2,
          masterSwitchView, masterTitleTextView, sbSettingsTopView, viewShadow);
    }
    // Runs only after a break, with id naming the first view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
