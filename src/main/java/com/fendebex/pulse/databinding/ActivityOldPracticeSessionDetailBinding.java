/*
 * Gives typed access to every identified view in the activity_old_practice_session_detail layout,
 * so callers need not look each one up. Either inflate overload inflates that layout and hands the
 * resulting root to bind. bind searches the tree for each required id in a fixed order and, only
 * when all are found, passes them to the private constructor. The constructor just stores the
 * references in final fields, so a binding stays tied to the one view tree it was built from and
 * never queries it again. getRoot exposes the root ConstraintLayout, which is also stored a second
 * time as clSessionDetail; if any required view is absent, bind throws instead of returning a
 * partly filled binding.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.common.views.HeaderView;

/**
 * Implements ViewBinding so code that handles bindings in general can reach the root through
 * getRoot. Instances come only from bind or the inflate overloads, since the sole constructor is
 * private.
 */
public final class ActivityOldPracticeSessionDetailBinding implements ViewBinding {
  /**
   * The layout root exactly as passed into bind. It is private and reached through getRoot, while
   * the same object is also public as clSessionDetail.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnOldSessionDetailSaveChanges;

  /**
   * Not looked up by id: bind fills it by casting rootView, so it is the very object getRoot
   * returns, and changes made through either reference affect the same view.
   */
  @NonNull
  public final ConstraintLayout clSessionDetail;

  /**
   * The EditText fields are references to the live widgets and the binding keeps no copy of their
   * text, so reading through them gives whatever the widget holds at that moment.
   */
  @NonNull
  public final EditText etEndPracticeRecap;

  @NonNull
  public final EditText etTrackingSessionPlan;

  @NonNull
  public final FrameLayout fmFull;

  @NonNull
  public final FrameLayout fmRecap;

  @NonNull
  public final HeaderView headerView;

  @NonNull
  public final LinearLayoutCompat llEndPracticeProgressbar;

  @NonNull
  public final LinearLayoutCompat llEndPracticeSessionDuration;

  @NonNull
  public final LinearLayoutCompat llEndPracticeStartedPracticeTime;

  @NonNull
  public final LinearLayoutCompat llEndPracticeTime;

  @NonNull
  public final LinearLayoutCompat llGoal;

  @NonNull
  public final LinearLayoutCompat llMyInstruments;

  @NonNull
  public final LinearLayoutCompat llOldPracticeDetailSaveChanges;

  @NonNull
  public final LinearLayoutCompat llPausedPracticeTime;

  @NonNull
  public final LinearLayoutCompat llSessionPlan;

  @NonNull
  public final LinearLayoutCompat llSessionRecap;

  @NonNull
  public final NestedScrollView nsPractice;

  @NonNull
  public final ProgressBar pbEndPracticeActivityBreakdown;

  @NonNull
  public final ProgressBar pbEndPracticeGoal;

  @NonNull
  public final ProgressBar progress;

  /**
   * The RecyclerView fields hold only the views. bind sets no adapter or layout manager, so
   * whoever owns the binding must supply them before any items can appear.
   */
  @NonNull
  public final RecyclerView rvEndPracticeActivityBreakdown;

  @NonNull
  public final RecyclerView rvEndPracticeMood;

  @NonNull
  public final RecyclerView rvEndPracticeSongs;

  @NonNull
  public final TextView tvEndPracticeActivityBreakdownTitle;

  @NonNull
  public final TextView tvEndPracticeEmojiSelection;

  @NonNull
  public final TextView tvEndPracticeProgressTitle;

  @NonNull
  public final TextView tvEndPracticeSessionDetails;

  @NonNull
  public final TextView tvEndPracticeSessionDurationTitle;

  @NonNull
  public final TextView tvEndPracticeSessionDurationValue;

  @NonNull
  public final TextView tvEndPracticeSessionRecapTitle;

  @NonNull
  public final TextView tvGoalPassed;

  @NonNull
  public final TextView tvGoalRemaining;

  @NonNull
  public final TextView tvOldSessionDetailTitle;

  @NonNull
  public final TextView tvPreEndSessionPausedPracticeTime;

  @NonNull
  public final TextView tvPreEndSessionShare;

  @NonNull
  public final TextView tvPreEndSessionStoppedPracticeTime;

  @NonNull
  public final TextView tvSessionPlanHint;

  @NonNull
  public final TextView tvSessionRecapHint;

  @NonNull
  public final TextView tvSongsPlayedTitle;

  @NonNull
  public final TextView tvStartedPracticeTitle;

  @NonNull
  public final TextView tvStartedPracticeValue;

  @NonNull
  public final TextView tvTrackingGoalTitle;

  @NonNull
  public final TextView tvTrackingGoalValue;

  @NonNull
  public final TextView tvTrackingInstrumentTitle;

  @NonNull
  public final TextView tvTrackingInstrumentValue;

  @NonNull
  public final TextView tvTrackingSessionPlanTitle;

  @NonNull
  public final TextView tvTrackingSessionRecapOptional;

  /**
   * The fields typed as plain View accept whatever view class the layout uses for these ids, so
   * bind can fail on them only when they are absent, never because of their type.
   */
  @NonNull
  public final View vGradient;

  @NonNull
  public final View vInstrument;

  @NonNull
  public final View vLoading;

  @NonNull
  public final View vSessionPlan;

  @NonNull
  public final View vSessionRecap;

  /**
   * Stores each argument in the field of the same name and checks nothing. The parameter order
   * must match the argument list at the end of bind exactly: many parameters share a type, so a
   * swap would still compile but leave fields pointing at the wrong views.
   */
  private ActivityOldPracticeSessionDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnOldSessionDetailSaveChanges, @NonNull ConstraintLayout clSessionDetail,
      @NonNull EditText etEndPracticeRecap, @NonNull EditText etTrackingSessionPlan,
      @NonNull FrameLayout fmFull, @NonNull FrameLayout fmRecap, @NonNull HeaderView headerView,
      @NonNull LinearLayoutCompat llEndPracticeProgressbar,
      @NonNull LinearLayoutCompat llEndPracticeSessionDuration,
      @NonNull LinearLayoutCompat llEndPracticeStartedPracticeTime,
      @NonNull LinearLayoutCompat llEndPracticeTime, @NonNull LinearLayoutCompat llGoal,
      @NonNull LinearLayoutCompat llMyInstruments,
      @NonNull LinearLayoutCompat llOldPracticeDetailSaveChanges,
      @NonNull LinearLayoutCompat llPausedPracticeTime,
      @NonNull LinearLayoutCompat llSessionPlan, @NonNull LinearLayoutCompat llSessionRecap,
      @NonNull NestedScrollView nsPractice,
      @NonNull ProgressBar pbEndPracticeActivityBreakdown,
      @NonNull ProgressBar pbEndPracticeGoal, @NonNull ProgressBar progress,
      @NonNull RecyclerView rvEndPracticeActivityBreakdown,
      @NonNull RecyclerView rvEndPracticeMood, @NonNull RecyclerView rvEndPracticeSongs,
      @NonNull TextView tvEndPracticeActivityBreakdownTitle,
      @NonNull TextView tvEndPracticeEmojiSelection,
      @NonNull TextView tvEndPracticeProgressTitle,
      @NonNull TextView tvEndPracticeSessionDetails,
      @NonNull TextView tvEndPracticeSessionDurationTitle,
      @NonNull TextView tvEndPracticeSessionDurationValue,
      @NonNull TextView tvEndPracticeSessionRecapTitle, @NonNull TextView tvGoalPassed,
      @NonNull TextView tvGoalRemaining, @NonNull TextView tvOldSessionDetailTitle,
      @NonNull TextView tvPreEndSessionPausedPracticeTime,
      @NonNull TextView tvPreEndSessionShare,
      @NonNull TextView tvPreEndSessionStoppedPracticeTime,
      @NonNull TextView tvSessionPlanHint, @NonNull TextView tvSessionRecapHint,
      @NonNull TextView tvSongsPlayedTitle, @NonNull TextView tvStartedPracticeTitle,
      @NonNull TextView tvStartedPracticeValue, @NonNull TextView tvTrackingGoalTitle,
      @NonNull TextView tvTrackingGoalValue, @NonNull TextView tvTrackingInstrumentTitle,
      @NonNull TextView tvTrackingInstrumentValue,
      @NonNull TextView tvTrackingSessionPlanTitle,
      @NonNull TextView tvTrackingSessionRecapOptional, @NonNull View vGradient,
      @NonNull View vInstrument, @NonNull View vLoading, @NonNull View vSessionPlan,
      @NonNull View vSessionRecap) {
    this.rootView = rootView;
    this.btnOldSessionDetailSaveChanges = btnOldSessionDetailSaveChanges;
    this.clSessionDetail = clSessionDetail;
    this.etEndPracticeRecap = etEndPracticeRecap;
    this.etTrackingSessionPlan = etTrackingSessionPlan;
    this.fmFull = fmFull;
    this.fmRecap = fmRecap;
    this.headerView = headerView;
    this.llEndPracticeProgressbar = llEndPracticeProgressbar;
    this.llEndPracticeSessionDuration = llEndPracticeSessionDuration;
    this.llEndPracticeStartedPracticeTime = llEndPracticeStartedPracticeTime;
    this.llEndPracticeTime = llEndPracticeTime;
    this.llGoal = llGoal;
    this.llMyInstruments = llMyInstruments;
    this.llOldPracticeDetailSaveChanges = llOldPracticeDetailSaveChanges;
    this.llPausedPracticeTime = llPausedPracticeTime;
    this.llSessionPlan = llSessionPlan;
    this.llSessionRecap = llSessionRecap;
    this.nsPractice = nsPractice;
    this.pbEndPracticeActivityBreakdown = pbEndPracticeActivityBreakdown;
    this.pbEndPracticeGoal = pbEndPracticeGoal;
    this.progress = progress;
    this.rvEndPracticeActivityBreakdown = rvEndPracticeActivityBreakdown;
    this.rvEndPracticeMood = rvEndPracticeMood;
    this.rvEndPracticeSongs = rvEndPracticeSongs;
    this.tvEndPracticeActivityBreakdownTitle = tvEndPracticeActivityBreakdownTitle;
    this.tvEndPracticeEmojiSelection = tvEndPracticeEmojiSelection;
    this.tvEndPracticeProgressTitle = tvEndPracticeProgressTitle;
    this.tvEndPracticeSessionDetails = tvEndPracticeSessionDetails;
    this.tvEndPracticeSessionDurationTitle = tvEndPracticeSessionDurationTitle;
    this.tvEndPracticeSessionDurationValue = tvEndPracticeSessionDurationValue;
    this.tvEndPracticeSessionRecapTitle = tvEndPracticeSessionRecapTitle;
    this.tvGoalPassed = tvGoalPassed;
    this.tvGoalRemaining = tvGoalRemaining;
    this.tvOldSessionDetailTitle = tvOldSessionDetailTitle;
    this.tvPreEndSessionPausedPracticeTime = tvPreEndSessionPausedPracticeTime;
    this.tvPreEndSessionShare = tvPreEndSessionShare;
    this.tvPreEndSessionStoppedPracticeTime = tvPreEndSessionStoppedPracticeTime;
    this.tvSessionPlanHint = tvSessionPlanHint;
    this.tvSessionRecapHint = tvSessionRecapHint;
    this.tvSongsPlayedTitle = tvSongsPlayedTitle;
    this.tvStartedPracticeTitle = tvStartedPracticeTitle;
    this.tvStartedPracticeValue = tvStartedPracticeValue;
    this.tvTrackingGoalTitle = tvTrackingGoalTitle;
    this.tvTrackingGoalValue = tvTrackingGoalValue;
    this.tvTrackingInstrumentTitle = tvTrackingInstrumentTitle;
    this.tvTrackingInstrumentValue = tvTrackingInstrumentValue;
    this.tvTrackingSessionPlanTitle = tvTrackingSessionPlanTitle;
    this.tvTrackingSessionRecapOptional = tvTrackingSessionRecapOptional;
    this.vGradient = vGradient;
    this.vInstrument = vInstrument;
    this.vLoading = vLoading;
    this.vSessionPlan = vSessionPlan;
    this.vSessionRecap = vSessionRecap;
  }

  /**
   * Returns the same root object on every call and never inflates again. It is the top of the tree
   * that every other field belongs to.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Convenience overload for a binding with no parent. It forwards null and false, so the root is
   * neither attached nor given layout parameters from a container.
   */
  @NonNull
  public static ActivityOldPracticeSessionDetailBinding inflate(
      @NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no container to build the root's layout parameters from,
    // so the root's own layout_ attributes are not applied until it is added somewhere.
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false, because a true flag leads to
   * parent.addView with no null check.
   */
  @NonNull
  public static ActivityOldPracticeSessionDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false so the inflater returns the layout's own root rather
    // than the parent. Passing parent still lets it build layout parameters that match that
    // parent's type. Attaching at this step would make inflate return parent, and bind would then
    // try to cast the parent to ConstraintLayout.
    View root = inflater.inflate(R.layout.activity_old_practice_session_detail, parent, false);
    if (attachToParent) {
      // Attaches by hand after inflation and before bind, so the returned binding's root is
      // already in the parent's hierarchy. The lookups in bind search only below the root and do
      // not depend on this step.
      parent.addView(root);
    }
    // A missing or mistyped view surfaces here as an exception from bind. By then the root may
    // already have been added to parent.
    return bind(root);
  }

  /**
   * Accepts any already inflated tree whose root is a ConstraintLayout holding all the required
   * ids, not only one made by inflate.
   */
  @NonNull
  public static ActivityOldPracticeSessionDetailBinding bind(@NonNull View rootView) {
    // Every child view is required; the first one not found is reported by its resource name.
    int id;
    // The labeled block gives every failed lookup one exit. Each check breaks out to the exception
    // code below, while success returns from inside the block, so the code after the block runs
    // only on failure.
    missingId: {
      // id is set before each lookup and left unchanged on break, so after a break it holds
      // exactly the id that was not found. Moving a lookup without its matching assignment would
      // misreport which view is missing.
      id = R.id.btn_old_session_detail_save_changes;
      // ViewBindings.findChildViewById returns null when no view with this id exists below
      // rootView, and that is the only case that triggers break. A view of the wrong class fails
      // instead at the assignment with a ClassCastException, which the block does not catch.
      Button btnOldSessionDetailSaveChanges = ViewBindings.findChildViewById(rootView, id);
      if (btnOldSessionDetailSaveChanges == null) {
        break missingId;
      }

      // The root itself is cast, not searched for, so a root of another class throws
      // ClassCastException here, but only after the button check above has passed. Example: a
      // LinearLayout root lacking btn_old_session_detail_save_changes gives the missing-view
      // exception, while one that has that button gives ClassCastException.
      ConstraintLayout clSessionDetail = (ConstraintLayout) rootView;

      id = R.id.et_end_practice_recap;
      EditText etEndPracticeRecap = ViewBindings.findChildViewById(rootView, id);
      if (etEndPracticeRecap == null) {
        break missingId;
      }

      id = R.id.et_tracking_session_plan;
      EditText etTrackingSessionPlan = ViewBindings.findChildViewById(rootView, id);
      if (etTrackingSessionPlan == null) {
        break missingId;
      }

      // Lookups run in the same order as the fields, and only the first absent id is reported.
      // Example: if both fm_full and v_loading are missing, the block exits at fm_full and the
      // message names only it, so fixing that id can reveal v_loading as missing on the next run.
      id = R.id.fm_full;
      FrameLayout fmFull = ViewBindings.findChildViewById(rootView, id);
      if (fmFull == null) {
        break missingId;
      }

      id = R.id.fm_recap;
      FrameLayout fmRecap = ViewBindings.findChildViewById(rootView, id);
      if (fmRecap == null) {
        break missingId;
      }

      id = R.id.headerView;
      HeaderView headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      id = R.id.ll_end_practice_progressbar;
      LinearLayoutCompat llEndPracticeProgressbar = ViewBindings.findChildViewById(rootView, id);
      if (llEndPracticeProgressbar == null) {
        break missingId;
      }

      id = R.id.ll_end_practice_session_duration;
      LinearLayoutCompat llEndPracticeSessionDuration = ViewBindings.findChildViewById(rootView, id);
      if (llEndPracticeSessionDuration == null) {
        break missingId;
      }

      id = R.id.ll_end_practice_started_practice_time;
      LinearLayoutCompat llEndPracticeStartedPracticeTime = ViewBindings.findChildViewById(rootView, id);
      if (llEndPracticeStartedPracticeTime == null) {
        break missingId;
      }

      id = R.id.ll_end_practice_time;
      LinearLayoutCompat llEndPracticeTime = ViewBindings.findChildViewById(rootView, id);
      if (llEndPracticeTime == null) {
        break missingId;
      }

      id = R.id.ll_goal;
      LinearLayoutCompat llGoal = ViewBindings.findChildViewById(rootView, id);
      if (llGoal == null) {
        break missingId;
      }

      id = R.id.ll_my_instruments;
      LinearLayoutCompat llMyInstruments = ViewBindings.findChildViewById(rootView, id);
      if (llMyInstruments == null) {
        break missingId;
      }

      id = R.id.ll_old_practice_detail_save_changes;
      LinearLayoutCompat llOldPracticeDetailSaveChanges = ViewBindings.findChildViewById(rootView, id);
      if (llOldPracticeDetailSaveChanges == null) {
        break missingId;
      }

      id = R.id.ll_paused_practice_time;
      LinearLayoutCompat llPausedPracticeTime = ViewBindings.findChildViewById(rootView, id);
      if (llPausedPracticeTime == null) {
        break missingId;
      }

      id = R.id.ll_session_plan;
      LinearLayoutCompat llSessionPlan = ViewBindings.findChildViewById(rootView, id);
      if (llSessionPlan == null) {
        break missingId;
      }

      id = R.id.ll_session_recap;
      LinearLayoutCompat llSessionRecap = ViewBindings.findChildViewById(rootView, id);
      if (llSessionRecap == null) {
        break missingId;
      }

      // Each found view lives only in a local until the constructor call. A failure anywhere
      // discards all earlier lookups, and no binding object exists afterwards.
      id = R.id.ns_practice;
      NestedScrollView nsPractice = ViewBindings.findChildViewById(rootView, id);
      if (nsPractice == null) {
        break missingId;
      }

      id = R.id.pb_end_practice_activity_breakdown;
      ProgressBar pbEndPracticeActivityBreakdown = ViewBindings.findChildViewById(rootView, id);
      if (pbEndPracticeActivityBreakdown == null) {
        break missingId;
      }

      id = R.id.pb_end_practice_goal;
      ProgressBar pbEndPracticeGoal = ViewBindings.findChildViewById(rootView, id);
      if (pbEndPracticeGoal == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.rv_end_practice_activity_breakdown;
      RecyclerView rvEndPracticeActivityBreakdown = ViewBindings.findChildViewById(rootView, id);
      if (rvEndPracticeActivityBreakdown == null) {
        break missingId;
      }

      id = R.id.rv_end_practice_mood;
      RecyclerView rvEndPracticeMood = ViewBindings.findChildViewById(rootView, id);
      if (rvEndPracticeMood == null) {
        break missingId;
      }

      id = R.id.rv_end_practice_songs;
      RecyclerView rvEndPracticeSongs = ViewBindings.findChildViewById(rootView, id);
      if (rvEndPracticeSongs == null) {
        break missingId;
      }

      id = R.id.tv_end_practice_activity_breakdown_title;
      TextView tvEndPracticeActivityBreakdownTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvEndPracticeActivityBreakdownTitle == null) {
        break missingId;
      }

      id = R.id.tv_end_practice_emoji_selection;
      TextView tvEndPracticeEmojiSelection = ViewBindings.findChildViewById(rootView, id);
      if (tvEndPracticeEmojiSelection == null) {
        break missingId;
      }

      id = R.id.tv_end_practice_progress_title;
      TextView tvEndPracticeProgressTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvEndPracticeProgressTitle == null) {
        break missingId;
      }

      id = R.id.tv_end_practice_session_details;
      TextView tvEndPracticeSessionDetails = ViewBindings.findChildViewById(rootView, id);
      if (tvEndPracticeSessionDetails == null) {
        break missingId;
      }

      id = R.id.tv_end_practice_session_duration_title;
      TextView tvEndPracticeSessionDurationTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvEndPracticeSessionDurationTitle == null) {
        break missingId;
      }

      id = R.id.tv_end_practice_session_duration_value;
      TextView tvEndPracticeSessionDurationValue = ViewBindings.findChildViewById(rootView, id);
      if (tvEndPracticeSessionDurationValue == null) {
        break missingId;
      }

      id = R.id.tv_end_practice_session_recap_title;
      TextView tvEndPracticeSessionRecapTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvEndPracticeSessionRecapTitle == null) {
        break missingId;
      }

      id = R.id.tv_goal_passed;
      TextView tvGoalPassed = ViewBindings.findChildViewById(rootView, id);
      if (tvGoalPassed == null) {
        break missingId;
      }

      id = R.id.tv_goal_remaining;
      TextView tvGoalRemaining = ViewBindings.findChildViewById(rootView, id);
      if (tvGoalRemaining == null) {
        break missingId;
      }

      id = R.id.tv_old_session_detail_title;
      TextView tvOldSessionDetailTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvOldSessionDetailTitle == null) {
        break missingId;
      }

      id = R.id.tv_pre_end_session_paused_practice_time;
      TextView tvPreEndSessionPausedPracticeTime = ViewBindings.findChildViewById(rootView, id);
      if (tvPreEndSessionPausedPracticeTime == null) {
        break missingId;
      }

      id = R.id.tv_pre_end_session_share;
      TextView tvPreEndSessionShare = ViewBindings.findChildViewById(rootView, id);
      if (tvPreEndSessionShare == null) {
        break missingId;
      }

      id = R.id.tv_pre_end_session_stopped_practice_time;
      TextView tvPreEndSessionStoppedPracticeTime = ViewBindings.findChildViewById(rootView, id);
      if (tvPreEndSessionStoppedPracticeTime == null) {
        break missingId;
      }

      id = R.id.tv_session_plan_hint;
      TextView tvSessionPlanHint = ViewBindings.findChildViewById(rootView, id);
      if (tvSessionPlanHint == null) {
        break missingId;
      }

      id = R.id.tv_session_recap_hint;
      TextView tvSessionRecapHint = ViewBindings.findChildViewById(rootView, id);
      if (tvSessionRecapHint == null) {
        break missingId;
      }

      id = R.id.tv_songs_played_title;
      TextView tvSongsPlayedTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSongsPlayedTitle == null) {
        break missingId;
      }

      id = R.id.tv_started_practice_title;
      TextView tvStartedPracticeTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvStartedPracticeTitle == null) {
        break missingId;
      }

      id = R.id.tv_started_practice_value;
      TextView tvStartedPracticeValue = ViewBindings.findChildViewById(rootView, id);
      if (tvStartedPracticeValue == null) {
        break missingId;
      }

      id = R.id.tv_tracking_goal_title;
      TextView tvTrackingGoalTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTrackingGoalTitle == null) {
        break missingId;
      }

      id = R.id.tv_tracking_goal_value;
      TextView tvTrackingGoalValue = ViewBindings.findChildViewById(rootView, id);
      if (tvTrackingGoalValue == null) {
        break missingId;
      }

      id = R.id.tv_tracking_instrument_title;
      TextView tvTrackingInstrumentTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTrackingInstrumentTitle == null) {
        break missingId;
      }

      id = R.id.tv_tracking_instrument_value;
      TextView tvTrackingInstrumentValue = ViewBindings.findChildViewById(rootView, id);
      if (tvTrackingInstrumentValue == null) {
        break missingId;
      }

      id = R.id.tv_tracking_session_plan_title;
      TextView tvTrackingSessionPlanTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTrackingSessionPlanTitle == null) {
        break missingId;
      }

      id = R.id.tv_tracking_session_recap_optional;
      TextView tvTrackingSessionRecapOptional = ViewBindings.findChildViewById(rootView, id);
      if (tvTrackingSessionRecapOptional == null) {
        break missingId;
      }

      // The last five lookups expect plain View, so any view class carrying these ids passes; only
      // their absence stops bind.
      id = R.id.v_gradient;
      View vGradient = ViewBindings.findChildViewById(rootView, id);
      if (vGradient == null) {
        break missingId;
      }

      id = R.id.v_instrument;
      View vInstrument = ViewBindings.findChildViewById(rootView, id);
      if (vInstrument == null) {
        break missingId;
      }

      id = R.id.v_loading;
      View vLoading = ViewBindings.findChildViewById(rootView, id);
      if (vLoading == null) {
        break missingId;
      }

      id = R.id.v_session_plan;
      View vSessionPlan = ViewBindings.findChildViewById(rootView, id);
      if (vSessionPlan == null) {
        break missingId;
      }

      // Final lookup. Reaching the return below means every id in this list was found and every
      // cast succeeded.
      id = R.id.v_session_recap;
      View vSessionRecap = ViewBindings.findChildViewById(rootView, id);
      if (vSessionRecap == null) {
        break missingId;
      }

      // rootView is cast again for the root parameter. This cannot fail here, because the same
      // cast already succeeded when clSessionDetail was set.
      return new ActivityOldPracticeSessionDetailBinding((ConstraintLayout) rootView,
          btnOldSessionDetailSaveChanges, clSessionDetail, etEndPracticeRecap, etTrackingSessionPlan,
          fmFull, fmRecap, headerView, llEndPracticeProgressbar, llEndPracticeSessionDuration,
          llEndPracticeStartedPracticeTime, llEndPracticeTime, llGoal, llMyInstruments,
          llOldPracticeDetailSaveChanges, llPausedPracticeTime, llSessionPlan, llSessionRecap,
          nsPractice, pbEndPracticeActivityBreakdown, pbEndPracticeGoal, progress,
          rvEndPracticeActivityBreakdown, rvEndPracticeMood, rvEndPracticeSongs,
          tvEndPracticeActivityBreakdownTitle, tvEndPracticeEmojiSelection,
          tvEndPracticeProgressTitle, tvEndPracticeSessionDetails,
          tvEndPracticeSessionDurationTitle, tvEndPracticeSessionDurationValue,
          tvEndPracticeSessionRecapTitle, tvGoalPassed, tvGoalRemaining, tvOldSessionDetailTitle,
          tvPreEndSessionPausedPracticeTime, tvPreEndSessionShare,
          tvPreEndSessionStoppedPracticeTime, tvSessionPlanHint, tvSessionRecapHint,
          tvSongsPlayedTitle, tvStartedPracticeTitle, tvStartedPracticeValue, tvTrackingGoalTitle,
          tvTrackingGoalValue, tvTrackingInstrumentTitle, tvTrackingInstrumentValue,
          tvTrackingSessionPlanTitle, tvTrackingSessionRecapOptional, vGradient, vInstrument,
          vLoading, vSessionPlan, vSessionRecap);
    }
    // Runs only after a break. Converts the numeric id into its full resource name, made of
    // package, type and entry, so the message identifies the view by the name used in the layout.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception type is the same for every missing view, and the message carries the only
    // detail of which one was absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
