/*
 * Binds the activity_pre_end_session layout to typed fields: a save button, a header, three
 * LinearLayoutCompat rows, seven TextViews and a shadow view, all under a ConstraintLayout root.
 * The root is also exposed as clPreEndSession. inflate creates the tree and calls bind, which
 * checks the twelve looked-up ids in order and throws on the first absent one. Only after all
 * lookups succeed does the private constructor store them, so every field of a returned binding is
 * non-null.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.common.views.HeaderView;

public final class ActivityPreEndSessionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnSavePracticeSession;

  /**
   * This holds the root view itself; bind casts rootView instead of looking it up, so it and
   * getRoot() refer to the same ConstraintLayout.
   */
  @NonNull
  public final ConstraintLayout clPreEndSession;

  @NonNull
  public final HeaderView headerView;

  /**
   * The three rows for the end, paused and start times are LinearLayoutCompat, so the views under
   * those ids must be that class or a subclass.
   */
  @NonNull
  public final LinearLayoutCompat llEndPracticeTime;

  @NonNull
  public final LinearLayoutCompat llPausedPracticeTime;

  @NonNull
  public final LinearLayoutCompat llStartPracticeTime;

  @NonNull
  public final TextView tvPracticeSessionTitle;

  /**
   * Of the seven TextView fields, six hold the title, the offline notice, the share label, and the
   * started, paused and stopped times. The remaining TextView fields are all of one type, so
   * nothing but the constructor's argument order keeps each bound to the right id.
   */
  @NonNull
  public final TextView tvPreEndSessionOfflineNotice;

  @NonNull
  public final TextView tvPreEndSessionPausedPracticeTime;

  @NonNull
  public final TextView tvPreEndSessionShare;

  @NonNull
  public final TextView tvPreEndSessionStartedPracticeTime;

  @NonNull
  public final TextView tvPreEndSessionStoppedPracticeTime;

  @NonNull
  public final TextView tvPreEndSessionTotalTime;

  /**
   * The shadow is typed as plain View, so any widget with the id view_shadow satisfies the lookup.
   */
  @NonNull
  public final View viewShadow;

  /**
   * The parameter order must match the call in bind exactly. Ten of these parameters share a type
   * with at least one other, so a swap would compile silently and bind, for instance, the
   * total-time text to the share field.
   */
  private ActivityPreEndSessionBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnSavePracticeSession, @NonNull ConstraintLayout clPreEndSession,
      @NonNull HeaderView headerView, @NonNull LinearLayoutCompat llEndPracticeTime,
      @NonNull LinearLayoutCompat llPausedPracticeTime,
      @NonNull LinearLayoutCompat llStartPracticeTime,
      @NonNull TextView tvPracticeSessionTitle, @NonNull TextView tvPreEndSessionOfflineNotice,
      @NonNull TextView tvPreEndSessionPausedPracticeTime, @NonNull TextView tvPreEndSessionShare,
      @NonNull TextView tvPreEndSessionStartedPracticeTime,
      @NonNull TextView tvPreEndSessionStoppedPracticeTime,
      @NonNull TextView tvPreEndSessionTotalTime, @NonNull View viewShadow) {
    this.rootView = rootView;
    this.btnSavePracticeSession = btnSavePracticeSession;
    this.clPreEndSession = clPreEndSession;
    this.headerView = headerView;
    this.llEndPracticeTime = llEndPracticeTime;
    this.llPausedPracticeTime = llPausedPracticeTime;
    this.llStartPracticeTime = llStartPracticeTime;
    this.tvPracticeSessionTitle = tvPracticeSessionTitle;
    this.tvPreEndSessionOfflineNotice = tvPreEndSessionOfflineNotice;
    this.tvPreEndSessionPausedPracticeTime = tvPreEndSessionPausedPracticeTime;
    this.tvPreEndSessionShare = tvPreEndSessionShare;
    this.tvPreEndSessionStartedPracticeTime = tvPreEndSessionStartedPracticeTime;
    this.tvPreEndSessionStoppedPracticeTime = tvPreEndSessionStoppedPracticeTime;
    this.tvPreEndSessionTotalTime = tvPreEndSessionTotalTime;
    this.viewShadow = viewShadow;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPreEndSessionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The layout is inflated against parent with attachToRoot false, then added only if
   * attachToParent is true; a null parent with attachToParent true fails in addView.
   */
  @NonNull
  public static ActivityPreEndSessionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_pre_end_session, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPreEndSessionBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labeled block holds the happy path. Every failed lookup breaks out with id set to that
    // view, so the code after the block reports, for example, R.id.tv_pre_end_session_share if
    // only that TextView were missing.
    missingId: {
      id = R.id.btn_save_practice_session;
      MaterialButton btnSavePracticeSession = ViewBindings.findChildViewById(rootView, id);
      if (btnSavePracticeSession == null) {
        break missingId;
      }

      // No id is assigned before this step, because the root is cast rather than searched; a
      // non-ConstraintLayout root throws ClassCastException here instead of reaching the
      // missing-view message.
      ConstraintLayout clPreEndSession = (ConstraintLayout) rootView;

      id = R.id.headerView;
      HeaderView headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      id = R.id.ll_end_practice_time;
      LinearLayoutCompat llEndPracticeTime = ViewBindings.findChildViewById(rootView, id);
      if (llEndPracticeTime == null) {
        break missingId;
      }

      id = R.id.ll_paused_practice_time;
      LinearLayoutCompat llPausedPracticeTime = ViewBindings.findChildViewById(rootView, id);
      if (llPausedPracticeTime == null) {
        break missingId;
      }

      id = R.id.ll_start_practice_time;
      LinearLayoutCompat llStartPracticeTime = ViewBindings.findChildViewById(rootView, id);
      if (llStartPracticeTime == null) {
        break missingId;
      }

      id = R.id.tvPracticeSessionTitle;
      TextView tvPracticeSessionTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPracticeSessionTitle == null) {
        break missingId;
      }

      // The lookups run in a fixed order, so when several ids are absent only the earliest one in
      // this sequence is named.
      id = R.id.tv_pre_end_session_offline_notice;
      TextView tvPreEndSessionOfflineNotice = ViewBindings.findChildViewById(rootView, id);
      if (tvPreEndSessionOfflineNotice == null) {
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

      id = R.id.tv_pre_end_session_started_practice_time;
      TextView tvPreEndSessionStartedPracticeTime = ViewBindings.findChildViewById(rootView, id);
      if (tvPreEndSessionStartedPracticeTime == null) {
        break missingId;
      }

      id = R.id.tv_pre_end_session_stopped_practice_time;
      TextView tvPreEndSessionStoppedPracticeTime = ViewBindings.findChildViewById(rootView, id);
      if (tvPreEndSessionStoppedPracticeTime == null) {
        break missingId;
      }

      id = R.id.tv_pre_end_session_total_time;
      TextView tvPreEndSessionTotalTime = ViewBindings.findChildViewById(rootView, id);
      if (tvPreEndSessionTotalTime == null) {
        break missingId;
      }

      // This is the last lookup, so reaching the return below means all twelve children were
      // found.
      id = R.id.view_shadow;
      View viewShadow = ViewBindings.findChildViewById(rootView, id);
      if (viewShadow == null) {
        break missingId;
      }

      // The root is cast a second time for the rootView argument; it is the same object passed as
      // clPreEndSession.
      return new ActivityPreEndSessionBinding((ConstraintLayout) rootView, btnSavePracticeSession,
          clPreEndSession, headerView, llEndPracticeTime, llPausedPracticeTime, llStartPracticeTime,
          tvPracticeSessionTitle, tvPreEndSessionOfflineNotice, tvPreEndSessionPausedPracticeTime,
          tvPreEndSessionShare, tvPreEndSessionStartedPracticeTime,
          tvPreEndSessionStoppedPracticeTime, tvPreEndSessionTotalTime, viewShadow);
    }
    // getResourceName turns the numeric id into a readable name of the form package:id/entry, and
    // that name completes the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
