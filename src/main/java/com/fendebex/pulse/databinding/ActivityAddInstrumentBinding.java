/*
 * Holds typed references to the views of the add-instrument activity layout, so callers can use
 * them without repeated id lookups. A caller gets an instance from inflate, which inflates the
 * layout, optionally attaches it to a parent and then calls bind, or calls bind directly on a root
 * that is already inflated. bind resolves each view by id in a fixed order and wraps the two
 * included layouts in their own binding classes. If an id cannot be found, it throws a
 * NullPointerException that names the first missing id. The root must be a ConstraintLayout, and
 * it is exposed both through getRoot and as clAddInstrument.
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

public final class ActivityAddInstrumentBinding implements ViewBinding {
  /**
   * The inflated layout's root, returned by getRoot; it is the same object that bind also stores
   * in clAddInstrument.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnDeleteInstrument;

  /**
   * A nested binding rather than a raw view, built by LayoutPlusDoneButtonBinding.bind from the
   * child found under btn_instrument_unlock.
   */
  @NonNull
  public final LayoutPlusDoneButtonBinding btnInstrumentUnlock;

  @NonNull
  public final Button btnSaveInstrument;

  /**
   * Not looked up by id: bind casts the root view itself into this field, so it aliases rootView.
   */
  @NonNull
  public final ConstraintLayout clAddInstrument;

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
   * A nested binding for an included layout, created from the child view with id
   * toolbar_add_instrument.
   */
  @NonNull
  public final LayoutHeaderToolbarWithTitleForActivityBinding toolbarAddInstrument;

  /**
   * Typed as a plain EditText, unlike the three TextInputEditText fields above.
   */
  @NonNull
  public final EditText tvAddInstrumentName;

  /**
   * Resolved by its own id, separately from the et-prefixed field with the same stem; bind derives
   * neither one from the other.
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
  public final View vBottomNavBar;

  @NonNull
  public final View vGradient;

  /**
   * Private, so instances come only from bind, which passes a constructor call only after every
   * lookup has returned a view.
   */
  private ActivityAddInstrumentBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnDeleteInstrument, @NonNull LayoutPlusDoneButtonBinding btnInstrumentUnlock,
      @NonNull Button btnSaveInstrument, @NonNull ConstraintLayout clAddInstrument,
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
      @NonNull TextView tvInstrumentsPlusDescription, @NonNull View vBottomNavBar,
      @NonNull View vGradient) {
    this.rootView = rootView;
    this.btnDeleteInstrument = btnDeleteInstrument;
    this.btnInstrumentUnlock = btnInstrumentUnlock;
    this.btnSaveInstrument = btnSaveInstrument;
    this.clAddInstrument = clAddInstrument;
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
    this.vBottomNavBar = vBottomNavBar;
    this.vGradient = vGradient;
  }

  /**
   * Satisfies ViewBinding, narrowing the return type from View to ConstraintLayout because bind
   * casts the root to that type.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's XML layout params are not resolved against any
   * container.
   */
  @NonNull
  public static ActivityAddInstrumentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only while attachToParent is false; with true and a null parent,
   * parent.addView throws a NullPointerException.
   */
  @NonNull
  public static ActivityAddInstrumentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes attachToRoot as false and attaches by hand below, so root is the layout's own root
    // rather than the parent, while a non-null parent still gives the root layout params generated
    // for it.
    View root = inflater.inflate(R.layout.activity_add_instrument, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view tree that contains the expected ids, including one inflated elsewhere; a
   * root that is not a ConstraintLayout throws ClassCastException at the casts below.
   */
  @NonNull
  public static ActivityAddInstrumentBinding bind(@NonNull View rootView) {
    // Each lookup breaks out on the first missing view so its id can be reported.
    int id;
    missingId: {
      id = R.id.btn_delete_instrument;
      // ViewBindings.findChildViewById searches the children of rootView, not rootView itself, and
      // returns null when no view carries the id.
      Button btnDeleteInstrument = ViewBindings.findChildViewById(rootView, id);
      if (btnDeleteInstrument == null) {
        break missingId;
      }

      id = R.id.btn_instrument_unlock;
      View btnInstrumentUnlock = ViewBindings.findChildViewById(rootView, id);
      if (btnInstrumentUnlock == null) {
        break missingId;
      }
      // The included layout is bound as soon as its root is found; if one of its inner views is
      // missing, its own bind throws before any later id here is checked.
      LayoutPlusDoneButtonBinding binding_btnInstrumentUnlock = LayoutPlusDoneButtonBinding.bind(btnInstrumentUnlock);

      id = R.id.btn_save_instrument;
      Button btnSaveInstrument = ViewBindings.findChildViewById(rootView, id);
      if (btnSaveInstrument == null) {
        break missingId;
      }

      // Taken from the root by a cast instead of a lookup, because clAddInstrument is the root
      // element itself.
      ConstraintLayout clAddInstrument = (ConstraintLayout) rootView;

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
      // Follows the same nested pattern as the unlock button, so a missing view inside the header
      // layout fails from that class's bind.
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

      id = R.id.vBottomNavBar;
      View vBottomNavBar = ViewBindings.findChildViewById(rootView, id);
      if (vBottomNavBar == null) {
        break missingId;
      }

      id = R.id.v_gradient;
      View vGradient = ViewBindings.findChildViewById(rootView, id);
      if (vGradient == null) {
        break missingId;
      }

      // Reached only after every lookup has succeeded, so none of these arguments is null.
      return new ActivityAddInstrumentBinding((ConstraintLayout) rootView, btnDeleteInstrument,
          binding_btnInstrumentUnlock, btnSaveInstrument, clAddInstrument,
          etAddingInstrumentBrandName, etAddingInstrumentModelName, etAddingInstrumentNickName,
          ivAddInstrumentImage, ivSelectPhoto, llInstrumentUnlockPlus, progress,
          binding_toolbarAddInstrument, tvAddInstrumentName, tvAddingInstrumentBrandName,
          tvAddingInstrumentModelName, tvAddingInstrumentNickName, tvInstrumentsPlusDescription,
          vBottomNavBar, vGradient);
    }
    // Reached only through a break, and id still holds the last value assigned, which is the one
    // that returned null. For example, if iv_select_photo is absent, id equals
    // R.id.iv_select_photo and the message names it as package:id/iv_select_photo.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here means a caller never gets a partly bound object.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
