/*
 * Binds a simple settings row: a ConstraintLayout root with one ImageView and one TextView. bind
 * exposes the root both through getRoot and through the SBSettingsRowView field. It then looks up
 * the two children and throws, naming the first one missing.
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

public final class MainsettingsRowMainBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same instance as the private root, assigned from the cast in bind.
   */
  @NonNull
  public final ConstraintLayout SBSettingsRowView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView titleView;

  private MainsettingsRowMainBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout SBSettingsRowView, @NonNull ImageView imageView,
      @NonNull TextView titleView) {
    this.rootView = rootView;
    this.SBSettingsRowView = SBSettingsRowView;
    this.imageView = imageView;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainsettingsRowMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent only supplies layout params at inflation; when attachToParent is true, it must be
   * non-null for addView.
   */
  @NonNull
  public static MainsettingsRowMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.mainsettings_row_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainsettingsRowMainBinding bind(@NonNull View rootView) {
    // On the first missing child view, break out and report its resource name.
    int id;
    missingId: {
      // Casting first means a wrong root type fails with ClassCastException before either lookup;
      // this step never breaks out of the labeled block.
      ConstraintLayout SBSettingsRowView = (ConstraintLayout) rootView;

      // imageView is checked before titleView, so if both are absent the message names imageView.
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

      return new MainsettingsRowMainBinding((ConstraintLayout) rootView, SBSettingsRowView,
          imageView, titleView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
