/*
 * Binds the fragment_onboarding_customize_it layout, a RelativeLayout root holding a next button
 * and a RecyclerView, into a holder with typed fields. inflate creates the view tree and hands its
 * root to bind. bind finds both views by id, nextButton first, and throws a NullPointerException
 * naming the first id it cannot find.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.fendebex.pulse.R;

public final class FragmentOnboardingCustomizeItBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button nextButton;

  @NonNull
  public final RecyclerView recyclerView;

  private FragmentOnboardingCustomizeItBinding(@NonNull RelativeLayout rootView,
      @NonNull Button nextButton, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.nextButton = nextButton;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOnboardingCustomizeItBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching, so the returned root is unattached and has no container layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOnboardingCustomizeItBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params. Attaching happens below, so bind gets the
    // inflated root rather than the parent.
    View root = inflater.inflate(R.layout.fragment_onboarding_customize_it, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOnboardingCustomizeItBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // The lookup order decides which id is reported: if both views are missing, only nextButton is
    // named.
    missingId: {
      id = R.id.nextButton;
      Button nextButton = rootView.findViewById(id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      // The cast throws ClassCastException unless the root is a RelativeLayout.
      return new FragmentOnboardingCustomizeItBinding((RelativeLayout) rootView, nextButton,
          recyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
