/*
 * Binds the about section of the main settings screen: a LinearLayout root holding a header
 * TextView and six entries named Privacy, Rate, ShareApp, Terms, Web and WhatsNew. Each entry
 * contributes a ConstraintLayout, an ImageView and a TextView, nineteen child views in all, every
 * one exposed as a final field. Both inflate overloads end in bind, which finds the nineteen views
 * by ID in one fixed order. bind builds the binding only when all of them are present and
 * otherwise throws a NullPointerException naming the first ID that failed.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;

public final class RowMainSettingsAboutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * First of six ConstraintLayout fields, one per entry name, all looked up before any image or
   * text.
   */
  @NonNull
  public final ConstraintLayout clPrivacy;

  @NonNull
  public final ConstraintLayout clRate;

  @NonNull
  public final ConstraintLayout clShareApp;

  @NonNull
  public final ConstraintLayout clTerms;

  @NonNull
  public final ConstraintLayout clWeb;

  @NonNull
  public final ConstraintLayout clWhatsNew;

  /**
   * First of six ImageView fields with the same entry names as the ConstraintLayouts, looked up
   * after all six of them.
   */
  @NonNull
  public final ImageView ivPrivacy;

  @NonNull
  public final ImageView ivRate;

  @NonNull
  public final ImageView ivShareApp;

  @NonNull
  public final ImageView ivTerms;

  @NonNull
  public final ImageView ivWeb;

  @NonNull
  public final ImageView ivWhatsNew;

  /**
   * The one view without a matching cl or iv field, looked up first among the TextViews.
   */
  @NonNull
  public final TextView tvHeader;

  /**
   * First of six entry TextViews, which close the lookup sequence after tvHeader.
   */
  @NonNull
  public final TextView tvPrivacy;

  @NonNull
  public final TextView tvRate;

  @NonNull
  public final TextView tvShareApp;

  @NonNull
  public final TextView tvTerms;

  @NonNull
  public final TextView tvWeb;

  @NonNull
  public final TextView tvWhatsNew;

  /**
   * Parameters come in the same order bind finds them: six ConstraintLayouts, six ImageViews, then
   * seven TextViews starting with tvHeader.
   */
  private RowMainSettingsAboutBinding(@NonNull LinearLayout rootView,
      @NonNull ConstraintLayout clPrivacy, @NonNull ConstraintLayout clRate,
      @NonNull ConstraintLayout clShareApp, @NonNull ConstraintLayout clTerms,
      @NonNull ConstraintLayout clWeb, @NonNull ConstraintLayout clWhatsNew,
      @NonNull ImageView ivPrivacy, @NonNull ImageView ivRate, @NonNull ImageView ivShareApp,
      @NonNull ImageView ivTerms, @NonNull ImageView ivWeb, @NonNull ImageView ivWhatsNew,
      @NonNull TextView tvHeader, @NonNull TextView tvPrivacy, @NonNull TextView tvRate,
      @NonNull TextView tvShareApp, @NonNull TextView tvTerms, @NonNull TextView tvWeb,
      @NonNull TextView tvWhatsNew) {
    this.rootView = rootView;
    this.clPrivacy = clPrivacy;
    this.clRate = clRate;
    this.clShareApp = clShareApp;
    this.clTerms = clTerms;
    this.clWeb = clWeb;
    this.clWhatsNew = clWhatsNew;
    this.ivPrivacy = ivPrivacy;
    this.ivRate = ivRate;
    this.ivShareApp = ivShareApp;
    this.ivTerms = ivTerms;
    this.ivWeb = ivWeb;
    this.ivWhatsNew = ivWhatsNew;
    this.tvHeader = tvHeader;
    this.tvPrivacy = tvPrivacy;
    this.tvRate = tvRate;
    this.tvShareApp = tvShareApp;
    this.tvTerms = tvTerms;
    this.tvWeb = tvWeb;
    this.tvWhatsNew = tvWhatsNew;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowMainSettingsAboutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowMainSettingsAboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching the view, while parent still supplies layout
    // params. With attachToParent true, parent must not be null, since addView is called on it.
    View root = inflater.inflate(R.layout.row_main_settings_about, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowMainSettingsAboutBinding bind(@NonNull View rootView) {
    int id;
    // id is overwritten before every lookup, so the break carries the ID of the first view missing
    // in the fixed order. For example, if clTerms is absent, id is R.id.clTerms and the twelve
    // views that follow it are never searched.
    missingId: {
      id = R.id.clPrivacy;
      ConstraintLayout clPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (clPrivacy == null) {
        break missingId;
      }

      id = R.id.clRate;
      ConstraintLayout clRate = ViewBindings.findChildViewById(rootView, id);
      if (clRate == null) {
        break missingId;
      }

      id = R.id.clShareApp;
      ConstraintLayout clShareApp = ViewBindings.findChildViewById(rootView, id);
      if (clShareApp == null) {
        break missingId;
      }

      id = R.id.clTerms;
      ConstraintLayout clTerms = ViewBindings.findChildViewById(rootView, id);
      if (clTerms == null) {
        break missingId;
      }

      id = R.id.clWeb;
      ConstraintLayout clWeb = ViewBindings.findChildViewById(rootView, id);
      if (clWeb == null) {
        break missingId;
      }

      id = R.id.clWhatsNew;
      ConstraintLayout clWhatsNew = ViewBindings.findChildViewById(rootView, id);
      if (clWhatsNew == null) {
        break missingId;
      }

      // Image lookups start only after all six ConstraintLayouts were found, so a missing image is
      // reported only when every container is present.
      id = R.id.ivPrivacy;
      ImageView ivPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (ivPrivacy == null) {
        break missingId;
      }

      id = R.id.ivRate;
      ImageView ivRate = ViewBindings.findChildViewById(rootView, id);
      if (ivRate == null) {
        break missingId;
      }

      id = R.id.ivShareApp;
      ImageView ivShareApp = ViewBindings.findChildViewById(rootView, id);
      if (ivShareApp == null) {
        break missingId;
      }

      id = R.id.ivTerms;
      ImageView ivTerms = ViewBindings.findChildViewById(rootView, id);
      if (ivTerms == null) {
        break missingId;
      }

      id = R.id.ivWeb;
      ImageView ivWeb = ViewBindings.findChildViewById(rootView, id);
      if (ivWeb == null) {
        break missingId;
      }

      id = R.id.ivWhatsNew;
      ImageView ivWhatsNew = ViewBindings.findChildViewById(rootView, id);
      if (ivWhatsNew == null) {
        break missingId;
      }

      // From here on only TextViews remain, so a missing text is reported only after every
      // container and image was found.
      id = R.id.tvHeader;
      TextView tvHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvHeader == null) {
        break missingId;
      }

      id = R.id.tvPrivacy;
      TextView tvPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (tvPrivacy == null) {
        break missingId;
      }

      id = R.id.tvRate;
      TextView tvRate = ViewBindings.findChildViewById(rootView, id);
      if (tvRate == null) {
        break missingId;
      }

      id = R.id.tvShareApp;
      TextView tvShareApp = ViewBindings.findChildViewById(rootView, id);
      if (tvShareApp == null) {
        break missingId;
      }

      id = R.id.tvTerms;
      TextView tvTerms = ViewBindings.findChildViewById(rootView, id);
      if (tvTerms == null) {
        break missingId;
      }

      id = R.id.tvWeb;
      TextView tvWeb = ViewBindings.findChildViewById(rootView, id);
      if (tvWeb == null) {
        break missingId;
      }

      id = R.id.tvWhatsNew;
      TextView tvWhatsNew = ViewBindings.findChildViewById(rootView, id);
      if (tvWhatsNew == null) {
        break missingId;
      }

      // Reached only when all nineteen lookups returned non-null; the cast throws
      // ClassCastException if the root is not a LinearLayout.
      return new RowMainSettingsAboutBinding((LinearLayout) rootView, clPrivacy, clRate, clShareApp,
          clTerms, clWeb, clWhatsNew, ivPrivacy, ivRate, ivShareApp, ivTerms, ivWeb, ivWhatsNew,
          tvHeader, tvPrivacy, tvRate, tvShareApp, tvTerms, tvWeb, tvWhatsNew);
    }
    // getResourceName turns the failing integer ID into its resource name, so the message
    // identifies the view and not just a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
