/*
 * Binds the main settings screen layout: a ConstraintLayout root with eleven required child views,
 * from a HeaderView and a RecyclerView to text views and plain Views. The inflate overloads
 * produce the root and hand it to bind, which resolves the children in a fixed order. The first
 * failed lookup aborts with an exception naming that id, so a returned binding always has every
 * field set. Callers keep the binding and reach the views through its fields and the root through
 * getRoot.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.common.views.HeaderView;

public final class MainsettingsFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout frameMainSettings;

  @NonNull
  public final HeaderView headerView;

  @NonNull
  public final ImageView ivAction;

  @NonNull
  public final ConstraintLayout mainSettingSubscriptionBanner;

  @NonNull
  public final RecyclerView mainSettingsRecyclerView;

  /**
   * Held as a NestedScrollView, so callers can use its scrolling methods without a cast.
   */
  @NonNull
  public final NestedScrollView relativeLayout;

  /**
   * toolbarShadowView and vTemp are plain View fields, so only base View methods apply unless a
   * caller casts them.
   */
  @NonNull
  public final View toolbarShadowView;

  @NonNull
  public final AppCompatTextView tvActionTitle;

  @NonNull
  public final AppCompatTextView tvSubTitle;

  @NonNull
  public final AppCompatTextView tvTitle;

  @NonNull
  public final View vTemp;

  /**
   * Private: instances come only from bind, which passes the constructor only non-null,
   * already-resolved views.
   */
  private MainsettingsFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout frameMainSettings, @NonNull HeaderView headerView,
      @NonNull ImageView ivAction, @NonNull ConstraintLayout mainSettingSubscriptionBanner,
      @NonNull RecyclerView mainSettingsRecyclerView, @NonNull NestedScrollView relativeLayout,
      @NonNull View toolbarShadowView, @NonNull AppCompatTextView tvActionTitle,
      @NonNull AppCompatTextView tvSubTitle, @NonNull AppCompatTextView tvTitle,
      @NonNull View vTemp) {
    this.rootView = rootView;
    this.frameMainSettings = frameMainSettings;
    this.headerView = headerView;
    this.ivAction = ivAction;
    this.mainSettingSubscriptionBanner = mainSettingSubscriptionBanner;
    this.mainSettingsRecyclerView = mainSettingsRecyclerView;
    this.relativeLayout = relativeLayout;
    this.toolbarShadowView = toolbarShadowView;
    this.tvActionTitle = tvActionTitle;
    this.tvSubTitle = tvSubTitle;
    this.tvTitle = tvTitle;
    this.vTemp = vTemp;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainsettingsFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates detached with the parent's layout params, then calls addView when attachToParent is
   * true, which needs a non-null parent.
   */
  @NonNull
  public static MainsettingsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.mainsettings_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * findChildViewById is generic, so each assignment below casts the found view to its declared
   * type. A view of another class under one of these ids throws ClassCastException there instead
   * of producing null.
   */
  @NonNull
  public static MainsettingsFragmentBinding bind(@NonNull View rootView) {
    // On the first missing child view, break out and report its resource name.
    int id;
    missingId: {
      id = R.id.frame_main_settings;
      FrameLayout frameMainSettings = ViewBindings.findChildViewById(rootView, id);
      if (frameMainSettings == null) {
        break missingId;
      }

      // The view with this id must be a HeaderView or a subclass of it, or the implicit cast on
      // this assignment fails.
      id = R.id.headerView;
      HeaderView headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      id = R.id.ivAction;
      ImageView ivAction = ViewBindings.findChildViewById(rootView, id);
      if (ivAction == null) {
        break missingId;
      }

      id = R.id.mainSettingSubscriptionBanner;
      ConstraintLayout mainSettingSubscriptionBanner = ViewBindings.findChildViewById(rootView, id);
      if (mainSettingSubscriptionBanner == null) {
        break missingId;
      }

      id = R.id.mainSettingsRecyclerView;
      RecyclerView mainSettingsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (mainSettingsRecyclerView == null) {
        break missingId;
      }

      id = R.id.relativeLayout;
      NestedScrollView relativeLayout = ViewBindings.findChildViewById(rootView, id);
      if (relativeLayout == null) {
        break missingId;
      }

      id = R.id.toolbar_shadow_view;
      View toolbarShadowView = ViewBindings.findChildViewById(rootView, id);
      if (toolbarShadowView == null) {
        break missingId;
      }

      id = R.id.tvActionTitle;
      AppCompatTextView tvActionTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvActionTitle == null) {
        break missingId;
      }

      id = R.id.tvSubTitle;
      AppCompatTextView tvSubTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubTitle == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      AppCompatTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.vTemp;
      View vTemp = ViewBindings.findChildViewById(rootView, id);
      if (vTemp == null) {
        break missingId;
      }

      // Reached only when all eleven lookups succeeded. The root cast requires the layout's top
      // element to be a ConstraintLayout.
      return new MainsettingsFragmentBinding((ConstraintLayout) rootView, frameMainSettings,
          headerView, ivAction, mainSettingSubscriptionBanner, mainSettingsRecyclerView,
          relativeLayout, toolbarShadowView, tvActionTitle, tvSubTitle, tvTitle, vTemp);
    }
    // getResourceName gives the "package:type/entry" form, e.g. com.fendebex.pulse:id/vTemp.
    String missingId = rootView.getResources().getResourceName(id);
    // Turns a missing view into an immediate exception that carries the resource name, rather than
    // leaving a null field to fail later.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
