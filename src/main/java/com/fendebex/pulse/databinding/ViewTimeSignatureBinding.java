/*
 * Binds the view_time_signature layout, which holds two NumberPickers for numerator and
 * denominator, a center TextView, a header, a done FrameLayout and Button, a middle RelativeLayout
 * and a view kept as a plain View. The inflate overloads share one path: create the tree under the
 * RelativeLayout root, optionally attach it, then call bind. bind fills all eight fields or
 * throws. The private constructor means no other route makes a binding.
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
public final class ViewTimeSignatureBinding implements ViewBinding {
  /**
   * Exposed only through getRoot, whose return type narrows the ViewBinding contract to
   * RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView centerView;

  @NonNull
  public final NumberPicker denominatorPicker;

  @NonNull
  public final FrameLayout doneButton;

  @NonNull
  public final Button doneView;

  @NonNull
  public final TextView headerView;

  @NonNull
  public final View invisibleView;

  @NonNull
  public final RelativeLayout middleView;

  @NonNull
  public final NumberPicker numeratorPicker;

  private ViewTimeSignatureBinding(@NonNull RelativeLayout rootView, @NonNull TextView centerView,
      @NonNull NumberPicker denominatorPicker, @NonNull FrameLayout doneButton,
      @NonNull Button doneView, @NonNull TextView headerView, @NonNull View invisibleView,
      @NonNull RelativeLayout middleView, @NonNull NumberPicker numeratorPicker) {
    this.rootView = rootView;
    this.centerView = centerView;
    this.denominatorPicker = denominatorPicker;
    this.doneButton = doneButton;
    this.doneView = doneView;
    this.headerView = headerView;
    this.invisibleView = invisibleView;
    this.middleView = middleView;
    this.numeratorPicker = numeratorPicker;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewTimeSignatureBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attach, giving a detached root without parent-based
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewTimeSignatureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to addView so that the root returned by the inflater, not parent, reaches
    // bind.
    View root = inflater.inflate(R.layout.view_time_signature, parent, false);
    // parent must be non-null whenever this flag is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewTimeSignatureBinding bind(@NonNull View rootView) {
    int id;
    // Eight lookups run in declared field order from centerView to numeratorPicker; the first null
    // breaks here with id still set to its ID.
    missingId: {
      id = R.id.centerView;
      TextView centerView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (centerView == null) {
        break missingId;
      }

      id = R.id.denominatorPicker;
      NumberPicker denominatorPicker = (NumberPicker) ViewBindings.findChildViewById(rootView, id);
      if (denominatorPicker == null) {
        break missingId;
      }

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
      // Kept uncast, so any view type with this ID is accepted.
      View invisibleView = ViewBindings.findChildViewById(rootView, id);
      if (invisibleView == null) {
        break missingId;
      }

      id = R.id.middleView;
      RelativeLayout middleView = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (middleView == null) {
        break missingId;
      }

      id = R.id.numeratorPicker;
      NumberPicker numeratorPicker = (NumberPicker) ViewBindings.findChildViewById(rootView, id);
      if (numeratorPicker == null) {
        break missingId;
      }

      // Reached only when all eight views are found. The root cast assumes a RelativeLayout and
      // otherwise throws ClassCastException.
      return new ViewTimeSignatureBinding((RelativeLayout) rootView, centerView, denominatorPicker,
          doneButton, doneView, headerView, invisibleView, middleView, numeratorPicker);
    }
    // If denominatorPicker is absent, centerView is found, the second lookup breaks, and the
    // message ends in id/denominatorPicker.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
