/*
 * Gives typed access to the views of the mainsettings_row_user layout: a ConstraintLayout root
 * with a details and a title text view, a CircleImageView and an inner ConstraintLayout. inflate
 * creates the root, attaches it only on request, then calls bind, which fills every field or
 * throws. The root appears twice in an instance, as the private rootView returned by getRoot and
 * as the public SBSettingsRowView, and both refer to the same object.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class MainsettingsRowUserBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Holds the same object as rootView, not a child found by lookup.
   */
  @NonNull
  public final ConstraintLayout SBSettingsRowView;

  @NonNull
  public final TextView detailsView;

  @NonNull
  public final CircleImageView imageView;

  @NonNull
  public final ConstraintLayout linearLayout;

  @NonNull
  public final TextView titleView;

  private MainsettingsRowUserBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout SBSettingsRowView, @NonNull TextView detailsView,
      @NonNull CircleImageView imageView, @NonNull ConstraintLayout linearLayout,
      @NonNull TextView titleView) {
    this.rootView = rootView;
    this.SBSettingsRowView = SBSettingsRowView;
    this.detailsView = detailsView;
    this.imageView = imageView;
    this.linearLayout = linearLayout;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainsettingsRowUserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainsettingsRowUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters only; addView below requires a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.mainsettings_row_user, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainsettingsRowUserBinding bind(@NonNull View rootView) {
    // Each lookup breaks out on failure so the missing ID can be reported.
    int id;
    missingId: {
      // Taken from the root by a cast rather than a lookup, so it can never be the missing view;
      // the cast throws ClassCastException before any lookup if the root is not a
      // ConstraintLayout.
      ConstraintLayout SBSettingsRowView = (ConstraintLayout) rootView;

      // The first miss decides the reported id: with detailsView and titleView both absent, the
      // message names detailsView.
      id = R.id.detailsView;
      TextView detailsView = ViewBindings.findChildViewById(rootView, id);
      if (detailsView == null) {
        break missingId;
      }

      id = R.id.imageView;
      // findChildViewById is generic, so a view with this id that is not a CircleImageView fails
      // with ClassCastException at this assignment instead of taking the missing-view path.
      CircleImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.linearLayout;
      ConstraintLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.titleView;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      // Both the root argument and SBSettingsRowView come from the same rootView, so the two
      // fields end up identical.
      return new MainsettingsRowUserBinding((ConstraintLayout) rootView, SBSettingsRowView,
          detailsView, imageView, linearLayout, titleView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
