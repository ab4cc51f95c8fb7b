/*
 * Gives typed access to the paywall promotion dialog's two buttons, cover image and two text
 * views, all inside a NestedScrollView root. Callers inflate through either inflate method or pass
 * an existing root to bind. bind resolves the five views in order and builds the binding only when
 * all are present.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.fendebex.pulse.R;

/**
 * A view binding for layout resource R.layout.dialog_paywall_promote.
 */
public final class DialogPaywallPromoteBinding implements ViewBinding {
  /**
   * The root view that this binding is associated with.
   */
  @NonNull
  private final NestedScrollView rootView;

  /**
   * The following views have IDs defined in the layout file.
   */
  @NonNull
  public final AppCompatButton btnExploreNow;

  @NonNull
  public final MaterialButton btnNoThanks;

  @NonNull
  public final ImageView ivInAppInReviewCover;

  @NonNull
  public final AppCompatTextView tvDescription;

  @NonNull
  public final TextView tvTitle;

  private DialogPaywallPromoteBinding(@NonNull NestedScrollView rootView,
      @NonNull AppCompatButton btnExploreNow, @NonNull MaterialButton btnNoThanks,
      @NonNull ImageView ivInAppInReviewCover, @NonNull AppCompatTextView tvDescription,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnExploreNow = btnExploreNow;
    this.btnNoThanks = btnNoThanks;
    this.ivInAppInReviewCover = ivInAppInReviewCover;
    this.tvDescription = tvDescription;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPaywallPromoteBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout parameters from a container and is left detached for
    // the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPaywallPromoteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach; when attaching is asked for, addView does it, and that
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_paywall_promote, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPaywallPromoteBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.btnExploreNow;
      // The declared types must match the layout's widgets. findChildViewById returns the found
      // view cast to the requested type, so a plain Button under this id would fail with
      // ClassCastException instead of breaking out.
      AppCompatButton btnExploreNow = ViewBindings.findChildViewById(rootView, id);
      if (btnExploreNow == null) {
        break missingId;
      }

      id = R.id.btnNoThanks;
      MaterialButton btnNoThanks = ViewBindings.findChildViewById(rootView, id);
      if (btnNoThanks == null) {
        break missingId;
      }

      id = R.id.ivInAppInReviewCover;
      ImageView ivInAppInReviewCover = ViewBindings.findChildViewById(rootView, id);
      if (ivInAppInReviewCover == null) {
        break missingId;
      }

      id = R.id.tvDescription;
      AppCompatTextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast requires the layout root to be a NestedScrollView.
      return new DialogPaywallPromoteBinding((NestedScrollView) rootView, btnExploreNow,
          btnNoThanks, ivInAppInReviewCover, tvDescription, tvTitle);
    }
    // Only a break lands here. id holds the first missing view in lookup order, so with both
    // buttons missing the message names btnExploreNow alone.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
