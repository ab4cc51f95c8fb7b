/*
 * Binds the row_header_new_setlist layout. Its LinearLayout root contains an EditText, two
 * TextViews, two ImageViews, a MaterialButton and two LinearLayout containers. inflate builds the
 * tree from the layout, and bind checks all eight children by ID in declaration order,
 * constructing the binding only if every one is present. Otherwise it throws NullPointerException
 * carrying the resource name of the first missing child. All fields are final, so a binding keeps
 * referring to the views it was built from.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.fendebex.pulse.R;

public final class RowHeaderNewSetlistBinding implements ViewBinding {
  /**
   * No public field aliases the root in this binding, so getRoot is the only way to reach it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout addSongToSetlistView;

  @NonNull
  public final LinearLayout createNewSongView;

  @NonNull
  public final MaterialButton deleteSetlistButton;

  @NonNull
  public final TextView nameCharacterAmountLimitTv;

  @NonNull
  public final ImageView setListCameraIconImageView;

  @NonNull
  public final TextView setlistLabelTextView;

  /**
   * Typed as EditText, so callers get the text-editing methods without a cast.
   */
  @NonNull
  public final EditText setlistNameEditText;

  @NonNull
  public final ImageView setlistPhotoImageView;

  private RowHeaderNewSetlistBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout addSongToSetlistView, @NonNull LinearLayout createNewSongView,
      @NonNull MaterialButton deleteSetlistButton, @NonNull TextView nameCharacterAmountLimitTv,
      @NonNull ImageView setListCameraIconImageView, @NonNull TextView setlistLabelTextView,
      @NonNull EditText setlistNameEditText, @NonNull ImageView setlistPhotoImageView) {
    this.rootView = rootView;
    this.addSongToSetlistView = addSongToSetlistView;
    this.createNewSongView = createNewSongView;
    this.deleteSetlistButton = deleteSetlistButton;
    this.nameCharacterAmountLimitTv = nameCharacterAmountLimitTv;
    this.setListCameraIconImageView = setListCameraIconImageView;
    this.setlistLabelTextView = setlistLabelTextView;
    this.setlistNameEditText = setlistNameEditText;
    this.setlistPhotoImageView = setlistPhotoImageView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowHeaderNewSetlistBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent: the root gets no container-specific layout params and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowHeaderNewSetlistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is handled after inflation. Passing true with a null parent throws at
    // addView.
    View root = inflater.inflate(R.layout.row_header_new_setlist, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowHeaderNewSetlistBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    missingId: {
      // The ID is stored in id before each lookup, so when a check fails and breaks out, id names
      // that view. For example, with addSongToSetlistView present but createNewSongView absent,
      // the message names createNewSongView.
      id = R.id.addSongToSetlistView;
      LinearLayout addSongToSetlistView = ViewBindings.findChildViewById(rootView, id);
      if (addSongToSetlistView == null) {
        break missingId;
      }

      id = R.id.createNewSongView;
      LinearLayout createNewSongView = ViewBindings.findChildViewById(rootView, id);
      if (createNewSongView == null) {
        break missingId;
      }

      id = R.id.deleteSetlistButton;
      MaterialButton deleteSetlistButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteSetlistButton == null) {
        break missingId;
      }

      id = R.id.nameCharacterAmountLimitTv;
      TextView nameCharacterAmountLimitTv = ViewBindings.findChildViewById(rootView, id);
      if (nameCharacterAmountLimitTv == null) {
        break missingId;
      }

      id = R.id.setListCameraIconImageView;
      ImageView setListCameraIconImageView = ViewBindings.findChildViewById(rootView, id);
      if (setListCameraIconImageView == null) {
        break missingId;
      }

      id = R.id.setlistLabelTextView;
      TextView setlistLabelTextView = ViewBindings.findChildViewById(rootView, id);
      if (setlistLabelTextView == null) {
        break missingId;
      }

      id = R.id.setlistNameEditText;
      EditText setlistNameEditText = ViewBindings.findChildViewById(rootView, id);
      if (setlistNameEditText == null) {
        break missingId;
      }

      id = R.id.setlistPhotoImageView;
      ImageView setlistPhotoImageView = ViewBindings.findChildViewById(rootView, id);
      if (setlistPhotoImageView == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeeded. The root cast throws ClassCastException if
      // the layout root is not a LinearLayout.
      return new RowHeaderNewSetlistBinding((LinearLayout) rootView, addSongToSetlistView,
          createNewSongView, deleteSetlistButton, nameCharacterAmountLimitTv,
          setListCameraIconImageView, setlistLabelTextView, setlistNameEditText,
          setlistPhotoImageView);
    }
    // Resolves the failing numeric ID to its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
