/*
 * Binds the activity_library layout, a ConstraintLayout root with one FragmentContainerView.
 * inflate inflates the layout and passes the root to bind, which finds the container by ID. If it
 * is absent, bind throws a NullPointerException that includes the container's resource name, so
 * navHostFragment is never null on a returned binding.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;

public final class ActivityLibraryBinding implements ViewBinding {
  /**
   * Root view handed out by getRoot; its type follows from the cast in bind.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FragmentContainerView navHostFragment;

  private ActivityLibraryBinding(@NonNull ConstraintLayout rootView,
      @NonNull FragmentContainerView navHostFragment) {
    this.rootView = rootView;
    this.navHostFragment = navHostFragment;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLibraryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLibraryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching keeps the parent's layout params; attaching happens only through
    // the addView call below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_library, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLibraryBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id = R.id.navHostFragment;
    // Uses the navHostFragment resource ID; the lookup gives null when no view with that ID is
    // found.
    FragmentContainerView navHostFragment = ViewBindings.findChildViewById(rootView, id);
    // With a single required child, the missing-view error is raised right here rather than after
    // a labelled break.
    if (navHostFragment == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The root itself is cast to ConstraintLayout, so the layout's root element must be that
    // class.
    return new ActivityLibraryBinding((ConstraintLayout) rootView, navHostFragment);
  }
}
