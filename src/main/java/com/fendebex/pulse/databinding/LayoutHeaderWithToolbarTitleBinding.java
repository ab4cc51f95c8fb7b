/*
 * Binds the header layout, with a back icon, a title, a save icon and a LinearLayoutCompat header,
 * all under a ConstraintLayout root. inflate goes through bind, which checks ids in the order
 * btn_save, header, headerTitle, iv_back. It throws a NullPointerException naming the first one
 * missing. clMain is not looked up: it is the root itself, so clMain and getRoot refer to the same
 * view.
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

public final class LayoutHeaderWithToolbarTitleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView btnSave;

  @NonNull
  public final ConstraintLayout clMain;

  @NonNull
  public final LinearLayoutCompat header;

  @NonNull
  public final TextView headerTitle;

  @NonNull
  public final ImageView ivBack;

  private LayoutHeaderWithToolbarTitleBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView btnSave, @NonNull ConstraintLayout clMain,
      @NonNull LinearLayoutCompat header, @NonNull TextView headerTitle,
      @NonNull ImageView ivBack) {
    this.rootView = rootView;
    this.btnSave = btnSave;
    this.clMain = clMain;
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
  public static LayoutHeaderWithToolbarTitleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent supplies layout params during inflation only. Attaching is done by the addView
   * call, which needs a non-null parent when attachToParent is true.
   */
  @NonNull
  public static LayoutHeaderWithToolbarTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_header_with_toolbar_title, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutHeaderWithToolbarTitleBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing.
    int id;
    missingId: {
      id = R.id.btn_save;
      ImageView btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      // The root cast sits between lookups. With a LinearLayout root and btn_save present, this
      // line throws a ClassCastException before header is searched; with btn_save missing, the
      // NullPointerException naming btn_save comes first.
      ConstraintLayout clMain = (ConstraintLayout) rootView;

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

      return new LayoutHeaderWithToolbarTitleBinding((ConstraintLayout) rootView, btnSave, clMain,
          header, headerTitle, ivBack);
    }
    // id still holds the failed lookup. If header and headerTitle are found but iv_back is not,
    // the message names iv_back.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
