/*
 * Gives typed access to the row_setlist_picker layout: its checkbox, images, text views and a
 * plain view, plus the root FrameLayout. Inflation goes through the three-argument inflate, which
 * always finishes in bind. bind resolves six children by id and fails on the first one that is
 * absent. The listItem field is the root itself, not a separate child.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;

public final class RowSetlistPickerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final CheckBox checkboxAdd;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final ImageView ivSetlist;

  @NonNull
  public final FrameLayout listItem;

  @NonNull
  public final TextView numberOfSongsView;

  @NonNull
  public final TextView setlistNameView;

  /**
   * Typed only as View, so bind accepts a view of any class with this id without a cast failure.
   */
  @NonNull
  public final View viewLine;

  private RowSetlistPickerBinding(@NonNull FrameLayout rootView, @NonNull CheckBox checkboxAdd,
      @NonNull ImageView imageView, @NonNull ImageView ivSetlist, @NonNull FrameLayout listItem,
      @NonNull TextView numberOfSongsView, @NonNull TextView setlistNameView,
      @NonNull View viewLine) {
    this.rootView = rootView;
    this.checkboxAdd = checkboxAdd;
    this.imageView = imageView;
    this.ivSetlist = ivSetlist;
    this.listItem = listItem;
    this.numberOfSongsView = numberOfSongsView;
    this.setlistNameView = setlistNameView;
    this.viewLine = viewLine;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowSetlistPickerBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root gets no parent-derived layout parameters and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowSetlistPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.row_setlist_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowSetlistPickerBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      // Lookups run in this order: checkbox_add, imageView, iv_setlist, numberOfSongsView,
      // setlistNameView, view_line. If checkbox_add and view_line were both missing, only
      // checkbox_add would be named.
      id = R.id.checkbox_add;
      // findChildViewById is generic, so this assignment carries an implied cast. It throws
      // ClassCastException if a view with this id exists but is not a CheckBox.
      CheckBox checkboxAdd = ViewBindings.findChildViewById(rootView, id);
      if (checkboxAdd == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.iv_setlist;
      ImageView ivSetlist = ViewBindings.findChildViewById(rootView, id);
      if (ivSetlist == null) {
        break missingId;
      }

      // Placed between lookups but needs none of its own; this cast is the only check on the
      // root's type.
      FrameLayout listItem = (FrameLayout) rootView;

      id = R.id.numberOfSongsView;
      TextView numberOfSongsView = ViewBindings.findChildViewById(rootView, id);
      if (numberOfSongsView == null) {
        break missingId;
      }

      id = R.id.setlistNameView;
      TextView setlistNameView = ViewBindings.findChildViewById(rootView, id);
      if (setlistNameView == null) {
        break missingId;
      }

      id = R.id.view_line;
      View viewLine = ViewBindings.findChildViewById(rootView, id);
      if (viewLine == null) {
        break missingId;
      }

      return new RowSetlistPickerBinding((FrameLayout) rootView, checkboxAdd, imageView, ivSetlist,
          listItem, numberOfSongsView, setlistNameView, viewLine);
    }
    // Reached only by a break, so id still holds the id of the view just found missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
