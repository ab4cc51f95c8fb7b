/*
 * Binds layout_home_header, a LinearLayout root holding a badge image and a title text view.
 * inflate feeds the inflated tree to bind, which resolves the badge and then the title by id and
 * throws NullPointerException naming the first one not found. headerViewParent is the root itself
 * rather than a looked-up child, so it and getRoot return the same LinearLayout.
 */
package com.fendebex.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;
import com.fendebex.home.R;

public final class LayoutHomeHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView badgeUserView;

  @NonNull
  public final LinearLayout headerViewParent;

  @NonNull
  public final MaterialTextView titleTextView;

  private LayoutHomeHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView badgeUserView, @NonNull LinearLayout headerViewParent,
      @NonNull MaterialTextView titleTextView) {
    this.rootView = rootView;
    this.badgeUserView = badgeUserView;
    this.headerViewParent = headerViewParent;
    this.titleTextView = titleTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutHomeHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutHomeHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; attachToParent true with a null parent throws
    // NullPointerException in addView.
    View root = inflater.inflate(R.layout.layout_home_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutHomeHeaderBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      // The badge is checked before the title, so if both ids are absent the error names
      // badgeUserView.
      id = R.id.badgeUserView;
      ImageView badgeUserView = ViewBindings.findChildViewById(rootView, id);
      if (badgeUserView == null) {
        break missingId;
      }

      // The root carries the headerViewParent id and is not searched for as a child; the cast
      // throws ClassCastException if the root is not a LinearLayout.
      LinearLayout headerViewParent = (LinearLayout) rootView;

      id = R.id.titleTextView;
      MaterialTextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      return new LayoutHomeHeaderBinding((LinearLayout) rootView, badgeUserView, headerViewParent,
          titleTextView);
    }
    // Only reached through a break, with id holding the absent view's id, which getResourceName
    // turns into a "package:id/name" string.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
