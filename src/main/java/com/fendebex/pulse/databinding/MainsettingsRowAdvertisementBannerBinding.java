/*
 * Gives typed access to the views of the mainsettings_row_advertisement_banner layout: a
 * ConstraintLayout root holding a button, two text views and a view with the id include. Both
 * inflate overloads end in bind, which looks up each child by id and either returns an instance
 * with every field set or throws, so no field is ever null. The one-argument inflate uses no
 * parent, so the root it returns gets no parent layout parameters and is attached nowhere.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;

public final class MainsettingsRowAdvertisementBannerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button advertisementBannerButton;

  /**
   * Declared as plain View, so any view class that carries R.id.include satisfies the lookup.
   */
  @NonNull
  public final View include;

  @NonNull
  public final TextView subtitleTextView;

  @NonNull
  public final TextView titleTextView;

  private MainsettingsRowAdvertisementBannerBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button advertisementBannerButton, @NonNull View include,
      @NonNull TextView subtitleTextView, @NonNull TextView titleTextView) {
    this.rootView = rootView;
    this.advertisementBannerButton = advertisementBannerButton;
    this.include = include;
    this.subtitleTextView = subtitleTextView;
    this.titleTextView = titleTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainsettingsRowAdvertisementBannerBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainsettingsRowAdvertisementBannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false even when a parent is passed, so the parent only supplies layout
    // parameters and the call returns the layout's own root; attaching is done separately below,
    // which requires a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.mainsettings_row_advertisement_banner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainsettingsRowAdvertisementBannerBinding bind(@NonNull View rootView) {
    // Each lookup breaks out on failure so the missing ID can be reported.
    int id;
    // Lookups run in field order and the first miss stops them, so if both text views were absent
    // the exception would name subtitleTextView.
    missingId: {
      id = R.id.advertisementBannerButton;
      Button advertisementBannerButton = ViewBindings.findChildViewById(rootView, id);
      if (advertisementBannerButton == null) {
        break missingId;
      }

      id = R.id.include;
      View include = ViewBindings.findChildViewById(rootView, id);
      if (include == null) {
        break missingId;
      }

      id = R.id.subtitleTextView;
      TextView subtitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (subtitleTextView == null) {
        break missingId;
      }

      id = R.id.titleTextView;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      // The cast throws ClassCastException when the root is not a ConstraintLayout, even after all
      // four children were found.
      return new MainsettingsRowAdvertisementBannerBinding((ConstraintLayout) rootView,
          advertisementBannerButton, include, subtitleTextView, titleTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
