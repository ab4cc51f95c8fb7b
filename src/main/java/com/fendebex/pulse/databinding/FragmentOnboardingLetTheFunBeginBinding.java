/*
 * Wraps the fragment_onboarding_let_the_fun_begin layout, whose RelativeLayout root contains a
 * background ImageView, a text view and a next button. inflate builds the tree unattached, adds it
 * to the parent only on request, and passes it to bind. bind checks each required id in turn and
 * builds the holder only once all three views resolve. The first id it cannot resolve is turned
 * into a resource name and thrown in a NullPointerException.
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

import com.fendebex.pulse.R;

public final class FragmentOnboardingLetTheFunBeginBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView background;

  @NonNull
  public final TextView howToVideo;

  @NonNull
  public final Button nextButton;

  private FragmentOnboardingLetTheFunBeginBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView background, @NonNull TextView howToVideo, @NonNull Button nextButton) {
    this.rootView = rootView;
    this.background = background;
    this.howToVideo = howToVideo;
    this.nextButton = nextButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOnboardingLetTheFunBeginBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut with no parent, which leaves the root unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOnboardingLetTheFunBeginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With a non-null parent the inflater derives layout params from it. If attachToParent is true
    // with a null parent, addView throws.
    View root = inflater.inflate(R.layout.fragment_onboarding_let_the_fun_begin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOnboardingLetTheFunBeginBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Lookups run background, then howToVideo, then nextButton. Because id is updated before each
    // check, the exception always names the first absent view.
    missingId: {
      id = R.id.background;
      ImageView background = rootView.findViewById(id);
      if (background == null) {
        break missingId;
      }

      id = R.id.howToVideo;
      TextView howToVideo = rootView.findViewById(id);
      if (howToVideo == null) {
        break missingId;
      }

      id = R.id.nextButton;
      Button nextButton = rootView.findViewById(id);
      if (nextButton == null) {
        break missingId;
      }

      // The root must be a RelativeLayout, or the cast throws ClassCastException.
      return new FragmentOnboardingLetTheFunBeginBinding((RelativeLayout) rootView, background,
          howToVideo, nextButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
