/*
 * Gives typed access to the views of the fragment_app_settings layout. Either inflate overload
 * builds the view tree from that layout and hands its root to bind. bind looks up each required id
 * under the root in a fixed order and passes the views it finds to the private constructor. The
 * first id that finds nothing stops the lookups and becomes a NullPointerException naming that
 * resource, so a binding either has every field set or is never created. Once built, the final
 * fields all point into the tree whose top view getRoot returns.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.common.views.HeaderView;
import com.fendebex.pulse.ui.settings.app.TextIconSettingsItem;
import com.fendebex.pulse.ui.settings.app.TextSettingsItem;
import com.fendebex.pulse.ui.settings.app.TextSwitchSettingsItem;

/**
 * An instance is tied to one inflated tree and has no public constructor, so it can only be
 * obtained through bind, which both inflate overloads also end in.
 */
public final class FragmentAppSettingsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Every public field is final and non-null because the constructor is only called after all of
   * bind's lookups returned a view.
   */
  @NonNull
  public final HeaderView headerView;

  @NonNull
  public final TextIconSettingsItem itemAbletonLink;

  @NonNull
  public final TextSwitchSettingsItem itemAlwaysOn;

  @NonNull
  public final TextSettingsItem itemAppDebug;

  @NonNull
  public final TextSettingsItem itemAppIcon;

  @NonNull
  public final TextSettingsItem itemAppLanguage;

  @NonNull
  public final TextSettingsItem itemAppNotifications;

  @NonNull
  public final TextSettingsItem itemBpmDial;

  @NonNull
  public final TextSettingsItem itemFootPedalInputs;

  @NonNull
  public final TextSettingsItem itemLatencyOffset;

  @NonNull
  public final TextSettingsItem itemLaunchScreen;

  @NonNull
  public final TextSettingsItem itemMetronomeCountIn;

  @NonNull
  public final TextSwitchSettingsItem itemMetronomeHaptics;

  @NonNull
  public final TextSettingsItem itemMetronomeSounds;

  @NonNull
  public final TextSettingsItem itemMetronomeVisualEffects;

  @NonNull
  public final TextIconSettingsItem itemMidi;

  @NonNull
  public final TextSwitchSettingsItem itemPracticeSessions;

  @NonNull
  public final TextSettingsItem itemThemeSettings;

  @NonNull
  public final TextSettingsItem itemTunerInterface;

  /**
   * Declared as a plain View, so bind accepts a view of any class under this id.
   */
  @NonNull
  public final View viewShadow;

  /**
   * Only stores the references and checks nothing itself; it relies on bind having already
   * rejected missing views.
   */
  private FragmentAppSettingsBinding(@NonNull ConstraintLayout rootView,
      @NonNull HeaderView headerView, @NonNull TextIconSettingsItem itemAbletonLink,
      @NonNull TextSwitchSettingsItem itemAlwaysOn, @NonNull TextSettingsItem itemAppDebug,
      @NonNull TextSettingsItem itemAppIcon, @NonNull TextSettingsItem itemAppLanguage,
      @NonNull TextSettingsItem itemAppNotifications, @NonNull TextSettingsItem itemBpmDial,
      @NonNull TextSettingsItem itemFootPedalInputs, @NonNull TextSettingsItem itemLatencyOffset,
      @NonNull TextSettingsItem itemLaunchScreen, @NonNull TextSettingsItem itemMetronomeCountIn,
      @NonNull TextSwitchSettingsItem itemMetronomeHaptics,
      @NonNull TextSettingsItem itemMetronomeSounds,
      @NonNull TextSettingsItem itemMetronomeVisualEffects, @NonNull TextIconSettingsItem itemMidi,
      @NonNull TextSwitchSettingsItem itemPracticeSessions,
      @NonNull TextSettingsItem itemThemeSettings, @NonNull TextSettingsItem itemTunerInterface,
      @NonNull View viewShadow) {
    this.rootView = rootView;
    this.headerView = headerView;
    this.itemAbletonLink = itemAbletonLink;
    this.itemAlwaysOn = itemAlwaysOn;
    this.itemAppDebug = itemAppDebug;
    this.itemAppIcon = itemAppIcon;
    this.itemAppLanguage = itemAppLanguage;
    this.itemAppNotifications = itemAppNotifications;
    this.itemBpmDial = itemBpmDial;
    this.itemFootPedalInputs = itemFootPedalInputs;
    this.itemLatencyOffset = itemLatencyOffset;
    this.itemLaunchScreen = itemLaunchScreen;
    this.itemMetronomeCountIn = itemMetronomeCountIn;
    this.itemMetronomeHaptics = itemMetronomeHaptics;
    this.itemMetronomeSounds = itemMetronomeSounds;
    this.itemMetronomeVisualEffects = itemMetronomeVisualEffects;
    this.itemMidi = itemMidi;
    this.itemPracticeSessions = itemPracticeSessions;
    this.itemThemeSettings = itemThemeSettings;
    this.itemTunerInterface = itemTunerInterface;
    this.viewShadow = viewShadow;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // The view passed to bind, which is the top of the tree that holds every field.
    return rootView;
  }

  @NonNull
  public static FragmentAppSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and stays detached, so the
    // caller must add getRoot to a view hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAppSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the root's layout params can be built from it. Attaching is still
    // left to the next step because LayoutInflater would otherwise return the parent, and bind
    // must receive the layout's own root.
    View root = inflater.inflate(R.layout.fragment_app_settings, parent, false);
    // Passing true for attachToParent needs a non-null parent, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAppSettingsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // The lookups run one per field in this order. For example, if both item_midi and view_shadow
    // are missing, only item_midi is reported, because the block is left at the first null.
    missingId: {
      id = R.id.headerView;
      // The lookup searches below rootView, and its result is cast to the variable's type. A view
      // of a different class under this id therefore throws ClassCastException instead of reaching
      // the null check.
      HeaderView headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      id = R.id.item_ableton_link;
      TextIconSettingsItem itemAbletonLink = ViewBindings.findChildViewById(rootView, id);
      if (itemAbletonLink == null) {
        break missingId;
      }

      id = R.id.item_always_on;
      TextSwitchSettingsItem itemAlwaysOn = ViewBindings.findChildViewById(rootView, id);
      if (itemAlwaysOn == null) {
        break missingId;
      }

      id = R.id.item_app_debug;
      TextSettingsItem itemAppDebug = ViewBindings.findChildViewById(rootView, id);
      if (itemAppDebug == null) {
        break missingId;
      }

      id = R.id.item_app_icon;
      TextSettingsItem itemAppIcon = ViewBindings.findChildViewById(rootView, id);
      if (itemAppIcon == null) {
        break missingId;
      }

      id = R.id.item_app_language;
      TextSettingsItem itemAppLanguage = ViewBindings.findChildViewById(rootView, id);
      if (itemAppLanguage == null) {
        break missingId;
      }

      id = R.id.item_app_notifications;
      TextSettingsItem itemAppNotifications = ViewBindings.findChildViewById(rootView, id);
      if (itemAppNotifications == null) {
        break missingId;
      }

      id = R.id.item_bpm_dial;
      TextSettingsItem itemBpmDial = ViewBindings.findChildViewById(rootView, id);
      if (itemBpmDial == null) {
        break missingId;
      }

      id = R.id.item_foot_pedal_inputs;
      TextSettingsItem itemFootPedalInputs = ViewBindings.findChildViewById(rootView, id);
      if (itemFootPedalInputs == null) {
        break missingId;
      }

      id = R.id.item_latency_offset;
      TextSettingsItem itemLatencyOffset = ViewBindings.findChildViewById(rootView, id);
      if (itemLatencyOffset == null) {
        break missingId;
      }

      id = R.id.item_launch_screen;
      TextSettingsItem itemLaunchScreen = ViewBindings.findChildViewById(rootView, id);
      if (itemLaunchScreen == null) {
        break missingId;
      }

      id = R.id.item_metronome_count_in;
      TextSettingsItem itemMetronomeCountIn = ViewBindings.findChildViewById(rootView, id);
      if (itemMetronomeCountIn == null) {
        break missingId;
      }

      id = R.id.item_metronome_haptics;
      TextSwitchSettingsItem itemMetronomeHaptics = ViewBindings.findChildViewById(rootView, id);
      if (itemMetronomeHaptics == null) {
        break missingId;
      }

      id = R.id.item_metronome_sounds;
      TextSettingsItem itemMetronomeSounds = ViewBindings.findChildViewById(rootView, id);
      if (itemMetronomeSounds == null) {
        break missingId;
      }

      id = R.id.item_metronome_visual_effects;
      TextSettingsItem itemMetronomeVisualEffects = ViewBindings.findChildViewById(rootView, id);
      if (itemMetronomeVisualEffects == null) {
        break missingId;
      }

      id = R.id.item_midi;
      TextIconSettingsItem itemMidi = ViewBindings.findChildViewById(rootView, id);
      if (itemMidi == null) {
        break missingId;
      }

      id = R.id.item_practice_sessions;
      TextSwitchSettingsItem itemPracticeSessions = ViewBindings.findChildViewById(rootView, id);
      if (itemPracticeSessions == null) {
        break missingId;
      }

      id = R.id.item_theme_settings;
      TextSettingsItem itemThemeSettings = ViewBindings.findChildViewById(rootView, id);
      if (itemThemeSettings == null) {
        break missingId;
      }

      id = R.id.item_tunerInterface;
      TextSettingsItem itemTunerInterface = ViewBindings.findChildViewById(rootView, id);
      if (itemTunerInterface == null) {
        break missingId;
      }

      id = R.id.view_shadow;
      View viewShadow = ViewBindings.findChildViewById(rootView, id);
      if (viewShadow == null) {
        break missingId;
      }

      // Reached only when all nineteen lookups succeeded. The cast throws ClassCastException if
      // the layout's root is not a ConstraintLayout.
      return new FragmentAppSettingsBinding((ConstraintLayout) rootView, headerView,
          itemAbletonLink, itemAlwaysOn, itemAppDebug, itemAppIcon, itemAppLanguage,
          itemAppNotifications, itemBpmDial, itemFootPedalInputs, itemLatencyOffset, itemLaunchScreen,
          itemMetronomeCountIn, itemMetronomeHaptics, itemMetronomeSounds, itemMetronomeVisualEffects,
          itemMidi, itemPracticeSessions, itemThemeSettings, itemTunerInterface, viewShadow);
    }
    // This line is reached only through a break, so id still holds the resource whose lookup
    // returned null. getResourceName expands it into the package:type/name form used in the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
