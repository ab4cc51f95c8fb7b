/*
 * Binds the view_subdivision layout: a RelativeLayout root holding a NumberPicker for
 * subdivisions, a header, a done FrameLayout with its Button, a middle RelativeLayout and a view
 * kept as a plain View. inflate creates the tree, and bind collects the six required children,
 * throwing on the first absent one. Any binding returned therefore holds real views for every
 * field.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.shawnlin.numberpicker.NumberPicker;
import com.fendebex.pulse.R;

/**
 * Binding class for resolving the XML-interactions in the UI
 */
public final class ViewSubdivisionBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout doneButton;

  @NonNull
  public final Button doneView;

  @NonNull
  public final TextView headerView;

  /**
   * Typed as plain View, so bind stores whatever view carries this ID without a cast.
   */
  @NonNull
  public final View invisibleView;

  @NonNull
  public final RelativeLayout middleView;

  @NonNull
  public final NumberPicker subdivisionPicker;

  private ViewSubdivisionBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout doneButton, @NonNull Button doneView, @NonNull TextView headerView,
      @NonNull View invisibleView, @NonNull RelativeLayout middleView,
      @NonNull NumberPicker subdivisionPicker) {
    this.rootView = rootView;
    this.doneButton = doneButton;
    this.doneView = doneView;
    this.headerView = headerView;
    this.invisibleView = invisibleView;
    this.middleView = middleView;
    this.subdivisionPicker = subdivisionPicker;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewSubdivisionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewSubdivisionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false yields layout params made for parent, while keeping the inflated
    // view, not parent, as the result handed to bind.
    View root = inflater.inflate(R.layout.view_subdivision, parent, false);
    // A true flag with a null parent throws NullPointerException from addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewSubdivisionBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup jumps past the return to the error path, with id naming that view.
    missingId: {
      id = R.id.doneButton;
      FrameLayout doneButton = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (doneButton == null) {
        break missingId;
      }

      id = R.id.doneView;
      Button doneView = (Button) ViewBindings.findChildViewById(rootView, id);
      if (doneView == null) {
        break missingId;
      }

      id = R.id.headerView;
      TextView headerView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      id = R.id.invisibleView;
      // No cast here, so unlike the other lookups only absence, not the view's type, can fail.
      View invisibleView = ViewBindings.findChildViewById(rootView, id);
      if (invisibleView == null) {
        break missingId;
      }

      id = R.id.middleView;
      RelativeLayout middleView = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (middleView == null) {
        break missingId;
      }

      id = R.id.subdivisionPicker;
      // The NumberPicker here is the library class imported above; the layout must use that type
      // under this ID or the cast throws.
      NumberPicker subdivisionPicker = (NumberPicker) ViewBindings.findChildViewById(rootView, id);
      if (subdivisionPicker == null) {
        break missingId;
      }

      return new ViewSubdivisionBinding((RelativeLayout) rootView, doneButton, doneView, headerView,
          invisibleView, middleView, subdivisionPicker);
    }
    // Turns the numeric ID into its resource name, so a layout lacking subdivisionPicker gives a
    // message ending in id/subdivisionPicker.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
