/*
 * Binds R.layout.fragment_first_steps_with_compose, whose only bound child is a ComposeView;
 * inflate hands the inflated root to bind, which returns the binding when that child exists and
 * otherwise throws with its resource name.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;

public final class FragmentFirstStepsWithComposeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ComposeView firstStepCompose;

  private FragmentFirstStepsWithComposeBinding(@NonNull ConstraintLayout rootView,
      @NonNull ComposeView firstStepCompose) {
    this.rootView = rootView;
    this.firstStepCompose = firstStepCompose;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFirstStepsWithComposeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFirstStepsWithComposeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, only supplies layout parameters here; with attachToParent true and a
    // null parent, the next addView throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_first_steps_with_compose, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFirstStepsWithComposeBinding bind(@NonNull View rootView) {
    int id;
    // id is set before the lookup, so a break leaves it pointing at the missing view.
    missingId: {
      id = R.id.firstStepCompose;
      ComposeView firstStepCompose = ViewBindings.findChildViewById(rootView, id);
      if (firstStepCompose == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException.
      return new FragmentFirstStepsWithComposeBinding((ConstraintLayout) rootView,
          firstStepCompose);
    }
    // Reached only when firstStepCompose is absent, so the message always names that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
