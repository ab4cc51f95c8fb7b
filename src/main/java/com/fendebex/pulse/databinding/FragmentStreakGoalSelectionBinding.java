/*
 * Gives typed access to the streak-goal selection layout through view binding and holds no other
 * state. Both inflate overloads inflate the layout and pass its root to bind. bind finds the four
 * required children by id and throws on the first one missing, so a binding never exists with a
 * null view field. getRoot returns the ConstraintLayout that bind received.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.common.views.HeaderView;

public final class FragmentStreakGoalSelectionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final HeaderView headerView;

  @NonNull
  public final RecyclerView rvStreakGoal;

  @NonNull
  public final TextView tvStreakGoalInfo;

  @NonNull
  public final View viewShadow;

  private FragmentStreakGoalSelectionBinding(@NonNull ConstraintLayout rootView,
      @NonNull HeaderView headerView, @NonNull RecyclerView rvStreakGoal,
      @NonNull TextView tvStreakGoalInfo, @NonNull View viewShadow) {
    this.rootView = rootView;
    this.headerView = headerView;
    this.rvStreakGoal = rvStreakGoal;
    this.tvStreakGoalInfo = tvStreakGoalInfo;
    this.viewShadow = viewShadow;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentStreakGoalSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given and nothing is attached, so the caller must add getRoot to a container
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentStreakGoalSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false here, so root is the inflated layout itself; inflating with attach true
    // would return the parent instead, and bind would then look in the wrong view. If
    // attachToParent is true and parent is null, addView throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_streak_goal_selection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentStreakGoalSelectionBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    missingId: {
      id = R.id.headerView;
      // findChildViewById looks among rootView's descendants. id is set before each lookup, so on
      // break it still holds the id of the view not found. With both headerView and view_shadow
      // absent, headerView is reported.
      HeaderView headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      id = R.id.rv_streak_goal;
      RecyclerView rvStreakGoal = ViewBindings.findChildViewById(rootView, id);
      if (rvStreakGoal == null) {
        break missingId;
      }

      id = R.id.tv_streak_goal_info;
      TextView tvStreakGoalInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvStreakGoalInfo == null) {
        break missingId;
      }

      id = R.id.view_shadow;
      View viewShadow = ViewBindings.findChildViewById(rootView, id);
      if (viewShadow == null) {
        break missingId;
      }

      // The cast runs only after all four views are found; a root that is not a ConstraintLayout
      // throws ClassCastException here.
      return new FragmentStreakGoalSelectionBinding((ConstraintLayout) rootView, headerView,
          rvStreakGoal, tvStreakGoalInfo, viewShadow);
    }
    // getResourceName returns a name of the form package:id/entry, so a missing view_shadow gives
    // a message ending in id/view_shadow.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
