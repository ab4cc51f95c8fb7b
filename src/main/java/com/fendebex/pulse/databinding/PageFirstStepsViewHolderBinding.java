/*
 * Gives typed access to the views of the page_first_steps_view_holder layout, whose root is a
 * NestedScrollView holding an image view, an AppCompatImageView and two text views. inflate builds
 * the layout, adds it to a parent only when asked, then passes the root to bind. bind searches the
 * root's descendants for four ids in a fixed order and constructs the instance only when all four
 * exist; otherwise it throws NullPointerException naming the first id not found.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;

public final class PageFirstStepsViewHolderBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final AppCompatImageView ivOnboardingLogoOnly;

  @NonNull
  public final TextView tvOnboardingLogoWithText;

  @NonNull
  public final TextView tvOnboardingTitle;

  private PageFirstStepsViewHolderBinding(@NonNull NestedScrollView rootView,
      @NonNull ImageView imageView, @NonNull AppCompatImageView ivOnboardingLogoOnly,
      @NonNull TextView tvOnboardingLogoWithText, @NonNull TextView tvOnboardingTitle) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.ivOnboardingLogoOnly = ivOnboardingLogoOnly;
    this.tvOnboardingLogoWithText = tvOnboardingLogoWithText;
    this.tvOnboardingTitle = tvOnboardingTitle;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static PageFirstStepsViewHolderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PageFirstStepsViewHolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the parent only shapes the root's layout parameters, and the
    // returned view is the NestedScrollView itself, which is what bind and its cast expect.
    View root = inflater.inflate(R.layout.page_first_steps_view_holder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PageFirstStepsViewHolderBinding bind(@NonNull View rootView) {
    // Each lookup breaks out on failure so the missing ID can be reported.
    int id;
    missingId: {
      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      // Resource ids here use underscores while the fields are camelCase, so the exception message
      // shows names such as iv_onboarding_logo_only rather than the field name.
      id = R.id.iv_onboarding_logo_only;
      // A view with this id of another class fails here with ClassCastException rather than the
      // missing-view exception.
      AppCompatImageView ivOnboardingLogoOnly = ViewBindings.findChildViewById(rootView, id);
      if (ivOnboardingLogoOnly == null) {
        break missingId;
      }

      id = R.id.tv_onboarding_logo_with_text;
      TextView tvOnboardingLogoWithText = ViewBindings.findChildViewById(rootView, id);
      if (tvOnboardingLogoWithText == null) {
        break missingId;
      }

      id = R.id.tv_onboarding_title;
      TextView tvOnboardingTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvOnboardingTitle == null) {
        break missingId;
      }

      // The cast throws ClassCastException when the root is not a NestedScrollView, after all four
      // lookups succeeded.
      return new PageFirstStepsViewHolderBinding((NestedScrollView) rootView, imageView,
          ivOnboardingLogoOnly, tvOnboardingLogoWithText, tvOnboardingTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
