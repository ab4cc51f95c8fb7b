/*
 * Gives typed access to the views of the all-practice-sessions activity layout. inflate builds the
 * layout, optionally adds it to a parent, and hands the root to bind. bind looks up eight child
 * views by id in order and wraps the included unlock-button layout in LayoutPlusDoneButtonBinding.
 * It throws a NullPointerException that names the first id it cannot find. The root must be a
 * ConstraintLayout for the final cast to succeed.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.common.views.HeaderView;

public final class ActivityAllPracticeSessionsBinding implements ViewBinding {
  /**
   * The root returned by getRoot; it is the same view that bind receives, cast to
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnAddMissingSession;

  /**
   * A nested binding built from the child with id btnMissingSessionUnlock, so its inner views are
   * reached through this object.
   */
  @NonNull
  public final LayoutPlusDoneButtonBinding btnMissingSessionUnlock;

  @NonNull
  public final FrameLayout flMissingSession;

  /**
   * A project view class; the generic lookup casts without a check, so a view with this id of
   * another type fails with ClassCastException when it is assigned in bind.
   */
  @NonNull
  public final HeaderView headerView;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final RecyclerView rvAllPracticeSessions;

  @NonNull
  public final View vGradient;

  @NonNull
  public final View viewShadow;

  /**
   * Private, so instances come only from bind after every view has been found.
   */
  private ActivityAllPracticeSessionsBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnAddMissingSession,
      @NonNull LayoutPlusDoneButtonBinding btnMissingSessionUnlock,
      @NonNull FrameLayout flMissingSession, @NonNull HeaderView headerView,
      @NonNull ProgressBar progress, @NonNull RecyclerView rvAllPracticeSessions,
      @NonNull View vGradient, @NonNull View viewShadow) {
    this.rootView = rootView;
    this.btnAddMissingSession = btnAddMissingSession;
    this.btnMissingSessionUnlock = btnMissingSessionUnlock;
    this.flMissingSession = flMissingSession;
    this.headerView = headerView;
    this.progress = progress;
    this.rvAllPracticeSessions = rvAllPracticeSessions;
    this.vGradient = vGradient;
    this.viewShadow = viewShadow;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAllPracticeSessionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAllPracticeSessionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false and the parent is added to by hand, so bind always receives the layout
    // root and not the parent.
    View root = inflater.inflate(R.layout.activity_all_practice_sessions, parent, false);
    // A null parent combined with attachToParent true fails at addView with a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAllPracticeSessionsBinding bind(@NonNull View rootView) {
    // Each lookup breaks out on the first missing view so its id can be reported.
    int id;
    missingId: {
      id = R.id.btnAddMissingSession;
      MaterialButton btnAddMissingSession = ViewBindings.findChildViewById(rootView, id);
      if (btnAddMissingSession == null) {
        break missingId;
      }

      id = R.id.btnMissingSessionUnlock;
      View btnMissingSessionUnlock = ViewBindings.findChildViewById(rootView, id);
      if (btnMissingSessionUnlock == null) {
        break missingId;
      }
      // Binding the included layout here means that errors from its own inner views surface before
      // the remaining ids are checked.
      LayoutPlusDoneButtonBinding binding_btnMissingSessionUnlock = LayoutPlusDoneButtonBinding.bind(btnMissingSessionUnlock);

      id = R.id.flMissingSession;
      FrameLayout flMissingSession = ViewBindings.findChildViewById(rootView, id);
      if (flMissingSession == null) {
        break missingId;
      }

      id = R.id.headerView;
      HeaderView headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.rv_all_practice_sessions;
      RecyclerView rvAllPracticeSessions = ViewBindings.findChildViewById(rootView, id);
      if (rvAllPracticeSessions == null) {
        break missingId;
      }

      id = R.id.v_gradient;
      View vGradient = ViewBindings.findChildViewById(rootView, id);
      if (vGradient == null) {
        break missingId;
      }

      id = R.id.view_shadow;
      View viewShadow = ViewBindings.findChildViewById(rootView, id);
      if (viewShadow == null) {
        break missingId;
      }

      // All eight lookups returned views at this point, so no argument is null.
      return new ActivityAllPracticeSessionsBinding((ConstraintLayout) rootView,
          btnAddMissingSession, binding_btnMissingSessionUnlock, flMissingSession, headerView,
          progress, rvAllPracticeSessions, vGradient, viewShadow);
    }
    // id still holds the value that failed; for example, a missing view_shadow leaves id at
    // R.id.view_shadow, and getResourceName renders it as package:id/view_shadow.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
