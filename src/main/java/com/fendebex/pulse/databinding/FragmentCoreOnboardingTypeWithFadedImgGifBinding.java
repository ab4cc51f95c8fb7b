/*
 * Binds the fragment_core_onboarding_type_with_faded_img_gif layout. It has an action button and a
 * text link, an animated GifImageView next to a plain ImageView in an image frame, title texts and
 * two fade views. The two inflate methods always end in bind. bind requires all nine children and
 * gives them to the private constructor, so the public fields are fixed once the binding exists.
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

import com.felipecsl.gifimageview.library.GifImageView;
import com.fendebex.pulse.R;

public final class FragmentCoreOnboardingTypeWithFadedImgGifBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button actionButton;

  /**
   * A TextView used as a second action; it is required just like the button.
   */
  @NonNull
  public final TextView actionLink;

  @NonNull
  public final FrameLayout frameLayoutForImageView;

  /**
   * Required separately from imgvCoreOnboarding, so the layout must contain both image views for
   * bind to succeed.
   */
  @NonNull
  public final GifImageView gifImageView;

  @NonNull
  public final ImageView imgvCoreOnboarding;

  @NonNull
  public final TextView tvSubtitle;

  @NonNull
  public final TextView tvTitle;

  /**
   * Plain View type, so any widget with the v_fade_bottom ID satisfies the lookup.
   */
  @NonNull
  public final View vFadeBottom;

  @NonNull
  public final View vFadeTop;

  private FragmentCoreOnboardingTypeWithFadedImgGifBinding(@NonNull RelativeLayout rootView,
      @NonNull Button actionButton, @NonNull TextView actionLink,
      @NonNull FrameLayout frameLayoutForImageView, @NonNull GifImageView gifImageView,
      @NonNull ImageView imgvCoreOnboarding, @NonNull TextView tvSubtitle,
      @NonNull TextView tvTitle, @NonNull View vFadeBottom, @NonNull View vFadeTop) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.actionLink = actionLink;
    this.frameLayoutForImageView = frameLayoutForImageView;
    this.gifImageView = gifImageView;
    this.imgvCoreOnboarding = imgvCoreOnboarding;
    this.tvSubtitle = tvSubtitle;
    this.tvTitle = tvTitle;
    this.vFadeBottom = vFadeBottom;
    this.vFadeTop = vFadeTop;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Returns the view that bind received, already cast to RelativeLayout.
    return rootView;
  }

  @NonNull
  public static FragmentCoreOnboardingTypeWithFadedImgGifBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Equivalent to the three-argument form with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCoreOnboardingTypeWithFadedImgGifBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the layout root is returned instead of the parent. When
    // attachToParent is true the parent is added to by hand and must not be null.
    View root = inflater.inflate(R.layout.fragment_core_onboarding_type_with_faded_img_gif, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCoreOnboardingTypeWithFadedImgGifBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.actionButton;
      // The assignment casts to the field's type. A view with this ID but another class throws
      // ClassCastException instead of reaching the missing-ID path.
      Button actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.actionLink;
      TextView actionLink = ViewBindings.findChildViewById(rootView, id);
      if (actionLink == null) {
        break missingId;
      }

      id = R.id.frameLayoutForImageView;
      FrameLayout frameLayoutForImageView = ViewBindings.findChildViewById(rootView, id);
      if (frameLayoutForImageView == null) {
        break missingId;
      }

      // Lookup follows field order, so a missing gifImageView is reported before any later missing
      // child such as imgvCoreOnboarding.
      id = R.id.gifImageView;
      GifImageView gifImageView = ViewBindings.findChildViewById(rootView, id);
      if (gifImageView == null) {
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

      // These IDs are written with underscores, so the error message names v_fade_bottom or
      // v_fade_top, not the camel-case field name.
      id = R.id.v_fade_bottom;
      View vFadeBottom = ViewBindings.findChildViewById(rootView, id);
      if (vFadeBottom == null) {
        break missingId;
      }

      id = R.id.v_fade_top;
      View vFadeTop = ViewBindings.findChildViewById(rootView, id);
      if (vFadeTop == null) {
        break missingId;
      }

      // The cast requires a RelativeLayout root. The arguments must stay in constructor order,
      // because the three TextViews and two Views could be swapped without a compile error.
      return new FragmentCoreOnboardingTypeWithFadedImgGifBinding((RelativeLayout) rootView,
          actionButton, actionLink, frameLayoutForImageView, gifImageView, imgvCoreOnboarding,
          tvSubtitle, tvTitle, vFadeBottom, vFadeTop);
    }
    // id holds the lookup that failed. For example, if only actionLink is missing, id is
    // R.id.actionLink and its full resource name completes the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
