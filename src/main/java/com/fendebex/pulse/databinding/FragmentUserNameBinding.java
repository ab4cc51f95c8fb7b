/*
 * Binds the fragment_user_name layout and exposes the ImageButton eraseButton, the header, a
 * TextInputLayout, the name EditText and the shadow view. Both inflate overloads lead to bind,
 * which checks the five children in order and throws a NullPointerException naming the first
 * absent one. Every public field of a returned binding is therefore non-null.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;
import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.common.views.HeaderView;

public final class FragmentUserNameBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton eraseButton;

  @NonNull
  public final HeaderView headerView;

  @NonNull
  public final TextInputLayout inputLayoutName;

  @NonNull
  public final EditText nameEdit;

  @NonNull
  public final View viewShadow;

  /**
   * Only bind reaches this constructor, passing views it has already null-checked.
   */
  private FragmentUserNameBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton eraseButton, @NonNull HeaderView headerView,
      @NonNull TextInputLayout inputLayoutName, @NonNull EditText nameEdit,
      @NonNull View viewShadow) {
    this.rootView = rootView;
    this.eraseButton = eraseButton;
    this.headerView = headerView;
    this.inputLayoutName = inputLayoutName;
    this.nameEdit = nameEdit;
    this.viewShadow = viewShadow;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUserNameBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUserNameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters only; attachment is left to the flag.
    View root = inflater.inflate(R.layout.fragment_user_name, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true fails here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentUserNameBinding bind(@NonNull View rootView) {
    // On the first missing view, id still holds its resource id for the error message.
    int id;
    missingId: {
      id = R.id.eraseButton;
      ImageButton eraseButton = ViewBindings.findChildViewById(rootView, id);
      if (eraseButton == null) {
        break missingId;
      }

      id = R.id.headerView;
      HeaderView headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      // Ids and fields differ in form: input_layout_name binds to inputLayoutName and view_shadow
      // to viewShadow, so searching for a field name will not find its id.
      id = R.id.input_layout_name;
      TextInputLayout inputLayoutName = ViewBindings.findChildViewById(rootView, id);
      if (inputLayoutName == null) {
        break missingId;
      }

      id = R.id.nameEdit;
      EditText nameEdit = ViewBindings.findChildViewById(rootView, id);
      if (nameEdit == null) {
        break missingId;
      }

      id = R.id.view_shadow;
      View viewShadow = ViewBindings.findChildViewById(rootView, id);
      if (viewShadow == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout; any other root type throws ClassCastException at this
      // cast.
      return new FragmentUserNameBinding((ConstraintLayout) rootView, eraseButton, headerView,
          inputLayoutName, nameEdit, viewShadow);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // For example, with nameEdit absent but the three earlier views present, id is R.id.nameEdit
    // at the break and its resource name ends the message.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
