package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;

public final class RowHeaderAboutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView copyrightView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView titleView;

  @NonNull
  public final TextView versionView;

  /**
   * Private; bind is its only caller and passes the root cast to FrameLayout, together with four
   * views it has already checked for null.
   */
  private RowHeaderAboutBinding(@NonNull FrameLayout rootView, @NonNull TextView copyrightView,
      @NonNull ImageView imageView, @NonNull TextView titleView, @NonNull TextView versionView) {
    this.rootView = rootView;
    this.copyrightView = copyrightView;
    this.imageView = imageView;
    this.titleView = titleView;
    this.versionView = versionView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowHeaderAboutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowHeaderAboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.row_header_about, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowHeaderAboutBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out with id still set to that child, so with versionView absent
    // the message names versionView after the other three were found.
    missingId: {
      id = R.id.copyrightView;
      TextView copyrightView = ViewBindings.findChildViewById(rootView, id);
      if (copyrightView == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.titleView;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.versionView;
      TextView versionView = ViewBindings.findChildViewById(rootView, id);
      if (versionView == null) {
        break missingId;
      }

      // The root must be a FrameLayout, or this cast throws ClassCastException.
      return new RowHeaderAboutBinding((FrameLayout) rootView, copyrightView, imageView, titleView,
          versionView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
