/*
 * Wraps the streak test list layout, whose only required child is the RecyclerView rv_streak_list.
 * inflate builds the layout and passes its root to bind. bind looks the list up and throws if it
 * is absent, so the single public field is never null.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;

/**
 * A view Binding object can inflate xml layout file into a View objects (every single view inside),
 * and keeps a direct referencece to each of them within immutable fields.
 */
public final class FragmentStreakTestListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView rvStreakList;

  private FragmentStreakTestListBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView rvStreakList) {
    this.rootView = rootView;
    this.rvStreakList = rvStreakList;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentStreakTestListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentStreakTestListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false and addView is called separately, so bind receives the layout root
    // rather than the parent. If attachToParent is true and parent is null, addView throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.fragment_streak_test_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentStreakTestListBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    missingId: {
      id = R.id.rv_streak_list;
      // With one required view, any missing-view message always names rv_streak_list.
      RecyclerView rvStreakList = ViewBindings.findChildViewById(rootView, id);
      if (rvStreakList == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout throws ClassCastException here instead of the
      // missing-view error.
      return new FragmentStreakTestListBinding((ConstraintLayout) rootView, rvStreakList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
