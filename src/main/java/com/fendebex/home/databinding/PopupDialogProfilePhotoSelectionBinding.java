/*
 * Binds the popup_dialog_profile_photo_selection layout: a CardView root with three LinearLayout
 * children looked up by id. Inflation passes through bind, which resolves them in the order
 * choose, remove, take and throws on the first one missing, so a returned binding holds all three.
 */
package com.fendebex.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.home.R;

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
    // attachToParent is false here so the returned view is the CardView root; if the caller asked
    // for attachment, the parent, which must then be non-null, receives it through addView.
    View root = inflater.inflate(R.layout.popup_dialog_profile_photo_selection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupDialogProfilePhotoSelectionBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup writes its id before searching. A break leaves id on the missing child: a layout
    // lacking item_remove_photo reports that id even though item_choose_photo was found.
    missingId: {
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

      // The cast requires the root to be a CardView; any other root type throws
      // ClassCastException.
      return new PopupDialogProfilePhotoSelectionBinding((CardView) rootView, itemChoosePhoto,
          itemRemovePhoto, itemTakePhoto);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
