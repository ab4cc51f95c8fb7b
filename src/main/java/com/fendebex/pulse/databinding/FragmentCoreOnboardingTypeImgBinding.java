/*
 * Wraps the fragment_core_onboarding_type_img layout and holds typed references to its button,
 * image frame, image view and two text views. Callers either use an inflate method, which always
 * ends in bind, or call bind on a view they already have. bind looks up each child once and hands
 * them all to the private constructor, so every public field is set once and never changes. A
 * layout missing any of these children fails inside bind instead of at first use.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;

public final class FragmentCoreOnboardingTypeImgBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button actionButton;

  @NonNull
  public final FrameLayout frameLayoutForImageView;

  @NonNull
  public final ImageView imgvCoreOnboarding;

  @NonNull
  public final TextView tvSubtitle;

  @NonNull
  public final TextView tvTitle;

  private FragmentCoreOnboardingTypeImgBinding(@NonNull RelativeLayout rootView,
      @NonNull Button actionButton, @NonNull FrameLayout frameLayoutForImageView,
      @NonNull ImageView imgvCoreOnboarding, @NonNull TextView tvSubtitle,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.frameLayoutForImageView = frameLayoutForImageView;
    this.imgvCoreOnboarding = imgvCoreOnboarding;
    this.tvSubtitle = tvSubtitle;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Returns the same view object that bind received, not a copy or a wrapper.
    return rootView;
  }

  @NonNull
  public static FragmentCoreOnboardingTypeImgBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root element's layout parameters have no container to be resolved
    // against, and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCoreOnboardingTypeImgBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the parent only supplies layout parameters and the
    // returned view is the layout root, not the parent. Attaching is done afterwards by addView,
    // so a true attachToParent needs a non-null parent or addView throws.
    View root = inflater.inflate(R.layout.fragment_core_onboarding_type_img, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCoreOnboardingTypeImgBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.actionButton;
      Button actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.frameLayoutForImageView;
      FrameLayout frameLayoutForImageView = ViewBindings.findChildViewById(rootView, id);
      if (frameLayoutForImageView == null) {
        break missingId;
      }

      id = R.id.imgvCoreOnboarding;
      ImageView imgvCoreOnboarding = ViewBindings.findChildViewById(rootView, id);
      if (imgvCoreOnboarding == null) {
        break missingId;
      }

      id = R.id.tvSubtitle;
      TextView tvSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubtitle == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast requires the layout root to be a RelativeLayout; any other root type throws
      // ClassCastException here, even after every child was found.
      return new FragmentCoreOnboardingTypeImgBinding((RelativeLayout) rootView, actionButton,
          frameLayoutForImageView, imgvCoreOnboarding, tvSubtitle, tvTitle);
    }
    // id still holds the lookup that failed. For example, if only tvTitle is absent, id is
    // R.id.tvTitle and the message ends with its full resource name in package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
