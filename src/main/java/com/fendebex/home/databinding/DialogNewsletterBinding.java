/*
 * Gives typed access to the dialog_newsletter layout: an email EditText and a description TextView
 * under a LinearLayout root. The one-argument inflate leaves the view detached, and the
 * three-argument one can attach it to a parent. Both end in bind, which locates the two children
 * and fails fast if either is missing.
 */
package com.fendebex.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.home.R;

public final class DialogNewsletterBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText editTextNewsletterDialogEmail;

  @NonNull
  public final TextView textViewNewsletterDialogDesc;

  private DialogNewsletterBinding(@NonNull LinearLayout rootView,
      @NonNull EditText editTextNewsletterDialogEmail,
      @NonNull TextView textViewNewsletterDialogDesc) {
    this.rootView = rootView;
    this.editTextNewsletterDialogEmail = editTextNewsletterDialogEmail;
    this.textViewNewsletterDialogDesc = textViewNewsletterDialogDesc;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogNewsletterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogNewsletterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater use the parent for layout
    // parameters while still returning the layout root, which bind casts to LinearLayout.
    View root = inflater.inflate(R.layout.dialog_newsletter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogNewsletterBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // If the email field is missing, the block is left before the description is searched, so id
    // still holds edit_text_newsletter_dialog_email and that name appears in the exception.
    missingId: {
      id = R.id.edit_text_newsletter_dialog_email;
      EditText editTextNewsletterDialogEmail = ViewBindings.findChildViewById(rootView, id);
      if (editTextNewsletterDialogEmail == null) {
        break missingId;
      }

      id = R.id.text_view_newsletter_dialog_desc;
      TextView textViewNewsletterDialogDesc = ViewBindings.findChildViewById(rootView, id);
      if (textViewNewsletterDialogDesc == null) {
        break missingId;
      }

      // The fields are assigned once in the constructor, so a binding never changes which views it
      // refers to.
      return new DialogNewsletterBinding((LinearLayout) rootView, editTextNewsletterDialogEmail,
          textViewNewsletterDialogDesc);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
