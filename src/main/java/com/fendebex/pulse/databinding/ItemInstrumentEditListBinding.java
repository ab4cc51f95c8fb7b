/*
 * Wraps one inflated row layout whose root is a SwipeRevealLayout. It exposes eleven descendant
 * views found by ID as final fields, and it exposes the root itself under two names, rootView and
 * srLayout. Callers either call inflate, which builds the tree and then calls bind, or pass an
 * existing view straight to bind. bind resolves every child by ID in a fixed order and builds the
 * object only when all are found, so each public field is non-null from construction on. The
 * object holds no other state, and getRoot returns the same view that bind received.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.instruments.utils.SwipeRevealLayout;

public final class ItemInstrumentEditListBinding implements ViewBinding {
  @NonNull
  private final SwipeRevealLayout rootView;

  @NonNull
  public final ConstraintLayout clMain;

  @NonNull
  public final FrameLayout flDelete;

  @NonNull
  public final ImageView ivDelete;

  @NonNull
  public final ImageView ivInstrumentsIcon;

  @NonNull
  public final ImageView ivMove;

  @NonNull
  public final LinearLayout llIcons;

  /**
   * Not looked up by ID: bind stores the root view here, so srLayout and getRoot() return one
   * object.
   */
  @NonNull
  public final SwipeRevealLayout srLayout;

  @NonNull
  public final TextView tvInstrumentBrandName;

  @NonNull
  public final TextView tvInstrumentModelName;

  @NonNull
  public final TextView tvInstrumentNickname;

  @NonNull
  public final TextView tvInstrumentTitle;

  @NonNull
  public final View vInstrument;

  /**
   * Private, so instances come only from bind, which has already checked every argument against
   * null.
   */
  private ItemInstrumentEditListBinding(@NonNull SwipeRevealLayout rootView,
      @NonNull ConstraintLayout clMain, @NonNull FrameLayout flDelete, @NonNull ImageView ivDelete,
      @NonNull ImageView ivInstrumentsIcon, @NonNull ImageView ivMove,
      @NonNull LinearLayout llIcons, @NonNull SwipeRevealLayout srLayout,
      @NonNull TextView tvInstrumentBrandName, @NonNull TextView tvInstrumentModelName,
      @NonNull TextView tvInstrumentNickname, @NonNull TextView tvInstrumentTitle,
      @NonNull View vInstrument) {
    this.rootView = rootView;
    this.clMain = clMain;
    this.flDelete = flDelete;
    this.ivDelete = ivDelete;
    this.ivInstrumentsIcon = ivInstrumentsIcon;
    this.ivMove = ivMove;
    this.llIcons = llIcons;
    this.srLayout = srLayout;
    this.tvInstrumentBrandName = tvInstrumentBrandName;
    this.tvInstrumentModelName = tvInstrumentModelName;
    this.tvInstrumentNickname = tvInstrumentNickname;
    this.tvInstrumentTitle = tvInstrumentTitle;
    this.vInstrument = vInstrument;
  }

  @Override
  @NonNull
  public SwipeRevealLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemInstrumentEditListBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, so the caller must add getRoot() to a
    // container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemInstrumentEditListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false gives the layout params the parent's type but returns the inflated
    // root rather than the parent, which is the view bind needs. Attaching is then done by hand,
    // so parent must not be null when attachToParent is true.
    View root = inflater.inflate(R.layout.item_instrument_edit_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView, so a missing child is reported only after the row has already
    // been attached to parent.
    return bind(root);
  }

  @NonNull
  public static ItemInstrumentEditListBinding bind(@NonNull View rootView) {
    // Looks up each required child; on the first missing one, reports its resource name.
    int id;
    // The labeled block gives every null check one shared error path. id keeps the ID being
    // checked, so after a break it names exactly the view that was absent.
    missingId: {
      id = R.id.clMain;
      ConstraintLayout clMain = ViewBindings.findChildViewById(rootView, id);
      if (clMain == null) {
        break missingId;
      }

      id = R.id.flDelete;
      FrameLayout flDelete = ViewBindings.findChildViewById(rootView, id);
      if (flDelete == null) {
        break missingId;
      }

      id = R.id.ivDelete;
      ImageView ivDelete = ViewBindings.findChildViewById(rootView, id);
      if (ivDelete == null) {
        break missingId;
      }

      id = R.id.iv_instruments_icon;
      ImageView ivInstrumentsIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivInstrumentsIcon == null) {
        break missingId;
      }

      id = R.id.ivMove;
      ImageView ivMove = ViewBindings.findChildViewById(rootView, id);
      if (ivMove == null) {
        break missingId;
      }

      id = R.id.llIcons;
      LinearLayout llIcons = ViewBindings.findChildViewById(rootView, id);
      if (llIcons == null) {
        break missingId;
      }

      // The root is cast rather than searched for, so a root of any other type fails here with
      // ClassCastException instead of the missing-view error. This happens only after the first
      // six lookups have succeeded.
      SwipeRevealLayout srLayout = (SwipeRevealLayout) rootView;

      id = R.id.tv_instrument_brand_name;
      TextView tvInstrumentBrandName = ViewBindings.findChildViewById(rootView, id);
      if (tvInstrumentBrandName == null) {
        break missingId;
      }

      id = R.id.tv_instrument_model_name;
      TextView tvInstrumentModelName = ViewBindings.findChildViewById(rootView, id);
      if (tvInstrumentModelName == null) {
        break missingId;
      }

      id = R.id.tv_instrument_nickname;
      TextView tvInstrumentNickname = ViewBindings.findChildViewById(rootView, id);
      if (tvInstrumentNickname == null) {
        break missingId;
      }

      id = R.id.tv_instrument_title;
      TextView tvInstrumentTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvInstrumentTitle == null) {
        break missingId;
      }

      id = R.id.v_instrument;
      View vInstrument = ViewBindings.findChildViewById(rootView, id);
      if (vInstrument == null) {
        break missingId;
      }

      // Reached only when all eleven lookups returned non-null.
      return new ItemInstrumentEditListBinding((SwipeRevealLayout) rootView, clMain, flDelete,
          ivDelete, ivInstrumentsIcon, ivMove, llIcons, srLayout, tvInstrumentBrandName,
          tvInstrumentModelName, tvInstrumentNickname, tvInstrumentTitle, vInstrument);
    }
    // getResourceName turns the numeric ID back into its resource name. For example, if only
    // tv_instrument_title is absent, the ten earlier checks pass, id equals
    // R.id.tv_instrument_title, and the message ends with that entry name.
    String missingId = rootView.getResources().getResourceName(id);
    // Unchecked, so bind either returns a complete binding or throws; it never returns null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
