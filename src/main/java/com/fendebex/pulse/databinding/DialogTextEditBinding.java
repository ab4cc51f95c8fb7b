/*
 * Binds the text-edit dialog layout to its EditText and a message TextView under a RelativeLayout
 * root: the inflate overloads inflate R.layout.dialog_text_edit and delegate to bind, which checks
 * both IDs and throws, naming the first absent one, before any object is built.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;

public final class DialogTextEditBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final EditText editText;

  @NonNull
  public final TextView messageView;

  private DialogTextEditBinding(@NonNull RelativeLayout rootView, @NonNull EditText editText,
      @NonNull TextView messageView) {
    this.rootView = rootView;
    this.editText = editText;
    this.messageView = messageView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTextEditBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the caller must attach the returned root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTextEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so bind receives the RelativeLayout root rather than the parent; a
    // non-null parent is required when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_text_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTextEditBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block to report its ID.
    int id;
    // editText is checked first, so if both views are missing the message names editText.
    missingId: {
      id = R.id.editText;
      EditText editText = ViewBindings.findChildViewById(rootView, id);
      if (editText == null) {
        break missingId;
      }

      id = R.id.messageView;
      TextView messageView = ViewBindings.findChildViewById(rootView, id);
      if (messageView == null) {
        break missingId;
      }

      // Casting fails with ClassCastException if the root is not a RelativeLayout.
      return new DialogTextEditBinding((RelativeLayout) rootView, editText, messageView);
    }
    // getResourceName converts the int ID into a readable name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
