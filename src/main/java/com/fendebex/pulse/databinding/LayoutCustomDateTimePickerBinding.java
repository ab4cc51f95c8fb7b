/*
 * Binds the date and time picker layout: a set button, a DatePicker, a TimePicker and a
 * LinearLayoutCompat container, all under a RelativeLayout root. Both inflate overloads end in
 * bind, which checks four ids in a fixed order. It throws a NullPointerException naming the first
 * absent one, so a returned binding has all four fields non-null. The class holds no state beyond
 * these view references.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;

public final class LayoutCustomDateTimePickerBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatButton btnSet;

  @NonNull
  public final DatePicker datePicker;

  @NonNull
  public final TimePicker timePicker;

  @NonNull
  public final LinearLayoutCompat viewSwitcher;

  private LayoutCustomDateTimePickerBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatButton btnSet, @NonNull DatePicker datePicker,
      @NonNull TimePicker timePicker, @NonNull LinearLayoutCompat viewSwitcher) {
    this.rootView = rootView;
    this.btnSet = btnSet;
    this.datePicker = datePicker;
    this.timePicker = timePicker;
    this.viewSwitcher = viewSwitcher;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutCustomDateTimePickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflation is done against the parent but never attaches; the manual addView afterwards
   * requires a non-null parent when attachToParent is true.
   */
  @NonNull
  public static LayoutCustomDateTimePickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_custom_date_time_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The order is btn_set, date_picker, time_picker, view_switcher. Each found view is assigned to
   * a local of the field's type, so a view with the right id but another class fails with a
   * ClassCastException rather than the missing-view error.
   */
  @NonNull
  public static LayoutCustomDateTimePickerBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing.
    int id;
    missingId: {
      id = R.id.btn_set;
      AppCompatButton btnSet = ViewBindings.findChildViewById(rootView, id);
      if (btnSet == null) {
        break missingId;
      }

      id = R.id.date_picker;
      DatePicker datePicker = ViewBindings.findChildViewById(rootView, id);
      if (datePicker == null) {
        break missingId;
      }

      id = R.id.time_picker;
      TimePicker timePicker = ViewBindings.findChildViewById(rootView, id);
      if (timePicker == null) {
        break missingId;
      }

      id = R.id.view_switcher;
      LinearLayoutCompat viewSwitcher = ViewBindings.findChildViewById(rootView, id);
      if (viewSwitcher == null) {
        break missingId;
      }

      return new LayoutCustomDateTimePickerBinding((RelativeLayout) rootView, btnSet, datePicker,
          timePicker, viewSwitcher);
    }
    // getResourceName turns the int id into its full resource name for the message. For example,
    // when time_picker is the first one missing, the message ends with that id's name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
