/*
 * Binds five views of R.layout.fragment_foot_pedal_interactions under a LinearLayout root: a
 * ConstraintLayout, a HeaderView, an instruction TextView, a RecyclerView and a shadow view.
 * inflate inflates without attaching through the inflater, attaches on request, and passes the
 * root to bind. bind builds the binding only when every id is found and otherwise throws, naming
 * the first missing one.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.common.views.HeaderView;

public final class FragmentFootPedalInteractionsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ConstraintLayout headerLayout;

  @NonNull
  public final HeaderView headerView;

  @NonNull
  public final TextView instructionTextView;

  @NonNull
  public final RecyclerView interactionsRecyclerView;

  @NonNull
  public final View viewShadow;

  private FragmentFootPedalInteractionsBinding(@NonNull LinearLayout rootView,
      @NonNull ConstraintLayout headerLayout, @NonNull HeaderView headerView,
      @NonNull TextView instructionTextView, @NonNull RecyclerView interactionsRecyclerView,
      @NonNull View viewShadow) {
    this.rootView = rootView;
    this.headerLayout = headerLayout;
    this.headerView = headerView;
    this.instructionTextView = instructionTextView;
    this.interactionsRecyclerView = interactionsRecyclerView;
    this.viewShadow = viewShadow;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFootPedalInteractionsBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root gets no parent layout parameters and stays unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFootPedalInteractionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_foot_pedal_interactions, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFootPedalInteractionsBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported in the exception.
    int id;
    // id is updated before every lookup, so a break leaves it naming the absent view; with several
    // gaps, only the first in this order is reported.
    missingId: {
      id = R.id.headerLayout;
      ConstraintLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = R.id.headerView;
      HeaderView headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      id = R.id.instructionTextView;
      TextView instructionTextView = ViewBindings.findChildViewById(rootView, id);
      if (instructionTextView == null) {
        break missingId;
      }

      id = R.id.interactionsRecyclerView;
      // A view of another class under this id fails the cast on assignment with
      // ClassCastException, not through the break.
      RecyclerView interactionsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (interactionsRecyclerView == null) {
        break missingId;
      }

      id = R.id.view_shadow;
      View viewShadow = ViewBindings.findChildViewById(rootView, id);
      if (viewShadow == null) {
        break missingId;
      }

      return new FragmentFootPedalInteractionsBinding((LinearLayout) rootView, headerLayout,
          headerView, instructionTextView, interactionsRecyclerView, viewShadow);
    }
    // getResourceName gives the full name; for example, a missing instruction text gives one
    // ending in id/instructionTextView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
