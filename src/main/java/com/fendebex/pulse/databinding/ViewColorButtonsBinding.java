/*
 * Binds R.layout.view_color_buttons, a FrameLayout root holding a RadioGroup and four
 * RadioButtons, to typed public fields. Both inflate overloads build the tree and defer to bind,
 * which resolves the five children by id and stops at the first one that is missing. Once made, a
 * binding never changes. Callers reach the views through its fields and the FrameLayout through
 * getRoot.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;

public final class ViewColorButtonsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RadioButton colorButton1;

  @NonNull
  public final RadioButton colorButton2;

  @NonNull
  public final RadioButton colorButton3;

  @NonNull
  public final RadioButton colorButton4;

  @NonNull
  public final RadioGroup radioGroup;

  private ViewColorButtonsBinding(@NonNull FrameLayout rootView,
      @NonNull RadioButton colorButton1, @NonNull RadioButton colorButton2,
      @NonNull RadioButton colorButton3, @NonNull RadioButton colorButton4,
      @NonNull RadioGroup radioGroup) {
    this.rootView = rootView;
    this.colorButton1 = colorButton1;
    this.colorButton2 = colorButton2;
    this.colorButton3 = colorButton3;
    this.colorButton4 = colorButton4;
    this.radioGroup = radioGroup;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewColorButtonsBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means the inflated root gets no layout params from a container until it is added
    // to one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewColorButtonsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false gives layout params from parent but still returns the
    // layout root itself, which bind needs.
    View root = inflater.inflate(R.layout.view_color_buttons, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewColorButtonsBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order. If colorButton3 is absent, buttons 1 and 2 are found, id becomes
    // R.id.colorButton3 and the null breaks out. Button 4 and the group are never looked up.
    missingId: {
      id = R.id.colorButton1;
      RadioButton colorButton1 = ViewBindings.findChildViewById(rootView, id);
      if (colorButton1 == null) {
        break missingId;
      }

      id = R.id.colorButton2;
      RadioButton colorButton2 = ViewBindings.findChildViewById(rootView, id);
      if (colorButton2 == null) {
        break missingId;
      }

      id = R.id.colorButton3;
      RadioButton colorButton3 = ViewBindings.findChildViewById(rootView, id);
      if (colorButton3 == null) {
        break missingId;
      }

      id = R.id.colorButton4;
      RadioButton colorButton4 = ViewBindings.findChildViewById(rootView, id);
      if (colorButton4 == null) {
        break missingId;
      }

      id = R.id.radioGroup;
      RadioGroup radioGroup = ViewBindings.findChildViewById(rootView, id);
      if (radioGroup == null) {
        break missingId;
      }

      return new ViewColorButtonsBinding((FrameLayout) rootView, colorButton1, colorButton2,
          colorButton3, colorButton4, radioGroup);
    }
    // getResourceName turns the int id into its readable resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
