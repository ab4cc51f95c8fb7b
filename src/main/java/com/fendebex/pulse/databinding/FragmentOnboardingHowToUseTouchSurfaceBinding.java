/*
 * Gives typed access to the fragment_onboarding_how_to_use_touch_surface layout: a GifImageView, a
 * text view and a next button, all under a RelativeLayout root. The one-argument inflate delegates
 * to the three-argument one, which inflates and then calls bind. bind resolves the three views by
 * id in the order gif, text, button and returns a holder only if all are found. A missing view
 * ends binding with a NullPointerException carrying that view's resource name.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.felipecsl.gifimageview.library.GifImageView;
import com.fendebex.pulse.R;

public final class FragmentOnboardingHowToUseTouchSurfaceBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final GifImageView gifImageView;

  @NonNull
  public final TextView howToVideo;

  @NonNull
  public final Button nextButton;

  private FragmentOnboardingHowToUseTouchSurfaceBinding(@NonNull RelativeLayout rootView,
      @NonNull GifImageView gifImageView, @NonNull TextView howToVideo,
      @NonNull Button nextButton) {
    this.rootView = rootView;
    this.gifImageView = gifImageView;
    this.howToVideo = howToVideo;
    this.nextButton = nextButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOnboardingHowToUseTouchSurfaceBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Same as inflating with no parent; the caller must add getRoot to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOnboardingHowToUseTouchSurfaceBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is kept out of the inflater call, so the returned root is always this layout's
    // RelativeLayout, which bind then casts. If attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.fragment_onboarding_how_to_use_touch_surface, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOnboardingHowToUseTouchSurfaceBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // A break leaves id set to the lookup that failed. For example, with howToVideo absent, id
    // holds R.id.howToVideo and nextButton is never searched.
    missingId: {
      id = R.id.gifImageView;
      GifImageView gifImageView = rootView.findViewById(id);
      if (gifImageView == null) {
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

      // Throws ClassCastException if the root view is not a RelativeLayout.
      return new FragmentOnboardingHowToUseTouchSurfaceBinding((RelativeLayout) rootView,
          gifImageView, howToVideo, nextButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
