/*
 * Holds one inflated screen layout in an object whose public final fields point straight at its
 * views, so callers reach them without their own id lookups. Both inflate overloads build the view
 * tree from the layout resource and pass its root to bind. bind looks up 28 children by id and
 * reuses the root itself as clSessionDetail. It then either builds the holder through the private
 * constructor or throws, naming the first id it could not find. The fields are set once in the
 * constructor and never change afterwards.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.common.views.HeaderView;

/**
 * Instances come only from bind, so every holder a caller receives has passed the null check for
 * each looked-up child.
 */
public final class ActivityAddMissingPracticeSessionBinding implements ViewBinding {
  /**
   * Same object as clSessionDetail; getRoot hands it out typed as ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnSaveSession;

  /**
   * Not a child lookup: bind assigns the root view here, so this field and getRoot() refer to one
   * object.
   */
  @NonNull
  public final ConstraintLayout clSessionDetail;

  @NonNull
  public final EditText etEndPracticeRecap;

  @NonNull
  public final FrameLayout fmFull;

  @NonNull
  public final FrameLayout fmRecap;

  @NonNull
  public final HeaderView headerView;

  @NonNull
  public final LinearLayoutCompat llEndTime;

  @NonNull
  public final LinearLayoutCompat llMyInstruments;

  @NonNull
  public final LinearLayoutCompat llOldPracticeDetailSaveChanges;

  @NonNull
  public final LinearLayoutCompat llSessionRecap;

  @NonNull
  public final LinearLayoutCompat llStartTime;

  @NonNull
  public final NestedScrollView nsPractice;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final RecyclerView rvEndPracticeMood;

  @NonNull
  public final TextView tvEndPracticeEmojiSelection;

  @NonNull
  public final TextView tvEndPracticeSessionDetails;

  @NonNull
  public final TextView tvEndPracticeSessionRecapTitle;

  @NonNull
  public final TextView tvPreEndSessionStoppedPracticeTime;

  @NonNull
  public final TextView tvSessionRecapHint;

  @NonNull
  public final TextView tvStartedPracticeTitle;

  @NonNull
  public final TextView tvStartedPracticeValue;

  @NonNull
  public final TextView tvTrackingInstrumentTitle;

  @NonNull
  public final TextView tvTrackingInstrumentValue;

  @NonNull
  public final TextView tvTrackingSessionRecapOptional;

  @NonNull
  public final View vEndTime;

  @NonNull
  public final View vGradient;

  @NonNull
  public final View vInstrument;

  @NonNull
  public final View vSessionRecap;

  @NonNull
  public final View vStartTime;

  /**
   * Checks nothing itself; it relies on bind to have null-checked each child and cast the root
   * before calling.
   */
  private ActivityAddMissingPracticeSessionBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnSaveSession, @NonNull ConstraintLayout clSessionDetail,
      @NonNull EditText etEndPracticeRecap, @NonNull FrameLayout fmFull,
      @NonNull FrameLayout fmRecap, @NonNull HeaderView headerView,
      @NonNull LinearLayoutCompat llEndTime, @NonNull LinearLayoutCompat llMyInstruments,
      @NonNull LinearLayoutCompat llOldPracticeDetailSaveChanges,
      @NonNull LinearLayoutCompat llSessionRecap, @NonNull LinearLayoutCompat llStartTime,
      @NonNull NestedScrollView nsPractice, @NonNull ProgressBar progress,
      @NonNull RecyclerView rvEndPracticeMood,
      @NonNull TextView tvEndPracticeEmojiSelection,
      @NonNull TextView tvEndPracticeSessionDetails,
      @NonNull TextView tvEndPracticeSessionRecapTitle,
      @NonNull TextView tvPreEndSessionStoppedPracticeTime,
      @NonNull TextView tvSessionRecapHint, @NonNull TextView tvStartedPracticeTitle,
      @NonNull TextView tvStartedPracticeValue, @NonNull TextView tvTrackingInstrumentTitle,
      @NonNull TextView tvTrackingInstrumentValue,
      @NonNull TextView tvTrackingSessionRecapOptional, @NonNull View vEndTime,
      @NonNull View vGradient, @NonNull View vInstrument, @NonNull View vSessionRecap,
      @NonNull View vStartTime) {
    this.rootView = rootView;
    this.btnSaveSession = btnSaveSession;
    this.clSessionDetail = clSessionDetail;
    this.etEndPracticeRecap = etEndPracticeRecap;
    this.fmFull = fmFull;
    this.fmRecap = fmRecap;
    this.headerView = headerView;
    this.llEndTime = llEndTime;
    this.llMyInstruments = llMyInstruments;
    this.llOldPracticeDetailSaveChanges = llOldPracticeDetailSaveChanges;
    this.llSessionRecap = llSessionRecap;
    this.llStartTime = llStartTime;
    this.nsPractice = nsPractice;
    this.progress = progress;
    this.rvEndPracticeMood = rvEndPracticeMood;
    this.tvEndPracticeEmojiSelection = tvEndPracticeEmojiSelection;
    this.tvEndPracticeSessionDetails = tvEndPracticeSessionDetails;
    this.tvEndPracticeSessionRecapTitle = tvEndPracticeSessionRecapTitle;
    this.tvPreEndSessionStoppedPracticeTime = tvPreEndSessionStoppedPracticeTime;
    this.tvSessionRecapHint = tvSessionRecapHint;
    this.tvStartedPracticeTitle = tvStartedPracticeTitle;
    this.tvStartedPracticeValue = tvStartedPracticeValue;
    this.tvTrackingInstrumentTitle = tvTrackingInstrumentTitle;
    this.tvTrackingInstrumentValue = tvTrackingInstrumentValue;
    this.tvTrackingSessionRecapOptional = tvTrackingSessionRecapOptional;
    this.vEndTime = vEndTime;
    this.vGradient = vGradient;
    this.vInstrument = vInstrument;
    this.vSessionRecap = vSessionRecap;
    this.vStartTime = vStartTime;
  }

  /**
   * Returns the view that was passed to bind, the top of the tree this holder describes.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root's layout_ attributes get no LayoutParams from a parent, and the view
   * stays detached until the caller places it.
   */
  @NonNull
  public static ActivityAddMissingPracticeSessionBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAddMissingPracticeSessionBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach, so it returns the new layout root rather than the
    // parent; a given parent only supplies LayoutParams for that root.
    View root = inflater.inflate(R.layout.activity_add_missing_practice_session, parent, false);
    // Attachment is done by hand after inflation; passing true with a null parent throws
    // NullPointerException on the addView call.
    if (attachToParent) {
      parent.addView(root);
    }
    // An inflated tree goes through exactly the same checks as a view handed to bind directly.
    return bind(root);
  }

  /**
   * Checks children in alphabetical order of their field names and stops at the first absent one.
   * For example, a layout lacking both fm_recap and progress reports fm_recap, because its check
   * comes earlier.
   */
  @NonNull
  public static ActivityAddMissingPracticeSessionBinding bind(@NonNull View rootView) {
    // Any missing child leaves the block with its id kept for the error message.
    int id;
    // The return inside this block is the normal exit. Falling out of it happens only through a
    // break, so the code after the block runs only for a missing view.
    missingId: {
      id = R.id.btnSaveSession;
      // findChildViewById searches below rootView, not rootView itself. The result's class is
      // checked against the variable it is assigned to, so a view with this id but of another
      // class throws ClassCastException instead of taking the missing-view path.
      MaterialButton btnSaveSession = ViewBindings.findChildViewById(rootView, id);
      if (btnSaveSession == null) {
        break missingId;
      }

      // The root doubles as this field with no lookup or null check. A root that is not a
      // ConstraintLayout throws ClassCastException here, after btnSaveSession has already been
      // found.
      ConstraintLayout clSessionDetail = (ConstraintLayout) rootView;

      // Field names and resource ids follow different spellings (btnSaveSession against
      // et_end_practice_recap), so renaming an id in the layout means changing the matching R.id
      // reference here. Matching by spelling alone will not work.
      id = R.id.et_end_practice_recap;
      EditText etEndPracticeRecap = ViewBindings.findChildViewById(rootView, id);
      if (etEndPracticeRecap == null) {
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

      // HeaderView is an app view class rather than a framework widget, but its lookup and null
      // check work exactly like the others.
      id = R.id.headerView;
      HeaderView headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      id = R.id.llEndTime;
      LinearLayoutCompat llEndTime = ViewBindings.findChildViewById(rootView, id);
      if (llEndTime == null) {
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

      id = R.id.ll_session_recap;
      LinearLayoutCompat llSessionRecap = ViewBindings.findChildViewById(rootView, id);
      if (llSessionRecap == null) {
        break missingId;
      }

      id = R.id.llStartTime;
      LinearLayoutCompat llStartTime = ViewBindings.findChildViewById(rootView, id);
      if (llStartTime == null) {
        break missingId;
      }

      id = R.id.ns_practice;
      NestedScrollView nsPractice = ViewBindings.findChildViewById(rootView, id);
      if (nsPractice == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.rv_end_practice_mood;
      RecyclerView rvEndPracticeMood = ViewBindings.findChildViewById(rootView, id);
      if (rvEndPracticeMood == null) {
        break missingId;
      }

      id = R.id.tv_end_practice_emoji_selection;
      TextView tvEndPracticeEmojiSelection = ViewBindings.findChildViewById(rootView, id);
      if (tvEndPracticeEmojiSelection == null) {
        break missingId;
      }

      id = R.id.tv_end_practice_session_details;
      TextView tvEndPracticeSessionDetails = ViewBindings.findChildViewById(rootView, id);
      if (tvEndPracticeSessionDetails == null) {
        break missingId;
      }

      id = R.id.tv_end_practice_session_recap_title;
      TextView tvEndPracticeSessionRecapTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvEndPracticeSessionRecapTitle == null) {
        break missingId;
      }

      id = R.id.tv_pre_end_session_stopped_practice_time;
      TextView tvPreEndSessionStoppedPracticeTime = ViewBindings.findChildViewById(rootView, id);
      if (tvPreEndSessionStoppedPracticeTime == null) {
        break missingId;
      }

      id = R.id.tv_session_recap_hint;
      TextView tvSessionRecapHint = ViewBindings.findChildViewById(rootView, id);
      if (tvSessionRecapHint == null) {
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

      id = R.id.tv_tracking_session_recap_optional;
      TextView tvTrackingSessionRecapOptional = ViewBindings.findChildViewById(rootView, id);
      if (tvTrackingSessionRecapOptional == null) {
        break missingId;
      }

      id = R.id.vEndTime;
      // Plain View variables accept any view class, so for these lookups only absence, not the
      // widget type, can fail.
      View vEndTime = ViewBindings.findChildViewById(rootView, id);
      if (vEndTime == null) {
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

      id = R.id.v_session_recap;
      View vSessionRecap = ViewBindings.findChildViewById(rootView, id);
      if (vSessionRecap == null) {
        break missingId;
      }

      id = R.id.vStartTime;
      View vStartTime = ViewBindings.findChildViewById(rootView, id);
      if (vStartTime == null) {
        break missingId;
      }

      // Reached only when all 28 lookups succeeded. The root is cast again for the private
      // rootView field, which is the same object as clSessionDetail. The holder only stores
      // references: nothing here sets text, listeners or adapters on any view.
      return new ActivityAddMissingPracticeSessionBinding((ConstraintLayout) rootView,
          btnSaveSession, clSessionDetail, etEndPracticeRecap, fmFull, fmRecap, headerView,
          llEndTime, llMyInstruments, llOldPracticeDetailSaveChanges, llSessionRecap, llStartTime,
          nsPractice, progress, rvEndPracticeMood, tvEndPracticeEmojiSelection,
          tvEndPracticeSessionDetails, tvEndPracticeSessionRecapTitle,
          tvPreEndSessionStoppedPracticeTime, tvSessionRecapHint, tvStartedPracticeTitle,
          tvStartedPracticeValue, tvTrackingInstrumentTitle, tvTrackingInstrumentValue,
          tvTrackingSessionRecapOptional, vEndTime, vGradient, vInstrument, vSessionRecap,
          vStartTime);
    }
    // id still holds the value set just before the failing lookup. For example, after a break at
    // the progress check it is R.id.progress, and getResourceName turns it into the full
    // package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported as NullPointerException even though nothing was dereferenced. The
    // appended resource name points at the layout entry instead of leaving a later null access to
    // fail somewhere else.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
