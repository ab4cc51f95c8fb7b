/*
 * Holds typed references to the views of the fragment_onboarding_connect_pulse layout, so callers
 * can reach them without their own id lookups. Both inflate overloads build the layout and pass
 * its root to bind. bind looks up each required child in a fixed order, wraps the battery alert
 * subtree in its own nested binding, and then builds the immutable holder through the private
 * constructor. A missing child ends the lookups at once with a NullPointerException naming that
 * id, so a binding that is returned has every field set.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.common.views.HeaderView;

/**
 * View binding for the onboarding layout that connects a Pulse device.
 */
public final class FragmentOnboardingConnectPulseBinding implements ViewBinding {
  /**
   * Same object that bind received, cast to ConstraintLayout and returned by getRoot; the layout's
   * root must therefore be a ConstraintLayout, or bind throws ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RelativeLayout bottomLayout;

  @NonNull
  public final AppCompatTextView btnEmailCustomer;

  @NonNull
  public final AppCompatTextView btnWatchVideo;

  @NonNull
  public final ConstraintLayout clLoading;

  @NonNull
  public final ProgressBar deviceProgressBar;

  @NonNull
  public final HeaderView header;

  /**
   * A nested binding rather than a View, made by LayoutAlertDialogWithIconTitleButtonBinding.bind
   * over the view found at layout_battery_alert; the views of that subtree are reached through it.
   */
  @NonNull
  public final LayoutAlertDialogWithIconTitleButtonBinding layoutBatteryAlert;

  @NonNull
  public final LinearLayoutCompat llOnboardingConnectionFailed;

  @NonNull
  public final TextView progressTextView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final ImageButton refreshButton;

  @NonNull
  public final AppCompatTextView tvOnboardingSubtitle;

  @NonNull
  public final AppCompatTextView tvOnboardingTitle;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null;
   * the fields are final, so the references never change after construction.
   */
  private FragmentOnboardingConnectPulseBinding(@NonNull ConstraintLayout rootView,
      @NonNull RelativeLayout bottomLayout, @NonNull AppCompatTextView btnEmailCustomer,
      @NonNull AppCompatTextView btnWatchVideo, @NonNull ConstraintLayout clLoading,
      @NonNull ProgressBar deviceProgressBar, @NonNull HeaderView header,
      @NonNull LayoutAlertDialogWithIconTitleButtonBinding layoutBatteryAlert,
      @NonNull LinearLayoutCompat llOnboardingConnectionFailed,
      @NonNull TextView progressTextView, @NonNull RecyclerView recyclerView,
      @NonNull ImageButton refreshButton, @NonNull AppCompatTextView tvOnboardingSubtitle,
      @NonNull AppCompatTextView tvOnboardingTitle) {
    this.rootView = rootView;
    this.bottomLayout = bottomLayout;
    this.btnEmailCustomer = btnEmailCustomer;
    this.btnWatchVideo = btnWatchVideo;
    this.clLoading = clLoading;
    this.deviceProgressBar = deviceProgressBar;
    this.header = header;
    this.layoutBatteryAlert = layoutBatteryAlert;
    this.llOnboardingConnectionFailed = llOnboardingConnectionFailed;
    this.progressTextView = progressTextView;
    this.recyclerView = recyclerView;
    this.refreshButton = refreshButton;
    this.tvOnboardingSubtitle = tvOnboardingSubtitle;
    this.tvOnboardingTitle = tvOnboardingTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so nothing is attached and the root's XML layout parameters are not
   * resolved against a container.
   */
  @NonNull
  public static FragmentOnboardingConnectPulseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOnboardingConnectPulseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the returned view is the layout root itself, while
    // passing parent still lets the inflater build layout parameters for it. Attaching is done by
    // hand afterwards, so parent must be non-null whenever attachToParent is true, or addView
    // throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_onboarding_connect_pulse, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOnboardingConnectPulseBinding bind(@NonNull View rootView) {
    // Set to each id just before its lookup, so when a lookup fails it still names the view that
    // was absent.
    int id;
    // A break jumps past the return straight to the throw: if bottomLayout is found but
    // btn_email_customer is not, id stays R.id.btn_email_customer and the later ids are never
    // searched.
    missingId: {
      id = R.id.bottomLayout;
      // findChildViewById searches below rootView, not rootView itself, and returns null when no
      // view has the id.
      RelativeLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = R.id.btn_email_customer;
      AppCompatTextView btnEmailCustomer = ViewBindings.findChildViewById(rootView, id);
      if (btnEmailCustomer == null) {
        break missingId;
      }

      id = R.id.btn_watch_video;
      AppCompatTextView btnWatchVideo = ViewBindings.findChildViewById(rootView, id);
      if (btnWatchVideo == null) {
        break missingId;
      }

      id = R.id.cl_loading;
      ConstraintLayout clLoading = ViewBindings.findChildViewById(rootView, id);
      if (clLoading == null) {
        break missingId;
      }

      id = R.id.device_progressBar;
      ProgressBar deviceProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (deviceProgressBar == null) {
        break missingId;
      }

      id = R.id.header;
      HeaderView header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.layout_battery_alert;
      // Fetched as a plain View because it is the root of the nested layout; the nested binding is
      // made only after the null check, so its bind never gets null.
      View layoutBatteryAlert = ViewBindings.findChildViewById(rootView, id);
      if (layoutBatteryAlert == null) {
        break missingId;
      }
      LayoutAlertDialogWithIconTitleButtonBinding binding_layoutBatteryAlert = LayoutAlertDialogWithIconTitleButtonBinding.bind(layoutBatteryAlert);

      id = R.id.ll_onboarding_connection_failed;
      LinearLayoutCompat llOnboardingConnectionFailed = ViewBindings.findChildViewById(rootView, id);
      if (llOnboardingConnectionFailed == null) {
        break missingId;
      }

      id = R.id.progressTextView;
      TextView progressTextView = ViewBindings.findChildViewById(rootView, id);
      if (progressTextView == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.refreshButton;
      ImageButton refreshButton = ViewBindings.findChildViewById(rootView, id);
      if (refreshButton == null) {
        break missingId;
      }

      id = R.id.tv_onboarding_subtitle;
      AppCompatTextView tvOnboardingSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvOnboardingSubtitle == null) {
        break missingId;
      }

      id = R.id.tv_onboarding_title;
      AppCompatTextView tvOnboardingTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvOnboardingTitle == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups have succeeded.
      return new FragmentOnboardingConnectPulseBinding((ConstraintLayout) rootView, bottomLayout,
          btnEmailCustomer, btnWatchVideo, clLoading, deviceProgressBar, header,
          binding_layoutBatteryAlert, llOnboardingConnectionFailed, progressTextView, recyclerView,
          refreshButton, tvOnboardingSubtitle, tvOnboardingTitle);
    }
    // getResourceName gives the full name in package:type/entry form, so the message identifies
    // which id was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
