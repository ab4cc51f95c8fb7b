/*
 * Gives typed access to the picker dialog: four NumberPicker widgets from
 * com.shawnlin.numberpicker, a container for them, a close icon, a title, a divider and a done
 * button. bind resolves the nine views by id in a fixed order and builds the binding only when all
 * are found; the inflate methods only produce a root and delegate to bind. The binding holds
 * references only and sets no values, ranges or listeners on the pickers.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.shawnlin.numberpicker.NumberPicker;
import com.fendebex.pulse.R;

/**
 * A view binding for layout resource R.layout.dialog_picker.
 */
public final class DialogPickerBinding implements ViewBinding {
  /**
   * The root view that this binding is associated with.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The following views have IDs defined in the layout file.
   */
  @NonNull
  public final NumberPicker ampmPicker;

  @NonNull
  public final NumberPicker datePicker;

  @NonNull
  public final MaterialButton doneButton;

  @NonNull
  public final NumberPicker hourPicker;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final LinearLayout llPickers;

  @NonNull
  public final NumberPicker minutePicker;

  @NonNull
  public final TextView titleTextView;

  @NonNull
  public final View vDevider;

  /**
   * Only bind constructs this, so each picker field refers to a view already found under the root.
   */
  private DialogPickerBinding(@NonNull ConstraintLayout rootView, @NonNull NumberPicker ampmPicker,
      @NonNull NumberPicker datePicker, @NonNull MaterialButton doneButton,
      @NonNull NumberPicker hourPicker, @NonNull ImageView ivClose,
      @NonNull LinearLayout llPickers, @NonNull NumberPicker minutePicker,
      @NonNull TextView titleTextView, @NonNull View vDevider) {
    this.rootView = rootView;
    this.ampmPicker = ampmPicker;
    this.datePicker = datePicker;
    this.doneButton = doneButton;
    this.hourPicker = hourPicker;
    this.ivClose = ivClose;
    this.llPickers = llPickers;
    this.minutePicker = minutePicker;
    this.titleTextView = titleTextView;
    this.vDevider = vDevider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPickerBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the caller must add getRoot() to a
    // container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to addView below; a true attachToParent with a null parent fails there.
    View root = inflater.inflate(R.layout.dialog_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPickerBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.ampmPicker;
      // Each lookup returns the view cast to the declared type. A view under this id that is not a
      // shawnlin NumberPicker throws ClassCastException rather than breaking out.
      NumberPicker ampmPicker = ViewBindings.findChildViewById(rootView, id);
      if (ampmPicker == null) {
        break missingId;
      }

      id = R.id.datePicker;
      NumberPicker datePicker = ViewBindings.findChildViewById(rootView, id);
      if (datePicker == null) {
        break missingId;
      }

      id = R.id.doneButton;
      MaterialButton doneButton = ViewBindings.findChildViewById(rootView, id);
      if (doneButton == null) {
        break missingId;
      }

      id = R.id.hourPicker;
      NumberPicker hourPicker = ViewBindings.findChildViewById(rootView, id);
      if (hourPicker == null) {
        break missingId;
      }

      id = R.id.ivClose;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      // The resource id uses an underscore while the field uses camel case; the lookup depends on
      // the id, not on the field name.
      id = R.id.ll_pickers;
      LinearLayout llPickers = ViewBindings.findChildViewById(rootView, id);
      if (llPickers == null) {
        break missingId;
      }

      id = R.id.minutePicker;
      NumberPicker minutePicker = ViewBindings.findChildViewById(rootView, id);
      if (minutePicker == null) {
        break missingId;
      }

      id = R.id.titleTextView;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      id = R.id.v_devider;
      View vDevider = ViewBindings.findChildViewById(rootView, id);
      if (vDevider == null) {
        break missingId;
      }

      // Reached only when all nine lookups succeeded; the root must be a ConstraintLayout for the
      // cast to pass.
      return new DialogPickerBinding((ConstraintLayout) rootView, ampmPicker, datePicker,
          doneButton, hourPicker, ivClose, llPickers, minutePicker, titleTextView, vDevider);
    }
    // Only a break arrives here. If, say, hourPicker and ivClose were both missing, id would hold
    // R.id.hourPicker and the exception would name only it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
