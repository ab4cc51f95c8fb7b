/*
 * Binds R.layout.popup_dialog_profile_photo_selection, a CardView root holding three LinearLayout
 * items, and exposes those items as final fields. Both inflate overloads end in bind, which can
 * also take a tree built elsewhere. bind looks up the choose, remove and take items in that fixed
 * order. It builds the binding only when all three are present, so callers never see a partly
 * filled instance.
 */
package com.fendebex.discover.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.discover.R;

public final class PopupDialogProfilePhotoSelectionBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final LinearLayout itemChoosePhoto;

  @NonNull
  public final LinearLayout itemRemovePhoto;

  @NonNull
  public final LinearLayout itemTakePhoto;

  private PopupDialogProfilePhotoSelectionBinding(@NonNull CardView rootView,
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
  public static PopupDialogProfilePhotoSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupDialogProfilePhotoSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Giving the parent but attach false yields layout params sized for that parent while
    // returning the CardView itself for bind. A true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.popup_dialog_profile_photo_selection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupDialogProfilePhotoSelectionBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing ID is reported below.
    int id;
    missingId: {
      id = R.id.item_choose_photo;
      // Searches only below the root's children; a null result jumps straight to the error path
      // with id left at this item.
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

      // The CardView cast throws ClassCastException if the layout's root is some other view type.
      return new PopupDialogProfilePhotoSelectionBinding((CardView) rootView, itemChoosePhoto,
          itemRemovePhoto, itemTakePhoto);
    }
    // For example, if item_choose_photo is found but item_remove_photo is not, item_take_photo is
    // never searched. The message then names a resource of the form package:id/item_remove_photo.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
