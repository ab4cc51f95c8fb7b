/*
 * Holds typed references to every view of the end-practice-session layout, so callers reach each
 * widget through a field instead of repeated lookups. Instances are built along one path: inflate
 * builds the view tree from R.layout.activity_end_practice_session and may attach it to a parent,
 * bind looks up each required child by id, and the private constructor stores the results. bind
 * stops at the first id it cannot find and throws, so a partly filled binding is never returned.
 * All fields are final and set once, and getRoot hands out the ConstraintLayout root.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.robinhood.ticker.TickerView;
import com.fendebex.pulse.R;

/**
 * View binding for the end practice session layout.
 */
public final class ActivityEndPracticeSessionBinding implements ViewBinding {
  /**
   * Root of the inflated hierarchy, returned by getRoot; it comes from casting the View given to
   * bind, so the layout's root element must be a ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnEndPracticeContinue;

  @NonNull
  public final MaterialButton btnEndPracticeEnd;

  @NonNull
  public final MaterialButton btnEndPracticePause;

  /**
   * Refers to the same object as rootView: bind assigns the cast root here instead of searching
   * for a child, so no separate id lookup exists for this field.
   */
  @NonNull
  public final ConstraintLayout clEndPracticeSession;

  @NonNull
  public final EditText etEndPracticeRecap;

  @NonNull
  public final EditText etTrackingSessionPlan;

  @NonNull
  public final FrameLayout fmFull;

  @NonNull
  public final FrameLayout fmRecap;

  @NonNull
  public final LinearLayoutCompat header;

  @NonNull
  public final LinearLayoutCompat llEndPracticeProgressbar;

  @NonNull
  public final LinearLayoutCompat llEndPracticeSessionDuration;

  @NonNull
  public final LinearLayoutCompat llEndPracticeStartedPracticeTime;

  @NonNull
  public final LinearLayoutCompat llMyInstruments;

  @NonNull
  public final LinearLayoutCompat llOldPracticeDetailSaveChanges;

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

  /**
   * Looked up by the id R.id.progress and typed as a plain ProgressBar, separate from the two
   * pbEndPractice bars.
   */
  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final RecyclerView rvEndPracticeActivityBreakdown;

  @NonNull
  public final RecyclerView rvEndPracticeMood;

  @NonNull
  public final RecyclerView rvEndPracticeSongs;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvAutoTrackingInfo;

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
  public final TextView tvEndPracticeTitle;

  @NonNull
  public final TextView tvEndPracticeTrackingInstrumentValue;

  @NonNull
  public final TextView tvGoalPassed;

  @NonNull
  public final TextView tvGoalRemaining;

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

  /**
   * Typed as TickerView even though the prefix matches the TextView fields, so callers must use
   * the TickerView API rather than treat it as a TextView.
   */
  @NonNull
  public final TickerView tvTrackingNumberOfMusicians;

  @NonNull
  public final TextView tvTrackingSessionPlanTitle;

  @NonNull
  public final TextView tvTrackingSessionRecapOptional;

  /**
   * Declared as a plain View, so only View methods are available on it without a cast.
   */
  @NonNull
  public final View vGradient;

  @NonNull
  public final View vInstrument;

  /**
   * Unlike the other v-prefixed fields, this one is a LinearLayoutCompat, and bind requires the
   * view with this id to be of that class.
   */
  @NonNull
  public final LinearLayoutCompat vLoading;

  @NonNull
  public final View vSessionPlan;

  @NonNull
  public final View vSessionRecap;

  /**
   * Private, so the only way to get an instance is through bind, which has already rejected every
   * null; the parameter order must match the call in bind exactly, because many parameters share a
   * type and swapping two TextView arguments would still compile but wire the wrong views.
   */
  private ActivityEndPracticeSessionBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnEndPracticeContinue, @NonNull MaterialButton btnEndPracticeEnd,
      @NonNull MaterialButton btnEndPracticePause,
      @NonNull ConstraintLayout clEndPracticeSession, @NonNull EditText etEndPracticeRecap,
      @NonNull EditText etTrackingSessionPlan, @NonNull FrameLayout fmFull,
      @NonNull FrameLayout fmRecap, @NonNull LinearLayoutCompat header,
      @NonNull LinearLayoutCompat llEndPracticeProgressbar,
      @NonNull LinearLayoutCompat llEndPracticeSessionDuration,
      @NonNull LinearLayoutCompat llEndPracticeStartedPracticeTime,
      @NonNull LinearLayoutCompat llMyInstruments,
      @NonNull LinearLayoutCompat llOldPracticeDetailSaveChanges,
      @NonNull LinearLayoutCompat llSessionPlan, @NonNull LinearLayoutCompat llSessionRecap,
      @NonNull NestedScrollView nsPractice, @NonNull ProgressBar pbEndPracticeActivityBreakdown,
      @NonNull ProgressBar pbEndPracticeGoal, @NonNull ProgressBar progress,
      @NonNull RecyclerView rvEndPracticeActivityBreakdown,
      @NonNull RecyclerView rvEndPracticeMood, @NonNull RecyclerView rvEndPracticeSongs,
      @NonNull Toolbar toolbar, @NonNull TextView tvAutoTrackingInfo,
      @NonNull TextView tvEndPracticeActivityBreakdownTitle,
      @NonNull TextView tvEndPracticeEmojiSelection,
      @NonNull TextView tvEndPracticeProgressTitle, @NonNull TextView tvEndPracticeSessionDetails,
      @NonNull TextView tvEndPracticeSessionDurationTitle,
      @NonNull TextView tvEndPracticeSessionDurationValue,
      @NonNull TextView tvEndPracticeSessionRecapTitle, @NonNull TextView tvEndPracticeTitle,
      @NonNull TextView tvEndPracticeTrackingInstrumentValue, @NonNull TextView tvGoalPassed,
      @NonNull TextView tvGoalRemaining, @NonNull TextView tvSessionPlanHint,
      @NonNull TextView tvSessionRecapHint, @NonNull TextView tvSongsPlayedTitle,
      @NonNull TextView tvStartedPracticeTitle, @NonNull TextView tvStartedPracticeValue,
      @NonNull TextView tvTrackingGoalTitle, @NonNull TextView tvTrackingGoalValue,
      @NonNull TextView tvTrackingInstrumentTitle,
      @NonNull TickerView tvTrackingNumberOfMusicians,
      @NonNull TextView tvTrackingSessionPlanTitle,
      @NonNull TextView tvTrackingSessionRecapOptional, @NonNull View vGradient,
      @NonNull View vInstrument, @NonNull LinearLayoutCompat vLoading, @NonNull View vSessionPlan,
      @NonNull View vSessionRecap) {
    // Each parameter is stored unchanged in the field of the same name; nothing is checked here
    // because bind has already done the null checks.
    this.rootView = rootView;
    this.btnEndPracticeContinue = btnEndPracticeContinue;
    this.btnEndPracticeEnd = btnEndPracticeEnd;
    this.btnEndPracticePause = btnEndPracticePause;
    this.clEndPracticeSession = clEndPracticeSession;
    this.etEndPracticeRecap = etEndPracticeRecap;
    this.etTrackingSessionPlan = etTrackingSessionPlan;
    this.fmFull = fmFull;
    this.fmRecap = fmRecap;
    this.header = header;
    this.llEndPracticeProgressbar = llEndPracticeProgressbar;
    this.llEndPracticeSessionDuration = llEndPracticeSessionDuration;
    this.llEndPracticeStartedPracticeTime = llEndPracticeStartedPracticeTime;
    this.llMyInstruments = llMyInstruments;
    this.llOldPracticeDetailSaveChanges = llOldPracticeDetailSaveChanges;
    this.llSessionPlan = llSessionPlan;
    this.llSessionRecap = llSessionRecap;
    this.nsPractice = nsPractice;
    this.pbEndPracticeActivityBreakdown = pbEndPracticeActivityBreakdown;
    this.pbEndPracticeGoal = pbEndPracticeGoal;
    this.progress = progress;
    this.rvEndPracticeActivityBreakdown = rvEndPracticeActivityBreakdown;
    this.rvEndPracticeMood = rvEndPracticeMood;
    this.rvEndPracticeSongs = rvEndPracticeSongs;
    this.toolbar = toolbar;
    this.tvAutoTrackingInfo = tvAutoTrackingInfo;
    this.tvEndPracticeActivityBreakdownTitle = tvEndPracticeActivityBreakdownTitle;
    this.tvEndPracticeEmojiSelection = tvEndPracticeEmojiSelection;
    this.tvEndPracticeProgressTitle = tvEndPracticeProgressTitle;
    this.tvEndPracticeSessionDetails = tvEndPracticeSessionDetails;
    this.tvEndPracticeSessionDurationTitle = tvEndPracticeSessionDurationTitle;
    this.tvEndPracticeSessionDurationValue = tvEndPracticeSessionDurationValue;
    this.tvEndPracticeSessionRecapTitle = tvEndPracticeSessionRecapTitle;
    this.tvEndPracticeTitle = tvEndPracticeTitle;
    this.tvEndPracticeTrackingInstrumentValue = tvEndPracticeTrackingInstrumentValue;
    this.tvGoalPassed = tvGoalPassed;
    this.tvGoalRemaining = tvGoalRemaining;
    this.tvSessionPlanHint = tvSessionPlanHint;
    this.tvSessionRecapHint = tvSessionRecapHint;
    this.tvSongsPlayedTitle = tvSongsPlayedTitle;
    this.tvStartedPracticeTitle = tvStartedPracticeTitle;
    this.tvStartedPracticeValue = tvStartedPracticeValue;
    this.tvTrackingGoalTitle = tvTrackingGoalTitle;
    this.tvTrackingGoalValue = tvTrackingGoalValue;
    this.tvTrackingInstrumentTitle = tvTrackingInstrumentTitle;
    this.tvTrackingNumberOfMusicians = tvTrackingNumberOfMusicians;
    this.tvTrackingSessionPlanTitle = tvTrackingSessionPlanTitle;
    this.tvTrackingSessionRecapOptional = tvTrackingSessionRecapOptional;
    this.vGradient = vGradient;
    this.vInstrument = vInstrument;
    this.vLoading = vLoading;
    this.vSessionPlan = vSessionPlan;
    this.vSessionRecap = vSessionRecap;
  }

  /**
   * Returns the same ConstraintLayout that bind received, which is the view to pass to
   * setContentView or to add to a container.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Delegates with a null parent and attachToParent false, so the root is inflated without a
   * parent and left detached.
   */
  @NonNull
  public static ActivityEndPracticeSessionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Precondition: when attachToParent is true, parent must not be null, because the attach step
   * calls parent.addView directly.
   */
  @NonNull
  public static ActivityEndPracticeSessionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so LayoutInflater returns the layout's own root rather
    // than parent; passing true would make it return parent, and bind would then try to cast the
    // parent to ConstraintLayout.
    View root = inflater.inflate(R.layout.activity_end_practice_session, parent, false);
    // Attaching happens before bind, so if a required id is missing, the exception is thrown after
    // the root has already been added to the parent.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind performs every lookup and the null checks on the tree just inflated.
    return bind(root);
  }

  /**
   * Searches the descendants of rootView for each required id with ViewBindings.findChildViewById,
   * in a fixed order, inside the labelled block missingId. The first lookup that returns null
   * breaks out of the block and skips the constructor, so the code after the block runs only on
   * failure. Example: if fm_recap is absent, the three buttons, both EditTexts and fm_full are
   * found, id is then set to R.id.fm_recap, the lookup returns null, control leaves the block, and
   * the exception names fm_recap; no later id is checked.
   */
  @NonNull
  public static ActivityEndPracticeSessionBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first, so a missing view can be reported by name.
    int id;
    // The label gives a single exit for every failed lookup, so the error code exists in one place
    // instead of after each check.
    missingId: {
      // id is assigned before each lookup so that, after a break, it still holds the id that
      // failed and the error message can name it.
      id = R.id.btn_end_practice_continue;
      // findChildViewById is generic and the result is cast to the declared type at this
      // assignment, so a view with this id but a different class causes a ClassCastException here
      // rather than a null.
      MaterialButton btnEndPracticeContinue = ViewBindings.findChildViewById(rootView, id);
      if (btnEndPracticeContinue == null) {
        break missingId;
      }

      id = R.id.btn_end_practice_end;
      MaterialButton btnEndPracticeEnd = ViewBindings.findChildViewById(rootView, id);
      if (btnEndPracticeEnd == null) {
        break missingId;
      }

      id = R.id.btn_end_practice_pause;
      MaterialButton btnEndPracticePause = ViewBindings.findChildViewById(rootView, id);
      if (btnEndPracticePause == null) {
        break missingId;
      }

      // The root is cast directly rather than looked up; if rootView is not a ConstraintLayout, a
      // ClassCastException is thrown at this point, after the three button checks but before any
      // later id is checked.
      ConstraintLayout clEndPracticeSession = (ConstraintLayout) rootView;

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

      // The header id is searched among descendants only, so it must belong to a child of the
      // root, not to the root itself.
      id = R.id.header;
      LinearLayoutCompat header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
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

      // The scroll view is required like every other view; there is no optional lookup anywhere in
      // this method.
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

      // Found by the short id R.id.progress and cast to ProgressBar; a view with this id of any
      // other class would fail the cast on this line.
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

      // The field type is the androidx.appcompat Toolbar, so the layout must use that class for
      // this id or the cast fails here.
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // This id is written in camel case, unlike its neighbours, and the R.id name must match the
      // layout exactly or this line fails to compile.
      id = R.id.tvAutoTrackingInfo;
      TextView tvAutoTrackingInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvAutoTrackingInfo == null) {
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

      id = R.id.tv_end_practice_title;
      TextView tvEndPracticeTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvEndPracticeTitle == null) {
        break missingId;
      }

      id = R.id.tv_end_practice_tracking_instrument_value;
      TextView tvEndPracticeTrackingInstrumentValue = ViewBindings.findChildViewById(rootView, id);
      if (tvEndPracticeTrackingInstrumentValue == null) {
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

      // The declared type is TickerView, so the view with this id must be a TickerView (or a
      // subclass) for the assignment cast to succeed.
      id = R.id.tv_tracking_number_of_musicians;
      TickerView tvTrackingNumberOfMusicians = ViewBindings.findChildViewById(rootView, id);
      if (tvTrackingNumberOfMusicians == null) {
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

      // Cast to LinearLayoutCompat rather than View, which is stricter than the lookups for the
      // other v-prefixed ids.
      id = R.id.v_loading;
      LinearLayoutCompat vLoading = ViewBindings.findChildViewById(rootView, id);
      if (vLoading == null) {
        break missingId;
      }

      id = R.id.v_session_plan;
      View vSessionPlan = ViewBindings.findChildViewById(rootView, id);
      if (vSessionPlan == null) {
        break missingId;
      }

      id = R.id.v_session_recap;
      View vSessionRecap = ViewBindings.findChildViewById(rootView, id);
      if (vSessionRecap == null) {
        break missingId;
      }

      // Reached only when every lookup has succeeded; rootView is cast again for the root field,
      // and the arguments follow the constructor's parameter order one for one.
      return new ActivityEndPracticeSessionBinding((ConstraintLayout) rootView, btnEndPracticeContinue,
          btnEndPracticeEnd, btnEndPracticePause, clEndPracticeSession, etEndPracticeRecap,
          etTrackingSessionPlan, fmFull, fmRecap, header, llEndPracticeProgressbar,
          llEndPracticeSessionDuration, llEndPracticeStartedPracticeTime, llMyInstruments,
          llOldPracticeDetailSaveChanges, llSessionPlan, llSessionRecap, nsPractice,
          pbEndPracticeActivityBreakdown, pbEndPracticeGoal, progress, rvEndPracticeActivityBreakdown,
          rvEndPracticeMood, rvEndPracticeSongs, toolbar, tvAutoTrackingInfo,
          tvEndPracticeActivityBreakdownTitle, tvEndPracticeEmojiSelection,
          tvEndPracticeProgressTitle, tvEndPracticeSessionDetails,
          tvEndPracticeSessionDurationTitle, tvEndPracticeSessionDurationValue,
          tvEndPracticeSessionRecapTitle, tvEndPracticeTitle, tvEndPracticeTrackingInstrumentValue,
          tvGoalPassed, tvGoalRemaining, tvSessionPlanHint, tvSessionRecapHint, tvSongsPlayedTitle,
          tvStartedPracticeTitle, tvStartedPracticeValue, tvTrackingGoalTitle, tvTrackingGoalValue,
          tvTrackingInstrumentTitle, tvTrackingNumberOfMusicians, tvTrackingSessionPlanTitle,
          tvTrackingSessionRecapOptional, vGradient, vInstrument, vLoading, vSessionPlan,
          vSessionRecap);
    }
    // Runs only after a break, with id holding the first id that failed; getResourceName turns it
    // into the readable package:type/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here, instead of returning null, keeps the @NonNull return contract, so a layout
    // that lacks a required view fails when the binding is created and not later when a field is
    // used.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
