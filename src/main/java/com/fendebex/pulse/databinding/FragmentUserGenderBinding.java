/*
 * Binds the fragment_user_gender layout and gives typed fields for three parallel options, each
 * made of a RelativeLayout, an AppCompatRadioButton and a TextView, plus the header and the shadow
 * view. Inflation through inflate always finishes in bind, which looks up all eleven children in a
 * fixed sequence and throws a NullPointerException naming the first absent one. A returned binding
 * therefore holds every view, and the root is kept as a ConstraintLayout for getRoot.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.common.views.HeaderView;

public final class FragmentUserGenderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Container for the female option; the male and other options below follow the same three-view
   * pattern of container, radio button and text view.
   */
  @NonNull
  public final RelativeLayout femaleButton;

  /**
   * Typed as AppCompatRadioButton, so callers get the radio-button API even though the id ends in
   * CheckBox.
   */
  @NonNull
  public final AppCompatRadioButton femaleOptionCheckBox;

  @NonNull
  public final TextView femaleOptionTextView;

  @NonNull
  public final HeaderView headerView;

  @NonNull
  public final RelativeLayout maleButton;

  @NonNull
  public final AppCompatRadioButton maleOptionCheckBox;

  @NonNull
  public final TextView maleOptionTextView;

  @NonNull
  public final RelativeLayout otherButton;

  @NonNull
  public final AppCompatRadioButton otherOptionCheckBox;

  @NonNull
  public final TextView otherOptionTextView;

  @NonNull
  public final View viewShadow;

  /**
   * The parameter order matches the field order and the lookup order in bind; adding a view means
   * updating the fields, this signature and the call in bind together.
   */
  private FragmentUserGenderBinding(@NonNull ConstraintLayout rootView,
      @NonNull RelativeLayout femaleButton,
      @NonNull AppCompatRadioButton femaleOptionCheckBox, @NonNull TextView femaleOptionTextView,
      @NonNull HeaderView headerView, @NonNull RelativeLayout maleButton,
      @NonNull AppCompatRadioButton maleOptionCheckBox, @NonNull TextView maleOptionTextView,
      @NonNull RelativeLayout otherButton, @NonNull AppCompatRadioButton otherOptionCheckBox,
      @NonNull TextView otherOptionTextView, @NonNull View viewShadow) {
    this.rootView = rootView;
    this.femaleButton = femaleButton;
    this.femaleOptionCheckBox = femaleOptionCheckBox;
    this.femaleOptionTextView = femaleOptionTextView;
    this.headerView = headerView;
    this.maleButton = maleButton;
    this.maleOptionCheckBox = maleOptionCheckBox;
    this.maleOptionTextView = maleOptionTextView;
    this.otherButton = otherButton;
    this.otherOptionCheckBox = otherOptionCheckBox;
    this.otherOptionTextView = otherOptionTextView;
    this.viewShadow = viewShadow;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUserGenderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUserGenderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only contributes layout parameters here; the root is attached below, and only
    // when asked.
    View root = inflater.inflate(R.layout.fragment_user_gender, parent, false);
    if (attachToParent) {
      // Passing attachToParent true with a null parent fails on this addView call.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentUserGenderBinding bind(@NonNull View rootView) {
    // On the first missing view, id still holds its resource id for the error message.
    int id;
    // Lookups follow the id names alphabetically, so headerView is checked between the female and
    // male options rather than first.
    missingId: {
      id = R.id.femaleButton;
      RelativeLayout femaleButton = ViewBindings.findChildViewById(rootView, id);
      if (femaleButton == null) {
        break missingId;
      }

      id = R.id.femaleOptionCheckBox;
      AppCompatRadioButton femaleOptionCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (femaleOptionCheckBox == null) {
        break missingId;
      }

      id = R.id.femaleOptionTextView;
      TextView femaleOptionTextView = ViewBindings.findChildViewById(rootView, id);
      if (femaleOptionTextView == null) {
        break missingId;
      }

      id = R.id.headerView;
      HeaderView headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      id = R.id.maleButton;
      RelativeLayout maleButton = ViewBindings.findChildViewById(rootView, id);
      if (maleButton == null) {
        break missingId;
      }

      id = R.id.maleOptionCheckBox;
      AppCompatRadioButton maleOptionCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (maleOptionCheckBox == null) {
        break missingId;
      }

      id = R.id.maleOptionTextView;
      TextView maleOptionTextView = ViewBindings.findChildViewById(rootView, id);
      if (maleOptionTextView == null) {
        break missingId;
      }

      id = R.id.otherButton;
      RelativeLayout otherButton = ViewBindings.findChildViewById(rootView, id);
      if (otherButton == null) {
        break missingId;
      }

      id = R.id.otherOptionCheckBox;
      AppCompatRadioButton otherOptionCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (otherOptionCheckBox == null) {
        break missingId;
      }

      id = R.id.otherOptionTextView;
      TextView otherOptionTextView = ViewBindings.findChildViewById(rootView, id);
      if (otherOptionTextView == null) {
        break missingId;
      }

      id = R.id.view_shadow;
      View viewShadow = ViewBindings.findChildViewById(rootView, id);
      if (viewShadow == null) {
        break missingId;
      }

      // All eleven views are non-null at this point; the cast assumes the layout root is a
      // ConstraintLayout and throws ClassCastException otherwise.
      return new FragmentUserGenderBinding((ConstraintLayout) rootView, femaleButton,
          femaleOptionCheckBox, femaleOptionTextView, headerView, maleButton, maleOptionCheckBox,
          maleOptionTextView, otherButton, otherOptionCheckBox, otherOptionTextView, viewShadow);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // For example, if both maleButton and otherButton are absent, the female views and the header
    // pass, the break comes with id at R.id.maleButton, and only that name is reported.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
