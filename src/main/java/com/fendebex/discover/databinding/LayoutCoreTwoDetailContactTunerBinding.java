/*
 * Binds the layout_core_two_detail_contact_tuner layout, a ConstraintLayout with an action image,
 * three text views and a plain view. It also exposes the root under a second field name. inflate
 * creates the tree and defers to bind, which looks up the five child views by ID in a fixed order.
 * On success bind builds the holder; otherwise it throws with the resource name of the first
 * missing ID.
 */
package com.fendebex.discover.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.discover.R;

public final class LayoutCoreTwoDetailContactTunerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivAction;

  @NonNull
  public final AppCompatTextView tvActionTitle;

  @NonNull
  public final AppCompatTextView tvSubTitle;

  @NonNull
  public final AppCompatTextView tvTitle;

  /**
   * Declared as a plain View, so the lookup accepts whatever view type the layout gives this ID.
   */
  @NonNull
  public final View vTemp;

  /**
   * Refers to the same object that getRoot() returns, so listeners, visibility or padding set
   * through either reference affect the one root layout.
   */
  @NonNull
  public final ConstraintLayout viewUnlockContact;

  private LayoutCoreTwoDetailContactTunerBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivAction, @NonNull AppCompatTextView tvActionTitle,
      @NonNull AppCompatTextView tvSubTitle, @NonNull AppCompatTextView tvTitle, @NonNull View vTemp,
      @NonNull ConstraintLayout viewUnlockContact) {
    this.rootView = rootView;
    this.ivAction = ivAction;
    this.tvActionTitle = tvActionTitle;
    this.tvSubTitle = tvSubTitle;
    this.tvTitle = tvTitle;
    this.vTemp = vTemp;
    this.viewUnlockContact = viewUnlockContact;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutCoreTwoDetailContactTunerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutCoreTwoDetailContactTunerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and attaches afterwards only when requested, so bind receives the same
    // kind of input in both cases.
    View root = inflater.inflate(R.layout.layout_core_two_detail_contact_tuner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutCoreTwoDetailContactTunerBinding bind(@NonNull View rootView) {
    int id;
    // Checks ivAction, tvActionTitle, tvSubTitle, tvTitle, then vTemp; the first null breaks out
    // and leaves id pointing at that view.
    missingId: {
      id = R.id.ivAction;
      ImageView ivAction = ViewBindings.findChildViewById(rootView, id);
      if (ivAction == null) {
        break missingId;
      }

      id = R.id.tvActionTitle;
      AppCompatTextView tvActionTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvActionTitle == null) {
        break missingId;
      }

      id = R.id.tvSubTitle;
      AppCompatTextView tvSubTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubTitle == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      AppCompatTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.vTemp;
      View vTemp = ViewBindings.findChildViewById(rootView, id);
      if (vTemp == null) {
        break missingId;
      }

      // The root layout itself is the unlock-contact view.
      ConstraintLayout viewUnlockContact = (ConstraintLayout) rootView;

      // The root must be a ConstraintLayout; the cast above already fails otherwise, before this
      // constructor is reached.
      return new LayoutCoreTwoDetailContactTunerBinding((ConstraintLayout) rootView, ivAction,
          tvActionTitle, tvSubTitle, tvTitle, vTemp, viewUnlockContact);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
