/*
 * Binds the fragment_onboarding_power_on layout into final typed fields. Its RelativeLayout root
 * holds a GifImageView, a next button, a text view and a ViewFlipper. Both inflate overloads
 * create the tree and route it through bind, and bind can also be called on a root inflated
 * elsewhere. bind searches the four ids in declaration order and throws a NullPointerException
 * with the resource name of the first one it cannot find. As a result, a returned holder never
 * contains a null view.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.felipecsl.gifimageview.library.GifImageView;
import com.fendebex.pulse.R;

public final class FragmentOnboardingPowerOnBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final GifImageView gifImageView;

  @NonNull
  public final Button nextButton;

  @NonNull
  public final TextView pulseIsOn;

  @NonNull
  public final ViewFlipper viewFlipper;

  private FragmentOnboardingPowerOnBinding(@NonNull RelativeLayout rootView,
      @NonNull GifImageView gifImageView, @NonNull Button nextButton, @NonNull TextView pulseIsOn,
      @NonNull ViewFlipper viewFlipper) {
    this.rootView = rootView;
    this.gifImageView = gifImageView;
    this.nextButton = nextButton;
    this.pulseIsOn = pulseIsOn;
    this.viewFlipper = viewFlipper;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOnboardingPowerOnBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the root has no container layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOnboardingPowerOnBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching keeps the return value the layout root. addView then attaches it
    // when attachToParent is true, which requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_onboarding_power_on, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOnboardingPowerOnBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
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

      // The layout id is pulse_is_on while the field is pulseIsOn; a failure here reports the
      // resource name of pulse_is_on.
      id = R.id.pulse_is_on;
      TextView pulseIsOn = rootView.findViewById(id);
      if (pulseIsOn == null) {
        break missingId;
      }

      id = R.id.viewFlipper;
      ViewFlipper viewFlipper = rootView.findViewById(id);
      if (viewFlipper == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a RelativeLayout.
      return new FragmentOnboardingPowerOnBinding((RelativeLayout) rootView, gifImageView,
          nextButton, pulseIsOn, viewFlipper);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
