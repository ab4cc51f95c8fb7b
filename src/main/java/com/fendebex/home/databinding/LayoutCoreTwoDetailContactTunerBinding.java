/*
 * Binds the layout_core_two_detail_contact_tuner layout, whose ConstraintLayout root is also
 * exposed as viewUnlockContact, together with an image, three text views and a plain View. inflate
 * creates the tree and passes it to bind. bind looks up the five children in order and builds the
 * holder, or throws naming the first id it could not find.
 */
package com.fendebex.home.databinding;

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

import com.fendebex.home.R;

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

  @NonNull
  public final View vTemp;

  /**
   * This is the same object as rootView, since bind assigns it by casting the root rather than
   * looking it up.
   */
  @NonNull
  public final ConstraintLayout viewUnlockContact;

  /**
   * Only bind calls this, after all five child lookups have returned non-null views.
   */
  private LayoutCoreTwoDetailContactTunerBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivAction, @NonNull AppCompatTextView tvActionTitle,
      @NonNull AppCompatTextView tvSubTitle, @NonNull AppCompatTextView tvTitle,
      @NonNull View vTemp, @NonNull ConstraintLayout viewUnlockContact) {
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
    // Returns a detached root; the caller is responsible for adding it to the view hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutCoreTwoDetailContactTunerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false but with the parent supplied gives the root the parent's layout
    // params. addView attaches it separately, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_core_two_detail_contact_tuner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutCoreTwoDetailContactTunerBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before every lookup so that, once a break leaves the block, the throw can name
    // the view that was missing.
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

      // vTemp is typed as a plain View, so any view class with this id satisfies the lookup.
      id = R.id.vTemp;
      View vTemp = ViewBindings.findChildViewById(rootView, id);
      if (vTemp == null) {
        break missingId;
      }

      // No lookup is made for this field. It reuses the root itself, so it can never be the
      // missing view reported below.
      ConstraintLayout viewUnlockContact = (ConstraintLayout) rootView;

      // Both this cast and the one above throw ClassCastException if the root is not a
      // ConstraintLayout.
      return new LayoutCoreTwoDetailContactTunerBinding((ConstraintLayout) rootView, ivAction,
          tvActionTitle, tvSubTitle, tvTitle, vTemp, viewUnlockContact);
    }
    // Reached only via break; getResourceName maps the id of the missing child, such as
    // R.id.vTemp, to its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
