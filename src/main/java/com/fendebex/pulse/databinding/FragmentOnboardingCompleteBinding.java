/*
 * Holds typed references to the five views of the fragment_onboarding_complete layout: two buttons
 * and three text views under a RelativeLayout root. inflate inflates the layout unattached,
 * attaches it by hand if asked, and passes the root to bind. bind finds each view by id in a fixed
 * order and throws, naming the first missing id, before any binding is built.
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
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;

public final class FragmentOnboardingCompleteBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button nextButton;

  @NonNull
  public final TextView textView;

  @NonNull
  public final TextView textView2;

  @NonNull
  public final TextView textView3;

  @NonNull
  public final Button updateFirmwareButton;

  /**
   * Private; only bind calls it, after every lookup has returned a view.
   */
  private FragmentOnboardingCompleteBinding(@NonNull RelativeLayout rootView,
      @NonNull Button nextButton, @NonNull TextView textView, @NonNull TextView textView2,
      @NonNull TextView textView3, @NonNull Button updateFirmwareButton) {
    this.rootView = rootView;
    this.nextButton = nextButton;
    this.textView = textView;
    this.textView2 = textView2;
    this.textView3 = textView3;
    this.updateFirmwareButton = updateFirmwareButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOnboardingCompleteBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the root gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOnboardingCompleteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attaches during inflation, so the call returns the new root rather than parent, which
    // is what bind must receive.
    View root = inflater.inflate(R.layout.fragment_onboarding_complete, parent, false);
    // Requires a non-null parent when true, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOnboardingCompleteBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    // Any break jumps past the return to the throw, leaving id set to the lookup that failed.
    missingId: {
      id = R.id.nextButton;
      Button nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.textView2;
      TextView textView2 = ViewBindings.findChildViewById(rootView, id);
      if (textView2 == null) {
        break missingId;
      }

      id = R.id.textView3;
      TextView textView3 = ViewBindings.findChildViewById(rootView, id);
      if (textView3 == null) {
        break missingId;
      }

      id = R.id.update_firmware_button;
      Button updateFirmwareButton = ViewBindings.findChildViewById(rootView, id);
      if (updateFirmwareButton == null) {
        break missingId;
      }

      // The root must be a RelativeLayout, or the cast throws ClassCastException.
      return new FragmentOnboardingCompleteBinding((RelativeLayout) rootView, nextButton, textView,
          textView2, textView3, updateFirmwareButton);
    }
    // getResourceName expands the id into its full resource name for the message. Because lookups
    // stop at the first gap, if both textView2 and textView3 are missing, the message names
    // textView2.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
