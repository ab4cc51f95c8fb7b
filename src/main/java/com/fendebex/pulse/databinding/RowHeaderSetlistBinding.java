/*
 * Binds the row_header_setlist layout: a LinearLayout root with two ImageViews, a MaterialButton
 * and two TextViews. Both inflate overloads end in bind. bind looks each child up by ID in a fixed
 * order and throws NullPointerException naming the first one that is absent. The binding only
 * holds references; it sets no text, images or listeners itself.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.fendebex.pulse.R;

public final class RowHeaderSetlistBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final MaterialButton loadInMetronomeButton;

  @NonNull
  public final ImageView moreButton;

  @NonNull
  public final TextView setlistDetailsView;

  @NonNull
  public final TextView setlistNameView;

  private RowHeaderSetlistBinding(@NonNull LinearLayout rootView, @NonNull ImageView imageView,
      @NonNull MaterialButton loadInMetronomeButton, @NonNull ImageView moreButton,
      @NonNull TextView setlistDetailsView, @NonNull TextView setlistNameView) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.loadInMetronomeButton = loadInMetronomeButton;
    this.moreButton = moreButton;
    this.setlistDetailsView = setlistDetailsView;
    this.setlistNameView = setlistNameView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowHeaderSetlistBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowHeaderSetlistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only. Attaching is done explicitly below and requires a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.row_header_setlist, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowHeaderSetlistBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    missingId: {
      // id is overwritten before every lookup so that after a break it still holds the ID that
      // failed. imageView is checked first and setlistNameView last.
      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.loadInMetronomeButton;
      MaterialButton loadInMetronomeButton = ViewBindings.findChildViewById(rootView, id);
      if (loadInMetronomeButton == null) {
        break missingId;
      }

      id = R.id.moreButton;
      ImageView moreButton = ViewBindings.findChildViewById(rootView, id);
      if (moreButton == null) {
        break missingId;
      }

      id = R.id.setlistDetailsView;
      TextView setlistDetailsView = ViewBindings.findChildViewById(rootView, id);
      if (setlistDetailsView == null) {
        break missingId;
      }

      id = R.id.setlistNameView;
      TextView setlistNameView = ViewBindings.findChildViewById(rootView, id);
      if (setlistNameView == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the inflated or passed-in root is not a
      // LinearLayout.
      return new RowHeaderSetlistBinding((LinearLayout) rootView, imageView, loadInMetronomeButton,
          moreButton, setlistDetailsView, setlistNameView);
    }
    // getResourceName turns the integer ID into a readable name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
