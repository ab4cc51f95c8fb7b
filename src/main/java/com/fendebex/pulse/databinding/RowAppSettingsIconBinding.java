/*
 * Binds a settings row with a badge icon, a label and a value under a ConstraintLayout root. bind
 * resolves the three children in that order and either returns a binding with every field set or
 * throws, naming the first id not found. It uses the same item_label and item_value ids as the
 * plain row binding, but types them as TextView.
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

public final class RowAppSettingsIconBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView badgeImageView;

  @NonNull
  public final TextView itemLabel;

  @NonNull
  public final TextView itemValue;

  private RowAppSettingsIconBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView badgeImageView, @NonNull TextView itemLabel, @NonNull TextView itemValue) {
    this.rootView = rootView;
    this.badgeImageView = badgeImageView;
    this.itemLabel = itemLabel;
    this.itemValue = itemValue;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowAppSettingsIconBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflated detached so the parent only supplies layout params; addView runs when attachToParent
   * is true, which requires a non-null parent.
   */
  @NonNull
  public static RowAppSettingsIconBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.row_app_settings_icon, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowAppSettingsIconBinding bind(@NonNull View rootView) {
    // On the first missing child view, break out and report its resource name.
    int id;
    missingId: {
      // badgeImageView is resolved first, so a row missing the badge reports it even when the text
      // views are also absent.
      id = R.id.badgeImageView;
      ImageView badgeImageView = ViewBindings.findChildViewById(rootView, id);
      if (badgeImageView == null) {
        break missingId;
      }

      id = R.id.item_label;
      TextView itemLabel = ViewBindings.findChildViewById(rootView, id);
      if (itemLabel == null) {
        break missingId;
      }

      id = R.id.item_value;
      TextView itemValue = ViewBindings.findChildViewById(rootView, id);
      if (itemValue == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only after all three lookups succeed, so a missing
      // view is reported ahead of a wrong root type.
      return new RowAppSettingsIconBinding((ConstraintLayout) rootView, badgeImageView, itemLabel,
          itemValue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
