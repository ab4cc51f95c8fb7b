/*
 * Gives typed access to the action button, image and title of the
 * fragment_core_onboarding_type_completed layout, whose root is a RelativeLayout. Both inflate
 * overloads inflate the layout and call bind, which finds the three views in order and builds the
 * binding. If any of them is missing, bind throws a NullPointerException naming the first missing
 * id.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;

public final class FragmentCoreOnboardingTypeCompletedBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button actionButton;

  @NonNull
  public final ImageView imgvCoreOnboarding;

  @NonNull
  public final TextView tvTitle;

  private FragmentCoreOnboardingTypeCompletedBinding(@NonNull RelativeLayout rootView,
      @NonNull Button actionButton, @NonNull ImageView imgvCoreOnboarding,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.imgvCoreOnboarding = imgvCoreOnboarding;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCoreOnboardingTypeCompletedBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCoreOnboardingTypeCompletedBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_core_onboarding_type_completed, parent, false);
    // A true attachToParent needs a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCoreOnboardingTypeCompletedBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Lookups run in this order, so with both actionButton and tvTitle missing, the message
      // names actionButton.
      id = R.id.actionButton;
      Button actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.imgvCoreOnboarding;
      ImageView imgvCoreOnboarding = ViewBindings.findChildViewById(rootView, id);
      if (imgvCoreOnboarding == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only when all three views were found; the cast throws ClassCastException if the
      // layout root is not a RelativeLayout.
      return new FragmentCoreOnboardingTypeCompletedBinding((RelativeLayout) rootView, actionButton,
          imgvCoreOnboarding, tvTitle);
    }
    // Only reached through a break, so id is the resource that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
