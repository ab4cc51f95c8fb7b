/*
 * Binds the subscription-success dialog layout, whose ScrollView root must contain one OK
 * MaterialButton: the inflate overloads inflate R.layout.dialog_subcription_success, and bind
 * checks for that button before building the object.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.fendebex.pulse.R;

public final class DialogSubcriptionSuccessBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton btnOk;

  private DialogSubcriptionSuccessBinding(@NonNull ScrollView rootView,
      @NonNull MaterialButton btnOk) {
    this.rootView = rootView;
    this.btnOk = btnOk;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSubcriptionSuccessBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching; the caller places the returned root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSubcriptionSuccessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so inflate returns the ScrollView itself, which bind casts. Attaching
    // happens afterwards and needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_subcription_success, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSubcriptionSuccessBinding bind(@NonNull View rootView) {
    // With only one required view, no labelled block is needed; a missing button throws directly
    // from inside the if.
    int id = R.id.btnOk;
    MaterialButton btnOk = ViewBindings.findChildViewById(rootView, id);
    if (btnOk == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The cast fails with ClassCastException if the layout's root is not a ScrollView.
    return new DialogSubcriptionSuccessBinding((ScrollView) rootView, btnOk);
  }
}
