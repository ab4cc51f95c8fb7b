/*
 * Binds the view_device_color layout: a LinearLayout root with three RelativeLayout boxes and six
 * ImageViews, accent1 to accent3 and image1 to image3. Either inflate overload builds the tree and
 * passes its root to bind. bind checks the nine IDs in the order the fields are declared and
 * constructs the binding only when all are present. The fields are final and public, so callers
 * reach the views straight through the binding and cannot swap them later.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;

/**
 * Binding class for resolving the XML-interactions in the UI
 */
public final class ViewDeviceColorBinding implements ViewBinding {
  /**
   * Returned by getRoot, and the only field not exposed directly.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView accent1;

  @NonNull
  public final ImageView accent2;

  @NonNull
  public final ImageView accent3;

  @NonNull
  public final RelativeLayout box1;

  @NonNull
  public final RelativeLayout box2;

  @NonNull
  public final RelativeLayout box3;

  @NonNull
  public final ImageView image1;

  @NonNull
  public final ImageView image2;

  @NonNull
  public final ImageView image3;

  /**
   * Private, so instances come only from bind, which checks that none of the arguments is null.
   */
  private ViewDeviceColorBinding(@NonNull LinearLayout rootView, @NonNull ImageView accent1,
      @NonNull ImageView accent2, @NonNull ImageView accent3, @NonNull RelativeLayout box1,
      @NonNull RelativeLayout box2, @NonNull RelativeLayout box3, @NonNull ImageView image1,
      @NonNull ImageView image2, @NonNull ImageView image3) {
    this.rootView = rootView;
    this.accent1 = accent1;
    this.accent2 = accent2;
    this.accent3 = accent3;
    this.box1 = box1;
    this.box2 = box2;
    this.box3 = box3;
    this.image1 = image1;
    this.image2 = image2;
    this.image3 = image3;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewDeviceColorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewDeviceColorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating detached first keeps the root as the return value even when attaching, since
    // inflate with true would return parent.
    View root = inflater.inflate(R.layout.view_device_color, parent, false);
    // When attachToParent is true, parent must not be null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewDeviceColorBinding bind(@NonNull View rootView) {
    // Updated before each lookup, so it holds the ID tested last when a break happens.
    int id;
    missingId: {
      id = R.id.accent1;
      ImageView accent1 = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (accent1 == null) {
        break missingId;
      }

      id = R.id.accent2;
      ImageView accent2 = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (accent2 == null) {
        break missingId;
      }

      id = R.id.accent3;
      ImageView accent3 = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (accent3 == null) {
        break missingId;
      }

      id = R.id.box1;
      RelativeLayout box1 = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (box1 == null) {
        break missingId;
      }

      id = R.id.box2;
      RelativeLayout box2 = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (box2 == null) {
        break missingId;
      }

      id = R.id.box3;
      RelativeLayout box3 = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (box3 == null) {
        break missingId;
      }

      // The image views are checked after the three boxes. With box2 and image1 both absent, the
      // message names box2, because lookup stops at the first failure.
      id = R.id.image1;
      ImageView image1 = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (image1 == null) {
        break missingId;
      }

      id = R.id.image2;
      ImageView image2 = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (image2 == null) {
        break missingId;
      }

      id = R.id.image3;
      ImageView image3 = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (image3 == null) {
        break missingId;
      }

      // Casting rootView to LinearLayout fails with ClassCastException if bind is given a view of
      // a different type.
      return new ViewDeviceColorBinding((LinearLayout) rootView, accent1, accent2, accent3, box1,
          box2, box3, image1, image2, image3);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
