/*
 * Gives typed access to the views of an activity header toolbar layout: a save ImageView, a back
 * ImageView, a title TextView and an inner LinearLayoutCompat, all under a ConstraintLayout root.
 * Inflation always ends in bind. bind resolves each view by id beneath the root and either returns
 * a fully populated binding or throws, so callers never see a null field.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;

public final class LayoutHeaderToolbarWithTitleForActivityBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView btnSave;

  @NonNull
  public final LinearLayoutCompat header;

  @NonNull
  public final TextView headerTitle;

  @NonNull
  public final ImageView ivBack;

  private LayoutHeaderToolbarWithTitleForActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView btnSave, @NonNull LinearLayoutCompat header,
      @NonNull TextView headerTitle, @NonNull ImageView ivBack) {
    this.rootView = rootView;
    this.btnSave = btnSave;
    this.header = header;
    this.headerTitle = headerTitle;
    this.ivBack = ivBack;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutHeaderToolbarWithTitleForActivityBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent is passed to the inflater as false, so the parent only provides layout params.
   * The explicit addView then attaches the root, which requires a non-null parent.
   */
  @NonNull
  public static LayoutHeaderToolbarWithTitleForActivityBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_header_toolbar_with_title_for_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The view passed in must be a ConstraintLayout, since the constructor call casts it after the
   * lookups pass.
   */
  @NonNull
  public static LayoutHeaderToolbarWithTitleForActivityBinding bind(@NonNull View rootView) {
    // On the first missing child view, break out and report its resource name.
    int id;
    missingId: {
      // Each of the four lookups overwrites id before testing, so after a break id names the
      // failing view. btn_save is checked first and is the one reported when several are absent.
      id = R.id.btn_save;
      ImageView btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.header;
      LinearLayoutCompat header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.headerTitle;
      TextView headerTitle = ViewBindings.findChildViewById(rootView, id);
      if (headerTitle == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      return new LayoutHeaderToolbarWithTitleForActivityBinding((ConstraintLayout) rootView,
          btnSave, header, headerTitle, ivBack);
    }
    // A missing view surfaces as a NullPointerException, so code that wants to recover from a bad
    // layout must catch that type.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
