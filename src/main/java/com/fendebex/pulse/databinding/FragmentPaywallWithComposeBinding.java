/*
 * Binds a layout whose only required child is a ComposeView, giving callers that view to host
 * Compose content, with the root ConstraintLayout returned by getRoot. inflate creates
 * R.layout.fragment_paywall_with_compose and hands it to bind, which builds the instance if the
 * view is found and otherwise throws a NullPointerException naming the missing resource.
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

public final class FragmentPaywallWithComposeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ComposeView composeLayout;

  private FragmentPaywallWithComposeBinding(@NonNull ConstraintLayout rootView,
      @NonNull ComposeView composeLayout) {
    this.rootView = rootView;
    this.composeLayout = composeLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPaywallWithComposeBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the returned root is detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPaywallWithComposeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach false and adds the view by hand when asked, so the layout's own root is
    // returned. attachToParent set to true needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_paywall_with_compose, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPaywallWithComposeBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block; id then names the view that was not found.
    int id;
    missingId: {
      id = R.id.composeLayout;
      // A view with this id that is not a ComposeView throws ClassCastException at the assignment.
      ComposeView composeLayout = ViewBindings.findChildViewById(rootView, id);
      if (composeLayout == null) {
        break missingId;
      }

      // rootView must be a ConstraintLayout, or this cast throws.
      return new FragmentPaywallWithComposeBinding((ConstraintLayout) rootView, composeLayout);
    }
    // id still holds R.id.composeLayout here. The name reads
    // com.fendebex.pulse:id/composeLayout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
