/*
 * Binds dialog_newsletter, a LinearLayout root holding an EditText and a TextView. Callers get the
 * binding either from inflate, which creates the views and delegates to bind, or from bind on an
 * existing tree. The returned object's getRoot yields that LinearLayout.
 */
package com.fendebex.discover.databinding;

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

import com.fendebex.discover.R;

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
    // The parent only supplies layout params here; the separate addView attaches the root, so
    // passing attachToParent true with a null parent throws a NullPointerException.
    View root = inflater.inflate(R.layout.dialog_newsletter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogNewsletterBinding bind(@NonNull View rootView) {
    int id;
    // The email field is looked up before the description text; whichever is absent first leaves
    // its id behind, and the later lookup is skipped.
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

      // The cast requires the root to be a LinearLayout, otherwise ClassCastException is thrown.
      return new DialogNewsletterBinding((LinearLayout) rootView, editTextNewsletterDialogEmail,
          textViewNewsletterDialogDesc);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
