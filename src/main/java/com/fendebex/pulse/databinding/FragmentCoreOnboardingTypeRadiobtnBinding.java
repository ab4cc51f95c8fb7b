/*
 * Binds the fragment_core_onboarding_type_radiobtn layout, which has a radio group with two wrist
 * choices, an image frame, title texts and two fade views. The two inflate methods always end in
 * bind. bind finds ten children under the root in a fixed order and passes them to the private
 * constructor, so the public fields never change afterwards. Callers read the radio buttons and
 * the group through these fields rather than searching the view tree again.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;

public final class FragmentCoreOnboardingTypeRadiobtnBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button actionButton;

  @NonNull
  public final FrameLayout frameLayoutForImageView;

  @NonNull
  public final ImageView imgvCoreOnboarding;

  @NonNull
  public final RadioGroup radioGroup;

  /**
   * Looked up on its own by ID; bind does not check whether this button is inside radioGroup.
   */
  @NonNull
  public final RadioButton radioLeftWrist;

  @NonNull
  public final RadioButton radioRightWrist;

  @NonNull
  public final TextView tvSubtitle;

  @NonNull
  public final TextView tvTitle;

  /**
   * Typed as plain View, so any widget carrying the v_fade_bottom ID passes the lookup.
   */
  @NonNull
  public final View vFadeBottom;

  @NonNull
  public final View vFadeTop;

  private FragmentCoreOnboardingTypeRadiobtnBinding(@NonNull RelativeLayout rootView,
      @NonNull Button actionButton, @NonNull FrameLayout frameLayoutForImageView,
      @NonNull ImageView imgvCoreOnboarding, @NonNull RadioGroup radioGroup,
      @NonNull RadioButton radioLeftWrist, @NonNull RadioButton radioRightWrist,
      @NonNull TextView tvSubtitle, @NonNull TextView tvTitle, @NonNull View vFadeBottom,
      @NonNull View vFadeTop) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.frameLayoutForImageView = frameLayoutForImageView;
    this.imgvCoreOnboarding = imgvCoreOnboarding;
    this.radioGroup = radioGroup;
    this.radioLeftWrist = radioLeftWrist;
    this.radioRightWrist = radioRightWrist;
    this.tvSubtitle = tvSubtitle;
    this.tvTitle = tvTitle;
    this.vFadeBottom = vFadeBottom;
    this.vFadeTop = vFadeTop;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Returns the same view object that bind received, cast to RelativeLayout there.
    return rootView;
  }

  @NonNull
  public static FragmentCoreOnboardingTypeRadiobtnBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCoreOnboardingTypeRadiobtnBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so the returned view is the layout root and not the parent.
    // Adding happens only through addView below, which needs a non-null parent whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_core_onboarding_type_radiobtn, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCoreOnboardingTypeRadiobtnBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.actionButton;
      // The generic lookup casts to the declared type on assignment, so a child with this ID but
      // an unrelated widget type throws ClassCastException instead of reaching the missing-ID
      // path.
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

      // The group is checked before its buttons. If radioGroup and radioLeftWrist are both absent,
      // the message names radioGroup only.
      id = R.id.radioGroup;
      RadioGroup radioGroup = ViewBindings.findChildViewById(rootView, id);
      if (radioGroup == null) {
        break missingId;
      }

      id = R.id.radioLeftWrist;
      RadioButton radioLeftWrist = ViewBindings.findChildViewById(rootView, id);
      if (radioLeftWrist == null) {
        break missingId;
      }

      id = R.id.radioRightWrist;
      RadioButton radioRightWrist = ViewBindings.findChildViewById(rootView, id);
      if (radioRightWrist == null) {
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

      // Resource IDs for the fade views use underscores, so a failure here reports v_fade_bottom
      // rather than the camel-case field name.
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

      // The root must be a RelativeLayout or this cast throws. The argument order must match the
      // constructor's parameter list, since several parameters share a type.
      return new FragmentCoreOnboardingTypeRadiobtnBinding((RelativeLayout) rootView, actionButton,
          frameLayoutForImageView, imgvCoreOnboarding, radioGroup, radioLeftWrist, radioRightWrist,
          tvSubtitle, tvTitle, vFadeBottom, vFadeTop);
    }
    // id holds the ID of the last failed lookup. For example, if v_fade_top alone is missing, id
    // is R.id.v_fade_top, and getResourceName turns it into a package:type/entry name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
