/*
 * Binds five views of R.layout.fragment_html under a ScrollView root: a RelativeLayout, a
 * TealSwitchCompat and a TextView named for analytics opt-out, a LinearLayout container and a
 * further TextView. The inflate path and a direct call both end in bind. bind finds each id below
 * the root in a fixed order and builds the binding only if none is missing; the first gap is
 * thrown with its resource name.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.common.views.TealSwitchCompat;

public final class FragmentHtmlBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final RelativeLayout analyticsOptOutLayout;

  @NonNull
  public final TealSwitchCompat analyticsOptOutSwitch;

  @NonNull
  public final TextView analyticsOptOutTextView;

  @NonNull
  public final LinearLayout containerLinearLayout;

  @NonNull
  public final TextView textView;

  private FragmentHtmlBinding(@NonNull ScrollView rootView,
      @NonNull RelativeLayout analyticsOptOutLayout,
      @NonNull TealSwitchCompat analyticsOptOutSwitch,
      @NonNull TextView analyticsOptOutTextView, @NonNull LinearLayout containerLinearLayout,
      @NonNull TextView textView) {
    this.rootView = rootView;
    this.analyticsOptOutLayout = analyticsOptOutLayout;
    this.analyticsOptOutSwitch = analyticsOptOutSwitch;
    this.analyticsOptOutTextView = analyticsOptOutTextView;
    this.containerLinearLayout = containerLinearLayout;
    this.textView = textView;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHtmlBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent leaves the root unattached and without parent-generated layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHtmlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_html, parent, false);
    if (attachToParent) {
      // With attachToParent true and a null parent, this throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHtmlBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported in the exception.
    int id;
    // Each id is stored just before its lookup, so after a break it identifies the view not found;
    // the check stops there and later ids go unchecked.
    missingId: {
      id = R.id.analyticsOptOutLayout;
      RelativeLayout analyticsOptOutLayout = ViewBindings.findChildViewById(rootView, id);
      if (analyticsOptOutLayout == null) {
        break missingId;
      }

      id = R.id.analyticsOptOutSwitch;
      // findChildViewById searches beneath the root, so these views may sit at any depth inside
      // it; the result is cast to TealSwitchCompat on assignment.
      TealSwitchCompat analyticsOptOutSwitch = ViewBindings.findChildViewById(rootView, id);
      if (analyticsOptOutSwitch == null) {
        break missingId;
      }

      id = R.id.analyticsOptOutTextView;
      TextView analyticsOptOutTextView = ViewBindings.findChildViewById(rootView, id);
      if (analyticsOptOutTextView == null) {
        break missingId;
      }

      id = R.id.containerLinearLayout;
      LinearLayout containerLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (containerLinearLayout == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      return new FragmentHtmlBinding((ScrollView) rootView, analyticsOptOutLayout,
          analyticsOptOutSwitch, analyticsOptOutTextView, containerLinearLayout, textView);
    }
    // For example, a missing textView yields a message ending in id/textView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
