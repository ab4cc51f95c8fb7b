/*
 * Holds typed references for the fragment_onboarding_power_off layout: a GifImageView, a next
 * button and a ViewFlipper inside a RelativeLayout root. Callers either inflate the layout through
 * this class or pass an existing root to bind. Both paths end in the same id-by-id lookup. It
 * returns a holder only when every required view is present, and otherwise throws a
 * NullPointerException naming the first missing id.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.felipecsl.gifimageview.library.GifImageView;
import com.fendebex.pulse.R;

public final class FragmentOnboardingPowerOffBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final GifImageView gifImageView;

  @NonNull
  public final Button nextButton;

  @NonNull
  public final ViewFlipper viewFlipper;

  private FragmentOnboardingPowerOffBinding(@NonNull RelativeLayout rootView,
      @NonNull GifImageView gifImageView, @NonNull Button nextButton,
      @NonNull ViewFlipper viewFlipper) {
    this.rootView = rootView;
    this.gifImageView = gifImageView;
    this.nextButton = nextButton;
    this.viewFlipper = viewFlipper;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOnboardingPowerOffBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attachToParent false, so the parent is never touched.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOnboardingPowerOffBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is added to the parent in a separate step, only when asked, so the value handed to
    // bind is the inflated root itself.
    View root = inflater.inflate(R.layout.fragment_onboarding_power_off, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOnboardingPowerOffBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // If only viewFlipper is missing, the first two lookups succeed, id ends as R.id.viewFlipper,
    // and the break skips construction.
    missingId: {
      id = R.id.gifImageView;
      GifImageView gifImageView = rootView.findViewById(id);
      if (gifImageView == null) {
        break missingId;
      }

      id = R.id.nextButton;
      Button nextButton = rootView.findViewById(id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.viewFlipper;
      ViewFlipper viewFlipper = rootView.findViewById(id);
      if (viewFlipper == null) {
        break missingId;
      }

      return new FragmentOnboardingPowerOffBinding((RelativeLayout) rootView, gifImageView,
          nextButton, viewFlipper);
    }
    // Only reached through a break, so id always names a view for which findViewById returned
    // null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
