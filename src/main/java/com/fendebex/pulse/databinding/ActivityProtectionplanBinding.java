/*
 * Holds typed references to the views of the activity_protectionplan layout, built either by
 * inflating that layout or by binding a view that is already inflated. Both inflate overloads end
 * in bind, which looks up the one required child, fragmentContainer. If that child is absent, bind
 * throws a NullPointerException naming the missing ID. The root must be a RelativeLayout, because
 * bind casts it twice.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;

public final class ActivityProtectionplanBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout fragmentContainer;

  /**
   * Refers to the same RelativeLayout as rootView, because bind takes it from the root cast rather
   * than from a child lookup.
   */
  @NonNull
  public final RelativeLayout protectionPlanActivityRoot;

  private ActivityProtectionplanBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout fragmentContainer,
      @NonNull RelativeLayout protectionPlanActivityRoot) {
    this.rootView = rootView;
    this.fragmentContainer = fragmentContainer;
    this.protectionPlanActivityRoot = protectionPlanActivityRoot;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityProtectionplanBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityProtectionplanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attach set to false, so its layout parameters are applied without
    // adding the view; attaching is done by hand below.
    View root = inflater.inflate(R.layout.activity_protectionplan, parent, false);
    // Passing true with a null parent throws a NullPointerException here, so attaching needs a
    // real parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityProtectionplanBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block so its ID can be reported.
    int id;
    missingId: {
      id = R.id.fragmentContainer;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      RelativeLayout protectionPlanActivityRoot = (RelativeLayout) rootView;

      return new ActivityProtectionplanBinding((RelativeLayout) rootView, fragmentContainer,
          protectionPlanActivityRoot);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
