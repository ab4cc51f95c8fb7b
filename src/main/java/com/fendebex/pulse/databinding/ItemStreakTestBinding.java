/*
 * Binds a layout whose ConstraintLayout root holds a button, an image, a StreakView, two text
 * views, three placeholder views and one more plain view, and exposes all nine as non-null fields.
 * inflate builds the tree and defers to bind. bind checks each child by ID in declaration order
 * and either returns a complete binding or throws, naming the first missing view. The instance has
 * no other state, and getRoot returns the view that bind received.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.fendebex.discover.ui.custom.streaks_progress.StreakView;
import com.fendebex.pulse.R;

public final class ItemStreakTestBinding implements ViewBinding {
  /**
   * Kept private; callers reach it through getRoot, which returns it typed as ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnHomeLockRegister;

  @NonNull
  public final ImageView flame;

  /**
   * Typed as a plain View, so only View methods are available without a cast. The same holds for
   * the other two placeholders and for vHomeStreakLock.
   */
  @NonNull
  public final View flameLoadingPlaceholder;

  /**
   * A StreakView from another package. If the view under this ID has a different class, the
   * assignment in bind throws ClassCastException rather than the missing-view error.
   */
  @NonNull
  public final StreakView stateProgressBar;

  @NonNull
  public final TextView tvHomeStreakMessage;

  @NonNull
  public final View tvHomeStreakMessageLoadingPlaceholder;

  @NonNull
  public final TextView tvHomeStreakPeriod;

  @NonNull
  public final View tvHomeStreakPeriodLoadingPlaceholder;

  @NonNull
  public final View vHomeStreakLock;

  /**
   * Private, so the only way to construct an instance is through bind, after all nine lookups have
   * succeeded.
   */
  private ItemStreakTestBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnHomeLockRegister, @NonNull ImageView flame,
      @NonNull View flameLoadingPlaceholder, @NonNull StreakView stateProgressBar,
      @NonNull TextView tvHomeStreakMessage,
      @NonNull View tvHomeStreakMessageLoadingPlaceholder, @NonNull TextView tvHomeStreakPeriod,
      @NonNull View tvHomeStreakPeriodLoadingPlaceholder, @NonNull View vHomeStreakLock) {
    this.rootView = rootView;
    this.btnHomeLockRegister = btnHomeLockRegister;
    this.flame = flame;
    this.flameLoadingPlaceholder = flameLoadingPlaceholder;
    this.stateProgressBar = stateProgressBar;
    this.tvHomeStreakMessage = tvHomeStreakMessage;
    this.tvHomeStreakMessageLoadingPlaceholder = tvHomeStreakMessageLoadingPlaceholder;
    this.tvHomeStreakPeriod = tvHomeStreakPeriod;
    this.tvHomeStreakPeriodLoadingPlaceholder = tvHomeStreakPeriodLoadingPlaceholder;
    this.vHomeStreakLock = vHomeStreakLock;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemStreakTestBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached and with no parent, so the caller must add getRoot() to a container
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemStreakTestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the layout params come from the parent's type while returning
    // the inflated root itself, not the parent, which is what bind needs.
    View root = inflater.inflate(R.layout.item_streak_test, parent, false);
    if (attachToParent) {
      // A true attachToParent requires a non-null parent here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemStreakTestBinding bind(@NonNull View rootView) {
    // Looks up each required child; on the first missing one, reports its resource name.
    int id;
    // The labeled block gives all nine null checks one exit. id keeps the ID being checked, so the
    // code after the block knows which view was absent.
    missingId: {
      id = R.id.btn_home_lock_register;
      MaterialButton btnHomeLockRegister = ViewBindings.findChildViewById(rootView, id);
      if (btnHomeLockRegister == null) {
        break missingId;
      }

      id = R.id.flame;
      ImageView flame = ViewBindings.findChildViewById(rootView, id);
      if (flame == null) {
        break missingId;
      }

      id = R.id.flame_loading_placeholder;
      View flameLoadingPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (flameLoadingPlaceholder == null) {
        break missingId;
      }

      // Lookups follow field order, so if both the StreakView and a later text view are missing,
      // only the StreakView is reported.
      id = R.id.state_progress_bar;
      StreakView stateProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (stateProgressBar == null) {
        break missingId;
      }

      id = R.id.tv_home_streak_message;
      TextView tvHomeStreakMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvHomeStreakMessage == null) {
        break missingId;
      }

      id = R.id.tv_home_streak_message_loading_placeholder;
      View tvHomeStreakMessageLoadingPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (tvHomeStreakMessageLoadingPlaceholder == null) {
        break missingId;
      }

      id = R.id.tv_home_streak_period;
      TextView tvHomeStreakPeriod = ViewBindings.findChildViewById(rootView, id);
      if (tvHomeStreakPeriod == null) {
        break missingId;
      }

      id = R.id.tv_home_streak_period_loading_placeholder;
      View tvHomeStreakPeriodLoadingPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (tvHomeStreakPeriodLoadingPlaceholder == null) {
        break missingId;
      }

      id = R.id.v_home_streak_lock;
      View vHomeStreakLock = ViewBindings.findChildViewById(rootView, id);
      if (vHomeStreakLock == null) {
        break missingId;
      }

      // The root cast is the last step, so a root that is not a ConstraintLayout throws here only
      // after every child was found.
      return new ItemStreakTestBinding((ConstraintLayout) rootView, btnHomeLockRegister, flame,
          flameLoadingPlaceholder, stateProgressBar, tvHomeStreakMessage,
          tvHomeStreakMessageLoadingPlaceholder, tvHomeStreakPeriod,
          tvHomeStreakPeriodLoadingPlaceholder, vHomeStreakLock);
    }
    // For example, with only v_home_streak_lock missing, all eight earlier checks pass, id is
    // R.id.v_home_streak_lock, and the message ends with that entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
