/*
 * Binds a layout whose only exposed view is its root FrameLayout, reachable both through getRoot
 * and as streakGoalFragmentContainer. inflate builds the tree and bind just casts the root, with
 * no child lookups.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.fendebex.pulse.R;

public final class ActivityChangeStreakGoalBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout streakGoalFragmentContainer;

  private ActivityChangeStreakGoalBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout streakGoalFragmentContainer) {
    this.rootView = rootView;
    this.streakGoalFragmentContainer = streakGoalFragmentContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityChangeStreakGoalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityChangeStreakGoalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; a parent only shapes LayoutParams, and attaching with a null
    // parent throws at addView.
    View root = inflater.inflate(R.layout.activity_change_streak_goal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityChangeStreakGoalBinding bind(@NonNull View rootView) {
    // With no children to search, a null root is rejected directly, with the message "rootView".
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Field and root are one object; a root that is not a FrameLayout throws ClassCastException.
    FrameLayout streakGoalFragmentContainer = (FrameLayout) rootView;

    return new ActivityChangeStreakGoalBinding((FrameLayout) rootView, streakGoalFragmentContainer);
  }
}
