/*
 * Binds the launch screen settings layout, whose root is a LinearLayout, to typed fields for a
 * header, a locked-option row, two radio buttons and a shadow view. inflate builds the tree from
 * the layout resource and always ends in bind. bind looks up the five required children in order
 * and fails on the first one that is absent. The failure is a NullPointerException that carries
 * that child's resource name.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.common.views.HeaderView;

public final class FragmentLaunchScreenSettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final HeaderView headerView;

  @NonNull
  public final LinearLayout metronomeLockedOption;

  @NonNull
  public final RadioButton optionHome;

  @NonNull
  public final RadioButton optionMetronomeSounds;

  @NonNull
  public final View viewShadow;

  private FragmentLaunchScreenSettingsBinding(@NonNull LinearLayout rootView,
      @NonNull HeaderView headerView, @NonNull LinearLayout metronomeLockedOption,
      @NonNull RadioButton optionHome, @NonNull RadioButton optionMetronomeSounds,
      @NonNull View viewShadow) {
    this.rootView = rootView;
    this.headerView = headerView;
    this.metronomeLockedOption = metronomeLockedOption;
    this.optionHome = optionHome;
    this.optionMetronomeSounds = optionMetronomeSounds;
    this.viewShadow = viewShadow;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the LinearLayout root that bind received.
    return rootView;
  }

  @NonNull
  public static FragmentLaunchScreenSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // The single-argument form leaves the new root detached, with no parent to give it layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLaunchScreenSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater uses parent only for layout params; the root is added with addView afterwards,
    // and only when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_launch_screen_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLaunchScreenSettingsBinding bind(@NonNull View rootView) {
    int id;
    // Before each lookup, id is set to the view being searched for, so leaving the block by break
    // keeps the id of the first missing child for the error below.
    missingId: {
      id = R.id.headerView;
      HeaderView headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      id = R.id.metronome_locked_option;
      LinearLayout metronomeLockedOption = ViewBindings.findChildViewById(rootView, id);
      if (metronomeLockedOption == null) {
        break missingId;
      }

      id = R.id.option_home;
      RadioButton optionHome = ViewBindings.findChildViewById(rootView, id);
      if (optionHome == null) {
        break missingId;
      }

      id = R.id.option_metronome_sounds;
      RadioButton optionMetronomeSounds = ViewBindings.findChildViewById(rootView, id);
      if (optionMetronomeSounds == null) {
        break missingId;
      }

      id = R.id.view_shadow;
      View viewShadow = ViewBindings.findChildViewById(rootView, id);
      if (viewShadow == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout, matching the type of rootView
      // and getRoot.
      return new FragmentLaunchScreenSettingsBinding((LinearLayout) rootView, headerView,
          metronomeLockedOption, optionHome, optionMetronomeSounds, viewShadow);
    }
    // If option_home is missing, for example, its qualified resource name, package:id/option_home,
    // ends the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
