/*
 * Binds a status row whose root is a RelativeLayout holding a badge ImageView, a status TextView
 * and a main TextView, and exposes them as final fields. The one-argument inflate delegates to the
 * three-argument one, which inflates the row layout and passes the result to bind. bind finds the
 * three views by ID in a fixed order and turns the first failed lookup into a
 * NullPointerException. The exception carries that ID's resource name, which points straight at
 * the layout that lacks it.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;

public final class RowAppSettingsTextStatusBadgeBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView badgeImageView;

  @NonNull
  public final TextView statusTextView;

  @NonNull
  public final TextView textView;

  private RowAppSettingsTextStatusBadgeBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView badgeImageView, @NonNull TextView statusTextView,
      @NonNull TextView textView) {
    this.rootView = rootView;
    this.badgeImageView = badgeImageView;
    this.statusTextView = statusTextView;
    this.textView = textView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowAppSettingsTextStatusBadgeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowAppSettingsTextStatusBadgeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is never attached during inflation. Attaching happens only through addView below,
    // which needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.row_app_settings_text_status_badge, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowAppSettingsTextStatusBadgeBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run badgeImageView, statusTextView, textView. If statusTextView is absent, the block
    // exits with id equal to R.id.statusTextView, and textView is never searched.
    missingId: {
      id = R.id.badgeImageView;
      ImageView badgeImageView = ViewBindings.findChildViewById(rootView, id);
      if (badgeImageView == null) {
        break missingId;
      }

      id = R.id.statusTextView;
      TextView statusTextView = ViewBindings.findChildViewById(rootView, id);
      if (statusTextView == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      return new RowAppSettingsTextStatusBadgeBinding((RelativeLayout) rootView, badgeImageView,
          statusTextView, textView);
    }
    // Resolves the integer ID held in id to its resource name, so the thrown message names the
    // missing view rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
