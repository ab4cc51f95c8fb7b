/*
 * Holds typed references to the views of the activity_discover_details layout: a ConstraintLayout
 * root and one FragmentContainerView. Callers either inflate the layout through inflate, which
 * delegates to bind, or pass an existing view tree to bind. bind looks the child up by id and
 * fails at once when it is absent, so a returned binding never holds a null view.
 */
package com.fendebex.discover.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.discover.R;

public final class ActivityDiscoverDetailsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FragmentContainerView navHostFragment;

  private ActivityDiscoverDetailsBinding(@NonNull ConstraintLayout rootView,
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
  public static ActivityDiscoverDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDiscoverDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while not attaching lets the inflater build layout params from parent;
    // attaching is done separately, so attachToParent true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.activity_discover_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDiscoverDetailsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.navHostFragment;
      FragmentContainerView navHostFragment = ViewBindings.findChildViewById(rootView, id);
      if (navHostFragment == null) {
        break missingId;
      }

      // The root passed to bind must be a ConstraintLayout, otherwise this cast throws
      // ClassCastException.
      return new ActivityDiscoverDetailsBinding((ConstraintLayout) rootView, navHostFragment);
    }
    // Reached only by breaking out of the labeled block; id still holds the lookup that failed, so
    // its resource name goes into the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
