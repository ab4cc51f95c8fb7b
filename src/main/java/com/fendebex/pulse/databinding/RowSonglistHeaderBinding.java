/*
 * Binds the row_songlist_header layout to a header text view and a more button; its
 * ConstraintLayout root also serves as headerView. inflate creates the tree and delegates to bind,
 * which looks up each required child and throws, naming the first one that is missing.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;

public final class RowSonglistHeaderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView headerTextView;

  @NonNull
  public final ConstraintLayout headerView;

  @NonNull
  public final ImageView moreButton;

  private RowSonglistHeaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView headerTextView, @NonNull ConstraintLayout headerView,
      @NonNull ImageView moreButton) {
    this.rootView = rootView;
    this.headerTextView = headerTextView;
    this.headerView = headerView;
    this.moreButton = moreButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowSonglistHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowSonglistHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout params; addView below does the attaching, so attachToParent
    // true with a null parent fails there.
    View root = inflater.inflate(R.layout.row_songlist_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowSonglistHeaderBinding bind(@NonNull View rootView) {
    // Set before each lookup so the error path knows which ID was being sought; headerTextView is
    // checked first, so if both children are absent only headerTextView is named.
    int id;
    missingId: {
      id = R.id.headerTextView;
      TextView headerTextView = ViewBindings.findChildViewById(rootView, id);
      if (headerTextView == null) {
        break missingId;
      }

      // headerView is the root itself, cast rather than looked up; a root that is not a
      // ConstraintLayout throws ClassCastException here.
      ConstraintLayout headerView = (ConstraintLayout) rootView;

      id = R.id.moreButton;
      ImageView moreButton = ViewBindings.findChildViewById(rootView, id);
      if (moreButton == null) {
        break missingId;
      }

      return new RowSonglistHeaderBinding((ConstraintLayout) rootView, headerTextView, headerView,
          moreButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
