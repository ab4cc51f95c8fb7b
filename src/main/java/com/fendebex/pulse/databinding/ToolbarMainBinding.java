/*
 * Wraps the toolbar_main layout: a Toolbar root plus three required children, namely a badge
 * ImageView, a MaterialTextView title and a RelativeLayout title container. bind checks
 * badgeUserView, then toolBarTitle, then toolbarTitleCustomView, and the first missing one is
 * named in the exception. The toolbar field is the root itself, so it needs no lookup.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;
import com.fendebex.pulse.R;

public final class ToolbarMainBinding implements ViewBinding {
  @NonNull
  private final Toolbar rootView;

  @NonNull
  public final ImageView badgeUserView;

  @NonNull
  public final MaterialTextView toolBarTitle;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final RelativeLayout toolbarTitleCustomView;

  private ToolbarMainBinding(@NonNull Toolbar rootView, @NonNull ImageView badgeUserView,
      @NonNull MaterialTextView toolBarTitle, @NonNull Toolbar toolbar,
      @NonNull RelativeLayout toolbarTitleCustomView) {
    this.rootView = rootView;
    this.badgeUserView = badgeUserView;
    this.toolBarTitle = toolBarTitle;
    this.toolbar = toolbar;
    this.toolbarTitleCustomView = toolbarTitleCustomView;
  }

  @Override
  @NonNull
  public Toolbar getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolbarMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToolbarMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached so that bind gets the Toolbar root. When attachToParent is
    // true, parent must be non-null.
    View root = inflater.inflate(R.layout.toolbar_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToolbarMainBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.badgeUserView;
      ImageView badgeUserView = ViewBindings.findChildViewById(rootView, id);
      if (badgeUserView == null) {
        break missingId;
      }

      id = R.id.toolBarTitle;
      // If a view with this id exists but is not a MaterialTextView, the assignment throws
      // ClassCastException instead of taking the missing-view path.
      MaterialTextView toolBarTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolBarTitle == null) {
        break missingId;
      }

      // No check happens here, and id is reassigned before the next break, so an error message
      // never names the toolbar.
      Toolbar toolbar = (Toolbar) rootView;

      id = R.id.toolbarTitleCustomView;
      RelativeLayout toolbarTitleCustomView = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitleCustomView == null) {
        break missingId;
      }

      // rootView and toolbar are the same object, passed in two roles.
      return new ToolbarMainBinding((Toolbar) rootView, badgeUserView, toolBarTitle, toolbar,
          toolbarTitleCustomView);
    }
    // For example, if only the title container is missing, id still holds toolbarTitleCustomView
    // and the message names that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
