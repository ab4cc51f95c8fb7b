package com.fendebex.discover.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.imageview.ShapeableImageView;
import com.fendebex.discover.R;
import com.fendebex.discover.ui.custom.streaks_progress.StreakView;

/**
 * Binding for layout_home_header_with_tracking. Most views are required, and bind throws if any is
 * absent. guideHalf and vHomeStreakLock are optional and stay null when the inflated layout lacks
 * them, so callers must null-check those two.
 */
public final class LayoutHomeHeaderWithTrackingBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final MaterialButton btnHomeLockRegister;

  @NonNull
  public final ImageView flame;

  @NonNull
  public final View flameLoadingPlaceholder;

  @NonNull
  public final ConstraintLayout frameHomeLearn;

  @NonNull
  public final ConstraintLayout frameHomeShop;

  @NonNull
  public final ConstraintLayout frameHomeStats;

  /**
   * Nullable because bind looks it up without a missing-id check. It is null whenever the layout
   * has no guide_half.
   */
  @Nullable
  public final Guideline guideHalf;

  @NonNull
  public final ShapeableImageView ivHomeHeaderAvatar;

  @NonNull
  public final ImageView ivHomeLearn;

  @NonNull
  public final ImageView ivHomeShop;

  @NonNull
  public final ImageView ivHomeStats;

  @NonNull
  public final LinearLayoutCompat llParentLayout;

  @NonNull
  public final ShimmerFrameLayout loadingState;

  @NonNull
  public final StreakView stateProgressBar;

  @NonNull
  public final TextView tvHomeHeaderPracticeHours;

  @NonNull
  public final TextView tvHomeHeaderPracticeSessions;

  @NonNull
  public final TextView tvHomeHeaderTitle;

  @NonNull
  public final TextView tvHomeHeaderUserName;

  @NonNull
  public final TextView tvHomeStreakMessage;

  @NonNull
  public final View tvHomeStreakMessageLoadingPlaceholder;

  @NonNull
  public final TextView tvHomeStreakPeriod;

  @NonNull
  public final View tvHomeStreakPeriodLoadingPlaceholder;

  /**
   * Optional like guideHalf. It is null when the layout has no v_home_streak_lock.
   */
  @Nullable
  public final View vHomeStreakLock;

  private LayoutHomeHeaderWithTrackingBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull MaterialButton btnHomeLockRegister, @NonNull ImageView flame,
      @NonNull View flameLoadingPlaceholder, @NonNull ConstraintLayout frameHomeLearn,
      @NonNull ConstraintLayout frameHomeShop, @NonNull ConstraintLayout frameHomeStats,
      @Nullable Guideline guideHalf, @NonNull ShapeableImageView ivHomeHeaderAvatar,
      @NonNull ImageView ivHomeLearn, @NonNull ImageView ivHomeShop, @NonNull ImageView ivHomeStats,
      @NonNull LinearLayoutCompat llParentLayout, @NonNull ShimmerFrameLayout loadingState,
      @NonNull StreakView stateProgressBar, @NonNull TextView tvHomeHeaderPracticeHours,
      @NonNull TextView tvHomeHeaderPracticeSessions, @NonNull TextView tvHomeHeaderTitle,
      @NonNull TextView tvHomeHeaderUserName, @NonNull TextView tvHomeStreakMessage,
      @NonNull View tvHomeStreakMessageLoadingPlaceholder, @NonNull TextView tvHomeStreakPeriod,
      @NonNull View tvHomeStreakPeriodLoadingPlaceholder, @Nullable View vHomeStreakLock) {
    this.rootView = rootView;
    this.btnHomeLockRegister = btnHomeLockRegister;
    this.flame = flame;
    this.flameLoadingPlaceholder = flameLoadingPlaceholder;
    this.frameHomeLearn = frameHomeLearn;
    this.frameHomeShop = frameHomeShop;
    this.frameHomeStats = frameHomeStats;
    this.guideHalf = guideHalf;
    this.ivHomeHeaderAvatar = ivHomeHeaderAvatar;
    this.ivHomeLearn = ivHomeLearn;
    this.ivHomeShop = ivHomeShop;
    this.ivHomeStats = ivHomeStats;
    this.llParentLayout = llParentLayout;
    this.loadingState = loadingState;
    this.stateProgressBar = stateProgressBar;
    this.tvHomeHeaderPracticeHours = tvHomeHeaderPracticeHours;
    this.tvHomeHeaderPracticeSessions = tvHomeHeaderPracticeSessions;
    this.tvHomeHeaderTitle = tvHomeHeaderTitle;
    this.tvHomeHeaderUserName = tvHomeHeaderUserName;
    this.tvHomeStreakMessage = tvHomeStreakMessage;
    this.tvHomeStreakMessageLoadingPlaceholder = tvHomeStreakMessageLoadingPlaceholder;
    this.tvHomeStreakPeriod = tvHomeStreakPeriod;
    this.tvHomeStreakPeriodLoadingPlaceholder = tvHomeStreakPeriodLoadingPlaceholder;
    this.vHomeStreakLock = vHomeStreakLock;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutHomeHeaderWithTrackingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutHomeHeaderWithTrackingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so it returns the inflated root rather than parent. parent only
    // supplies layout params, and attaching happens below. attachToParent true with a null parent
    // throws NullPointerException.
    View root = inflater.inflate(R.layout.layout_home_header_with_tracking, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutHomeHeaderWithTrackingBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // Checks run in field order, and the first missing required view decides the reported id. A
    // layout missing both flame and tv_home_streak_period reports flame.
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

      id = R.id.frame_home_learn;
      ConstraintLayout frameHomeLearn = ViewBindings.findChildViewById(rootView, id);
      if (frameHomeLearn == null) {
        break missingId;
      }

      id = R.id.frame_home_shop;
      ConstraintLayout frameHomeShop = ViewBindings.findChildViewById(rootView, id);
      if (frameHomeShop == null) {
        break missingId;
      }

      id = R.id.frame_home_stats;
      ConstraintLayout frameHomeStats = ViewBindings.findChildViewById(rootView, id);
      if (frameHomeStats == null) {
        break missingId;
      }

      // No id assignment and no break, so a missing guide_half is allowed and leaves guideHalf
      // null. id still holds the previous required id, and the next required lookup overwrites it.
      Guideline guideHalf = ViewBindings.findChildViewById(rootView, R.id.guide_half);

      id = R.id.iv_home_header_avatar;
      ShapeableImageView ivHomeHeaderAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivHomeHeaderAvatar == null) {
        break missingId;
      }

      id = R.id.iv_home_learn;
      ImageView ivHomeLearn = ViewBindings.findChildViewById(rootView, id);
      if (ivHomeLearn == null) {
        break missingId;
      }

      id = R.id.iv_home_shop;
      ImageView ivHomeShop = ViewBindings.findChildViewById(rootView, id);
      if (ivHomeShop == null) {
        break missingId;
      }

      id = R.id.iv_home_stats;
      ImageView ivHomeStats = ViewBindings.findChildViewById(rootView, id);
      if (ivHomeStats == null) {
        break missingId;
      }

      // llParentLayout is the root itself. findChildViewById searches only the root's descendants,
      // so a lookup by the root's id would return null.
      LinearLayoutCompat llParentLayout = (LinearLayoutCompat) rootView;

      id = R.id.loading_state;
      ShimmerFrameLayout loadingState = ViewBindings.findChildViewById(rootView, id);
      if (loadingState == null) {
        break missingId;
      }

      id = R.id.state_progress_bar;
      StreakView stateProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (stateProgressBar == null) {
        break missingId;
      }

      id = R.id.tv_home_header_practice_hours;
      TextView tvHomeHeaderPracticeHours = ViewBindings.findChildViewById(rootView, id);
      if (tvHomeHeaderPracticeHours == null) {
        break missingId;
      }

      id = R.id.tv_home_header_practice_sessions;
      TextView tvHomeHeaderPracticeSessions = ViewBindings.findChildViewById(rootView, id);
      if (tvHomeHeaderPracticeSessions == null) {
        break missingId;
      }

      id = R.id.tv_home_header_title;
      TextView tvHomeHeaderTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvHomeHeaderTitle == null) {
        break missingId;
      }

      id = R.id.tv_home_header_user_name;
      TextView tvHomeHeaderUserName = ViewBindings.findChildViewById(rootView, id);
      if (tvHomeHeaderUserName == null) {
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

      // Optional like guideHalf. Its absence does not fail the bind.
      View vHomeStreakLock = ViewBindings.findChildViewById(rootView, R.id.v_home_streak_lock);

      // Every required view was found. The root cast assumes a LinearLayoutCompat root and throws
      // ClassCastException otherwise.
      return new LayoutHomeHeaderWithTrackingBinding((LinearLayoutCompat) rootView,
          btnHomeLockRegister, flame, flameLoadingPlaceholder, frameHomeLearn, frameHomeShop,
          frameHomeStats, guideHalf, ivHomeHeaderAvatar, ivHomeLearn, ivHomeShop, ivHomeStats,
          llParentLayout, loadingState, stateProgressBar, tvHomeHeaderPracticeHours,
          tvHomeHeaderPracticeSessions, tvHomeHeaderTitle, tvHomeHeaderUserName, tvHomeStreakMessage,
          tvHomeStreakMessageLoadingPlaceholder, tvHomeStreakPeriod,
          tvHomeStreakPeriodLoadingPlaceholder, vHomeStreakLock);
    }
    // Only reached via break. getResourceName renders the id as package:type/name for the message
    // and throws Resources.NotFoundException for an id these resources do not know.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
