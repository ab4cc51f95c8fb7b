/*
 * Holds typed references to the views of the row_feature layout, whose root is a LinearLayout.
 * Both inflate overloads build the view tree from that layout and hand it to bind. bind looks up
 * each required child by ID and either constructs the binding or throws, naming the first missing
 * ID. Callers then read the public fields instead of searching the tree, and getRoot returns the
 * root for insertion into a list or container.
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

import com.google.android.material.textview.MaterialTextView;
import com.fendebex.pulse.R;

public final class RowFeatureBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imgPlusFeatured;

  @NonNull
  public final ImageView imgThumbnailFeatured;

  @NonNull
  public final ImageView imgTypeFeatured;

  @NonNull
  public final LinearLayout lnDuration;

  /**
   * The same object as the root view, not a separate child: bind assigns it by casting the root
   * rather than by an ID lookup.
   */
  @NonNull
  public final LinearLayout lnFeatured;

  @NonNull
  public final MaterialTextView tvDescriptionFeatured;

  @NonNull
  public final MaterialTextView tvDurationFeatured;

  @NonNull
  public final TextView tvInfoFeature;

  @NonNull
  public final MaterialTextView tvNameFeatured;

  private RowFeatureBinding(@NonNull LinearLayout rootView, @NonNull ImageView imgPlusFeatured,
      @NonNull ImageView imgThumbnailFeatured, @NonNull ImageView imgTypeFeatured,
      @NonNull LinearLayout lnDuration, @NonNull LinearLayout lnFeatured,
      @NonNull MaterialTextView tvDescriptionFeatured,
      @NonNull MaterialTextView tvDurationFeatured, @NonNull TextView tvInfoFeature,
      @NonNull MaterialTextView tvNameFeatured) {
    this.rootView = rootView;
    this.imgPlusFeatured = imgPlusFeatured;
    this.imgThumbnailFeatured = imgThumbnailFeatured;
    this.imgTypeFeatured = imgTypeFeatured;
    this.lnDuration = lnDuration;
    this.lnFeatured = lnFeatured;
    this.tvDescriptionFeatured = tvDescriptionFeatured;
    this.tvDurationFeatured = tvDurationFeatured;
    this.tvInfoFeature = tvInfoFeature;
    this.tvNameFeatured = tvNameFeatured;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowFeatureBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so layout params declared on the root are not resolved against any
    // container and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowFeatureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with false lets the inflater build the root's layout params for that
    // parent while leaving attachment to the explicit step below. When attachToParent is true,
    // parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.row_feature, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowFeatureBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    missingId: {
      // Each lookup first stores its ID in id, so after a break id holds exactly the ID that
      // failed. The checks run in field order, so if both img_type_featured and tv_name_featured
      // are missing, the message names img_type_featured.
      id = R.id.img_plus_featured;
      ImageView imgPlusFeatured = ViewBindings.findChildViewById(rootView, id);
      if (imgPlusFeatured == null) {
        break missingId;
      }

      id = R.id.img_thumbnail_featured;
      ImageView imgThumbnailFeatured = ViewBindings.findChildViewById(rootView, id);
      if (imgThumbnailFeatured == null) {
        break missingId;
      }

      id = R.id.img_type_featured;
      ImageView imgTypeFeatured = ViewBindings.findChildViewById(rootView, id);
      if (imgTypeFeatured == null) {
        break missingId;
      }

      id = R.id.ln_duration;
      LinearLayout lnDuration = ViewBindings.findChildViewById(rootView, id);
      if (lnDuration == null) {
        break missingId;
      }

      // There is no lookup or null check here because the root itself serves as lnFeatured. The
      // cast throws ClassCastException if the layout root is not a LinearLayout.
      LinearLayout lnFeatured = (LinearLayout) rootView;

      id = R.id.tv_description_featured;
      MaterialTextView tvDescriptionFeatured = ViewBindings.findChildViewById(rootView, id);
      if (tvDescriptionFeatured == null) {
        break missingId;
      }

      id = R.id.tv_duration_featured;
      MaterialTextView tvDurationFeatured = ViewBindings.findChildViewById(rootView, id);
      if (tvDurationFeatured == null) {
        break missingId;
      }

      id = R.id.tv_info_feature;
      TextView tvInfoFeature = ViewBindings.findChildViewById(rootView, id);
      if (tvInfoFeature == null) {
        break missingId;
      }

      id = R.id.tv_name_featured;
      MaterialTextView tvNameFeatured = ViewBindings.findChildViewById(rootView, id);
      if (tvNameFeatured == null) {
        break missingId;
      }

      return new RowFeatureBinding((LinearLayout) rootView, imgPlusFeatured, imgThumbnailFeatured,
          imgTypeFeatured, lnDuration, lnFeatured, tvDescriptionFeatured, tvDurationFeatured,
          tvInfoFeature, tvNameFeatured);
    }
    // Reached only through a break. getResourceName turns the numeric ID into its resource name so
    // the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
