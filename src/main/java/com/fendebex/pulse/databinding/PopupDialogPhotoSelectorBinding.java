/*
 * Gives typed access to the popup_dialog_photo_selector layout: a CardView root with three
 * LinearLayout items held in public fields. inflate creates the card, attaches it to a parent only
 * on request, then calls bind. bind finds the items by id and returns an instance only when all
 * three are present; otherwise it throws, naming the first id not found.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;

public final class PopupDialogPhotoSelectorBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final LinearLayout itemChoosePhoto;

  @NonNull
  public final LinearLayout itemRemovePhoto;

  @NonNull
  public final LinearLayout itemTakePhoto;

  private PopupDialogPhotoSelectorBinding(@NonNull CardView rootView,
      @NonNull LinearLayout itemChoosePhoto, @NonNull LinearLayout itemRemovePhoto,
      @NonNull LinearLayout itemTakePhoto) {
    this.rootView = rootView;
    this.itemChoosePhoto = itemChoosePhoto;
    this.itemRemovePhoto = itemRemovePhoto;
    this.itemTakePhoto = itemTakePhoto;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupDialogPhotoSelectorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupDialogPhotoSelectorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only sets the root's layout parameters here; addView below requires it to be
    // non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.popup_dialog_photo_selector, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupDialogPhotoSelectorBinding bind(@NonNull View rootView) {
    // Each lookup breaks out on failure so the missing ID can be reported.
    int id;
    missingId: {
      // Lookups go choose, remove, take; if remove and take were both absent, the message would
      // name item_remove_photo.
      id = R.id.item_choose_photo;
      LinearLayout itemChoosePhoto = ViewBindings.findChildViewById(rootView, id);
      if (itemChoosePhoto == null) {
        break missingId;
      }

      id = R.id.item_remove_photo;
      LinearLayout itemRemovePhoto = ViewBindings.findChildViewById(rootView, id);
      if (itemRemovePhoto == null) {
        break missingId;
      }

      id = R.id.item_take_photo;
      LinearLayout itemTakePhoto = ViewBindings.findChildViewById(rootView, id);
      if (itemTakePhoto == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a CardView.
      return new PopupDialogPhotoSelectorBinding((CardView) rootView, itemChoosePhoto,
          itemRemovePhoto, itemTakePhoto);
    }
    // id holds the value from the failing lookup, so the resource name in the message identifies
    // that exact view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
