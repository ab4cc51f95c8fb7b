/*
 * Gives the end-of-session screen typed access to its views. inflate creates the tree from the
 * layout resource, and bind looks up each required child by id and passes the found views to the
 * private constructor. The binding then holds the root ConstraintLayout and one final field per
 * child, including views typed from other libraries and from the app's own custom classes. This
 * layout has no included sub-layouts, so every field is a direct view reference rather than a
 * nested binding. bind throws if any listed id is missing, so a binding is never built with a
 * partial set of views.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.button.MaterialButton;
import com.fendebex.discover.ui.custom.streaks_progress.StreakView;
import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.common.views.HeaderView;

import nl.dionsegijn.konfetti.KonfettiView;

/**
 * Cannot change once built: all fields are final and assigned once, and only bind can reach the
 * private constructor.
 */
public final class ActivityEndSessionBinding implements ViewBinding {
  /**
   * The root view, also published as clEndSession; getRoot returns it for the ViewBinding
   * contract.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnEndPracticeDone;

  @NonNull
  public final MaterialButton btnHomeLockRegister;

  @NonNull
  public final ConstraintLayout clEndSession;

  @NonNull
  public final ImageView flame;

  /**
   * Declared as plain View, so the layout may use any view class under this id, but only View
   * methods are available without a cast.
   */
  @NonNull
  public final View flameLoadingPlaceholder;

  /**
   * Typed with a view class from the app's own package; the layout must use exactly that class
   * under this id, or bind's assignment throws ClassCastException.
   */
  @NonNull
  public final HeaderView headerView;

  @NonNull
  public final ImageView ivEndPracticeLogo;

  @NonNull
  public final KonfettiView konfettiView;

  @NonNull
  public final ShimmerFrameLayout loadingState;

  @NonNull
  public final ProgressBar pbEndPracticeLevel;

  /**
   * Typed as StreakView from another package; the layout element under this id must be that class
   * for bind to succeed.
   */
  @NonNull
  public final StreakView stateProgressBar;

  @NonNull
  public final TextView tvEndPracticeLevelNextLevelTitle;

  @NonNull
  public final TextView tvEndPracticeLevelNumber;

  @NonNull
  public final TextView tvEndPracticeLevelTitle;

  @NonNull
  public final TextView tvEndPracticeLevelTotalPracticeHours;

  @NonNull
  public final TextView tvEndSessionLearnMore;

  @NonNull
  public final TextView tvEndSessionPracticeLevelShare;

  @NonNull
  public final TextView tvEndSessionShare;

  @NonNull
  public final TextView tvHomeStreakMessage;

  /**
   * Another plain-View field, so any view class in the layout satisfies it.
   */
  @NonNull
  public final View tvHomeStreakMessageLoadingPlaceholder;

  @NonNull
  public final TextView tvHomeStreakPeriod;

  @NonNull
  public final View tvHomeStreakPeriodLoadingPlaceholder;

  @NonNull
  public final View vHomeStreakLock;

  @NonNull
  public final View viewShadow;

  /**
   * Stores the references as given; bind has already rejected nulls, so no checks are repeated
   * here.
   */
  private ActivityEndSessionBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnEndPracticeDone, @NonNull MaterialButton btnHomeLockRegister,
      @NonNull ConstraintLayout clEndSession, @NonNull ImageView flame,
      @NonNull View flameLoadingPlaceholder, @NonNull HeaderView headerView,
      @NonNull ImageView ivEndPracticeLogo, @NonNull KonfettiView konfettiView,
      @NonNull ShimmerFrameLayout loadingState, @NonNull ProgressBar pbEndPracticeLevel,
      @NonNull StreakView stateProgressBar, @NonNull TextView tvEndPracticeLevelNextLevelTitle,
      @NonNull TextView tvEndPracticeLevelNumber, @NonNull TextView tvEndPracticeLevelTitle,
      @NonNull TextView tvEndPracticeLevelTotalPracticeHours,
      @NonNull TextView tvEndSessionLearnMore, @NonNull TextView tvEndSessionPracticeLevelShare,
      @NonNull TextView tvEndSessionShare, @NonNull TextView tvHomeStreakMessage,
      @NonNull View tvHomeStreakMessageLoadingPlaceholder, @NonNull TextView tvHomeStreakPeriod,
      @NonNull View tvHomeStreakPeriodLoadingPlaceholder, @NonNull View vHomeStreakLock,
      @NonNull View viewShadow) {
    this.rootView = rootView;
    this.btnEndPracticeDone = btnEndPracticeDone;
    this.btnHomeLockRegister = btnHomeLockRegister;
    this.clEndSession = clEndSession;
    this.flame = flame;
    this.flameLoadingPlaceholder = flameLoadingPlaceholder;
    this.headerView = headerView;
    this.ivEndPracticeLogo = ivEndPracticeLogo;
    this.konfettiView = konfettiView;
    this.loadingState = loadingState;
    this.pbEndPracticeLevel = pbEndPracticeLevel;
    this.stateProgressBar = stateProgressBar;
    this.tvEndPracticeLevelNextLevelTitle = tvEndPracticeLevelNextLevelTitle;
    this.tvEndPracticeLevelNumber = tvEndPracticeLevelNumber;
    this.tvEndPracticeLevelTitle = tvEndPracticeLevelTitle;
    this.tvEndPracticeLevelTotalPracticeHours = tvEndPracticeLevelTotalPracticeHours;
    this.tvEndSessionLearnMore = tvEndSessionLearnMore;
    this.tvEndSessionPracticeLevelShare = tvEndSessionPracticeLevelShare;
    this.tvEndSessionShare = tvEndSessionShare;
    this.tvHomeStreakMessage = tvHomeStreakMessage;
    this.tvHomeStreakMessageLoadingPlaceholder = tvHomeStreakMessageLoadingPlaceholder;
    this.tvHomeStreakPeriod = tvHomeStreakPeriod;
    this.tvHomeStreakPeriodLoadingPlaceholder = tvHomeStreakPeriodLoadingPlaceholder;
    this.vHomeStreakLock = vHomeStreakLock;
    this.viewShadow = viewShadow;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the root ConstraintLayout, the same object held in clEndSession.
    return rootView;
  }

  @NonNull
  public static ActivityEndSessionBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent and no attachment, so no layout params come from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEndSessionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to produce layout params, because false is always passed; attaching
    // is a separate step below, so bind sees the same tree whether or not it was attached.
    View root = inflater.inflate(R.layout.activity_end_session, parent, false);
    if (attachToParent) {
      // The caller must supply a non-null parent whenever attachToParent is true, since addView is
      // invoked on it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEndSessionBinding bind(@NonNull View rootView) {
    // Each required child view is looked up in turn; a missing one breaks out to the error below.
    int id;
    // Each step sets id before searching, so id names whichever view the last lookup tried when a
    // break leaves the block.
    missingId: {
      id = R.id.btn_end_practice_done;
      // Lookups run in this fixed order, so when several views are missing only the first one in
      // this order is reported. Reordering changes which name the error shows, not whether bind
      // fails.
      Button btnEndPracticeDone = ViewBindings.findChildViewById(rootView, id);
      if (btnEndPracticeDone == null) {
        break missingId;
      }

      id = R.id.btn_home_lock_register;
      // findChildViewById casts its result to the declared type, so a view with this id but
      // another class throws ClassCastException, not the missing-view error.
      MaterialButton btnHomeLockRegister = ViewBindings.findChildViewById(rootView, id);
      if (btnHomeLockRegister == null) {
        break missingId;
      }

      // The root becomes this field without any lookup, so id is not updated. A root of another
      // class throws ClassCastException here, after the first two lookups have passed.
      ConstraintLayout clEndSession = (ConstraintLayout) rootView;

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

      id = R.id.headerView;
      // The search covers the root's descendants only, so the root itself could never satisfy this
      // or any other id here.
      HeaderView headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      id = R.id.iv_end_practice_logo;
      ImageView ivEndPracticeLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivEndPracticeLogo == null) {
        break missingId;
      }

      id = R.id.konfettiView;
      KonfettiView konfettiView = ViewBindings.findChildViewById(rootView, id);
      if (konfettiView == null) {
        break missingId;
      }

      id = R.id.loading_state;
      ShimmerFrameLayout loadingState = ViewBindings.findChildViewById(rootView, id);
      if (loadingState == null) {
        break missingId;
      }

      id = R.id.pb_end_practice_level;
      ProgressBar pbEndPracticeLevel = ViewBindings.findChildViewById(rootView, id);
      if (pbEndPracticeLevel == null) {
        break missingId;
      }

      id = R.id.state_progress_bar;
      StreakView stateProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (stateProgressBar == null) {
        break missingId;
      }

      id = R.id.tv_end_practice_level_next_level_title;
      TextView tvEndPracticeLevelNextLevelTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvEndPracticeLevelNextLevelTitle == null) {
        break missingId;
      }

      id = R.id.tv_end_practice_level_number;
      TextView tvEndPracticeLevelNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvEndPracticeLevelNumber == null) {
        break missingId;
      }

      id = R.id.tv_end_practice_level_title;
      TextView tvEndPracticeLevelTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvEndPracticeLevelTitle == null) {
        break missingId;
      }

      id = R.id.tv_end_practice_level_total_practice_hours;
      TextView tvEndPracticeLevelTotalPracticeHours = ViewBindings.findChildViewById(rootView, id);
      if (tvEndPracticeLevelTotalPracticeHours == null) {
        break missingId;
      }

      id = R.id.tv_end_session_learn_more;
      TextView tvEndSessionLearnMore = ViewBindings.findChildViewById(rootView, id);
      if (tvEndSessionLearnMore == null) {
        break missingId;
      }

      id = R.id.tv_end_session_practice_level_share;
      TextView tvEndSessionPracticeLevelShare = ViewBindings.findChildViewById(rootView, id);
      if (tvEndSessionPracticeLevelShare == null) {
        break missingId;
      }

      id = R.id.tv_end_session_share;
      TextView tvEndSessionShare = ViewBindings.findChildViewById(rootView, id);
      if (tvEndSessionShare == null) {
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

      id = R.id.view_shadow;
      View viewShadow = ViewBindings.findChildViewById(rootView, id);
      if (viewShadow == null) {
        break missingId;
      }

      // Only reached after all lookups succeed; the root is passed both as the private rootView
      // and as clEndSession.
      return new ActivityEndSessionBinding((ConstraintLayout) rootView, btnEndPracticeDone,
          btnHomeLockRegister, clEndSession, flame, flameLoadingPlaceholder, headerView,
          ivEndPracticeLogo, konfettiView, loadingState, pbEndPracticeLevel, stateProgressBar,
          tvEndPracticeLevelNextLevelTitle, tvEndPracticeLevelNumber, tvEndPracticeLevelTitle,
          tvEndPracticeLevelTotalPracticeHours, tvEndSessionLearnMore, tvEndSessionPracticeLevelShare,
          tvEndSessionShare, tvHomeStreakMessage, tvHomeStreakMessageLoadingPlaceholder,
          tvHomeStreakPeriod, tvHomeStreakPeriodLoadingPlaceholder, vHomeStreakLock, viewShadow);
    }
    // For example, if R.id.tv_home_streak_period is missing, id still holds that value,
    // getResourceName yields a name of the form package:id/tv_home_streak_period, and that name
    // ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Every field is @NonNull, so an incomplete layout is reported right away instead of producing
    // a binding with a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
