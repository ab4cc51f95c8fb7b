/*
 * Wraps the row_firmware_feature layout, a LinearLayout root with one ImageView and one TextView
 * child, in typed fields. inflate builds the tree and delegates to bind. bind resolves the two
 * children by ID, aliases listItem to the root, and throws with the name of the first child it
 * cannot find.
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

import com.fendebex.pulse.R;

public final class RowFirmwareFeatureBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imageView;

  /**
   * The same object as the root, assigned by a cast in bind rather than found by ID.
   */
  @NonNull
  public final LinearLayout listItem;

  @NonNull
  public final TextView textView;

  private RowFirmwareFeatureBinding(@NonNull LinearLayout rootView, @NonNull ImageView imageView,
      @NonNull LinearLayout listItem, @NonNull TextView textView) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.listItem = listItem;
    this.textView = textView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowFirmwareFeatureBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowFirmwareFeatureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent without attaching gives the root layout params suited to that
    // parent. Passing attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.row_firmware_feature, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowFirmwareFeatureBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    missingId: {
      // id is updated before every lookup so the exception below reports the view that was
      // missing. imageView is checked before textView.
      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a LinearLayout; no ID check
      // is needed for the root.
      LinearLayout listItem = (LinearLayout) rootView;

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      return new RowFirmwareFeatureBinding((LinearLayout) rootView, imageView, listItem, textView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
