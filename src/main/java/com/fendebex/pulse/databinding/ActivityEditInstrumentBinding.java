/*
 * Gives the edit-instrument screen typed access to its views. inflate builds the view tree from
 * the layout resource and passes the root to bind. bind finds each required child by id, wraps the
 * two included sub-layouts in their own binding objects and hands everything to the private
 * constructor. The result holds the root ConstraintLayout plus one final field per child, so
 * callers need no lookups of their own. An instance exists only when every listed id was found
 * with a matching type; otherwise bind throws before anything is built.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fendebex.pulse.R;

/**
 * Instances cannot change after construction: every field is final and set once, and the
 * constructor is private, so bind is the only way to make one.
 */
public final class ActivityEditInstrumentBinding implements ViewBinding {
  /**
   * Same object as clEditInstrument; it stays private and is exposed through getRoot to satisfy
   * ViewBinding.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnDeleteInstrument;

  /**
   * Holds the binding of an included layout rather than a plain view, so the included layout's own
   * children are reached through this object.
   */
  @NonNull
  public final LayoutPlusDoneButtonBinding btnInstrumentUnlock;

  @NonNull
  public final ConstraintLayout clEditInstrument;

  @NonNull
  public final TextInputEditText etAddingInstrumentBrandName;

  @NonNull
  public final TextInputEditText etAddingInstrumentModelName;

  @NonNull
  public final TextInputEditText etAddingInstrumentNickName;

  @NonNull
  public final ImageView ivAddInstrumentImage;

  @NonNull
  public final ImageView ivSelectPhoto;

  @NonNull
  public final LinearLayoutCompat llInstrumentUnlockPlus;

  @NonNull
  public final ProgressBar progress;

  /**
   * Also a nested binding for an included layout, built the same way as btnInstrumentUnlock.
   */
  @NonNull
  public final LayoutHeaderToolbarWithTitleForActivityBinding toolbarAddInstrument;

  @NonNull
  public final EditText tvAddInstrumentName;

  /**
   * These three fields use TextInputLayout, the Material container type that shows hints and
   * errors, not the TextInputEditText type of the etAdding fields above.
   */
  @NonNull
  public final TextInputLayout tvAddingInstrumentBrandName;

  @NonNull
  public final TextInputLayout tvAddingInstrumentModelName;

  @NonNull
  public final TextInputLayout tvAddingInstrumentNickName;

  @NonNull
  public final TextView tvInstrumentsPlusDescription;

  @NonNull
  public final View vGradient;

  private ActivityEditInstrumentBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnDeleteInstrument,
      @NonNull LayoutPlusDoneButtonBinding btnInstrumentUnlock,
      @NonNull ConstraintLayout clEditInstrument,
      @NonNull TextInputEditText etAddingInstrumentBrandName,
      @NonNull TextInputEditText etAddingInstrumentModelName,
      @NonNull TextInputEditText etAddingInstrumentNickName,
      @NonNull ImageView ivAddInstrumentImage, @NonNull ImageView ivSelectPhoto,
      @NonNull LinearLayoutCompat llInstrumentUnlockPlus, @NonNull ProgressBar progress,
      @NonNull LayoutHeaderToolbarWithTitleForActivityBinding toolbarAddInstrument,
      @NonNull EditText tvAddInstrumentName,
      @NonNull TextInputLayout tvAddingInstrumentBrandName,
      @NonNull TextInputLayout tvAddingInstrumentModelName,
      @NonNull TextInputLayout tvAddingInstrumentNickName,
      @NonNull TextView tvInstrumentsPlusDescription, @NonNull View vGradient) {
    // Only stores references and does no checks, because bind has already proved every argument
    // non-null before calling.
    this.rootView = rootView;
    this.btnDeleteInstrument = btnDeleteInstrument;
    this.btnInstrumentUnlock = btnInstrumentUnlock;
    this.clEditInstrument = clEditInstrument;
    this.etAddingInstrumentBrandName = etAddingInstrumentBrandName;
    this.etAddingInstrumentModelName = etAddingInstrumentModelName;
    this.etAddingInstrumentNickName = etAddingInstrumentNickName;
    this.ivAddInstrumentImage = ivAddInstrumentImage;
    this.ivSelectPhoto = ivSelectPhoto;
    this.llInstrumentUnlockPlus = llInstrumentUnlockPlus;
    this.progress = progress;
    this.toolbarAddInstrument = toolbarAddInstrument;
    this.tvAddInstrumentName = tvAddInstrumentName;
    this.tvAddingInstrumentBrandName = tvAddingInstrumentBrandName;
    this.tvAddingInstrumentModelName = tvAddingInstrumentModelName;
    this.tvAddingInstrumentNickName = tvAddingInstrumentNickName;
    this.tvInstrumentsPlusDescription = tvInstrumentsPlusDescription;
    this.vGradient = vGradient;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the inflated root, which is the view a host displays or attaches; it is the same
    // ConstraintLayout as clEditInstrument.
    return rootView;
  }

  @NonNull
  public static ActivityEditInstrumentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the root gets no layout params derived from a
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEditInstrumentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false even when attaching, so parent here only supplies layout params; attaching
    // happens in the next step, and bind then runs on the same tree in both cases.
    View root = inflater.inflate(R.layout.activity_edit_instrument, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null, because addView is called on it
      // directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEditInstrumentBinding bind(@NonNull View rootView) {
    // Each required child view is looked up in turn; a missing one breaks out to the error below.
    int id;
    // id is assigned before every lookup, so when a break jumps past the return to the throw, id
    // still holds the id that failed.
    missingId: {
      id = R.id.btn_delete_instrument;
      // findChildViewById searches the root's descendants, not the root itself. Its generic result
      // is cast to the declared type, so a view with this id but of another class throws
      // ClassCastException instead of the missing-view error.
      Button btnDeleteInstrument = ViewBindings.findChildViewById(rootView, id);
      if (btnDeleteInstrument == null) {
        break missingId;
      }

      id = R.id.btn_instrument_unlock;
      View btnInstrumentUnlock = ViewBindings.findChildViewById(rootView, id);
      if (btnInstrumentUnlock == null) {
        break missingId;
      }
      // The included layout is found as a plain View and then bound by its own binding class. That
      // call can throw its own missing-view error if that layout's children are absent.
      LayoutPlusDoneButtonBinding binding_btnInstrumentUnlock = LayoutPlusDoneButtonBinding.bind(btnInstrumentUnlock);

      // The root itself fills this field, so it needs no lookup and no change to id. A root that
      // is not a ConstraintLayout throws ClassCastException here, but only after the two lookups
      // above succeed.
      ConstraintLayout clEditInstrument = (ConstraintLayout) rootView;

      id = R.id.et_adding_instrument_brand_name;
      TextInputEditText etAddingInstrumentBrandName = ViewBindings.findChildViewById(rootView, id);
      if (etAddingInstrumentBrandName == null) {
        break missingId;
      }

      id = R.id.et_adding_instrument_model_name;
      TextInputEditText etAddingInstrumentModelName = ViewBindings.findChildViewById(rootView, id);
      if (etAddingInstrumentModelName == null) {
        break missingId;
      }

      id = R.id.et_adding_instrument_nick_name;
      TextInputEditText etAddingInstrumentNickName = ViewBindings.findChildViewById(rootView, id);
      if (etAddingInstrumentNickName == null) {
        break missingId;
      }

      id = R.id.iv_add_instrument_image;
      ImageView ivAddInstrumentImage = ViewBindings.findChildViewById(rootView, id);
      if (ivAddInstrumentImage == null) {
        break missingId;
      }

      id = R.id.iv_select_photo;
      ImageView ivSelectPhoto = ViewBindings.findChildViewById(rootView, id);
      if (ivSelectPhoto == null) {
        break missingId;
      }

      id = R.id.ll_instrument_unlock_plus;
      LinearLayoutCompat llInstrumentUnlockPlus = ViewBindings.findChildViewById(rootView, id);
      if (llInstrumentUnlockPlus == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.toolbar_add_instrument;
      View toolbarAddInstrument = ViewBindings.findChildViewById(rootView, id);
      if (toolbarAddInstrument == null) {
        break missingId;
      }
      // Same handling of an included layout as for btnInstrumentUnlock: find the plain view, then
      // bind it.
      LayoutHeaderToolbarWithTitleForActivityBinding binding_toolbarAddInstrument = LayoutHeaderToolbarWithTitleForActivityBinding.bind(toolbarAddInstrument);

      id = R.id.tv_add_instrument_name;
      EditText tvAddInstrumentName = ViewBindings.findChildViewById(rootView, id);
      if (tvAddInstrumentName == null) {
        break missingId;
      }

      id = R.id.tv_adding_instrument_brand_name;
      TextInputLayout tvAddingInstrumentBrandName = ViewBindings.findChildViewById(rootView, id);
      if (tvAddingInstrumentBrandName == null) {
        break missingId;
      }

      id = R.id.tv_adding_instrument_model_name;
      TextInputLayout tvAddingInstrumentModelName = ViewBindings.findChildViewById(rootView, id);
      if (tvAddingInstrumentModelName == null) {
        break missingId;
      }

      id = R.id.tv_adding_instrument_nick_name;
      TextInputLayout tvAddingInstrumentNickName = ViewBindings.findChildViewById(rootView, id);
      if (tvAddingInstrumentNickName == null) {
        break missingId;
      }

      id = R.id.tv_instruments_plus_description;
      TextView tvInstrumentsPlusDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvInstrumentsPlusDescription == null) {
        break missingId;
      }

      id = R.id.v_gradient;
      View vGradient = ViewBindings.findChildViewById(rootView, id);
      if (vGradient == null) {
        break missingId;
      }

      // Reached only when every lookup has succeeded. The root goes in twice: as the private
      // rootView and as the public clEditInstrument.
      return new ActivityEditInstrumentBinding((ConstraintLayout) rootView, btnDeleteInstrument,
          binding_btnInstrumentUnlock, clEditInstrument, etAddingInstrumentBrandName,
          etAddingInstrumentModelName, etAddingInstrumentNickName, ivAddInstrumentImage,
          ivSelectPhoto, llInstrumentUnlockPlus, progress, binding_toolbarAddInstrument,
          tvAddInstrumentName, tvAddingInstrumentBrandName, tvAddingInstrumentModelName,
          tvAddingInstrumentNickName, tvInstrumentsPlusDescription, vGradient);
    }
    // For example, if R.id.iv_select_photo is absent, id still holds that value, and
    // getResourceName returns a name of the form package:id/iv_select_photo. The message therefore
    // names the view in words rather than as a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown instead of returning null because every field is declared @NonNull; a layout without
    // a required view fails here, not later in a caller.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
