/*
 * Binds the stopwatch dialog layout, collecting its background, header, done button, divider and
 * off-text views, plus two included sub-layouts wrapped in their own binding classes. The inflate
 * overloads inflate R.layout.dialog_stopwatch and delegate to bind. bind looks up each child by ID
 * and wraps the included layouts through LayoutTabOptionContextMenuBinding.bind and
 * LayoutStopwatchOptionBinding.bind. It constructs the object only when every lookup succeeds. The
 * root must be a ConstraintLayout because bind casts it.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.fendebex.pulse.R;

public final class DialogStopwatchBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View backgroundView;

  @NonNull
  public final MaterialButton doneButton;

  @NonNull
  public final TextView headerTextView;

  @NonNull
  public final LinearLayout headerView;

  /**
   * Holds a nested binding rather than a raw view, so the included layout's children are reached
   * through this object.
   */
  @NonNull
  public final LayoutTabOptionContextMenuBinding layoutOptions;

  @NonNull
  public final TextView offTextView;

  @NonNull
  public final LayoutStopwatchOptionBinding optionsView;

  @NonNull
  public final View vDevider;

  private DialogStopwatchBinding(@NonNull ConstraintLayout rootView,
      @NonNull View backgroundView, @NonNull MaterialButton doneButton,
      @NonNull TextView headerTextView, @NonNull LinearLayout headerView,
      @NonNull LayoutTabOptionContextMenuBinding layoutOptions, @NonNull TextView offTextView,
      @NonNull LayoutStopwatchOptionBinding optionsView, @NonNull View vDevider) {
    this.rootView = rootView;
    this.backgroundView = backgroundView;
    this.doneButton = doneButton;
    this.headerTextView = headerTextView;
    this.headerView = headerView;
    this.layoutOptions = layoutOptions;
    this.offTextView = offTextView;
    this.optionsView = optionsView;
    this.vDevider = vDevider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogStopwatchBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root's XML layout attributes yield no layout params until some
    // parent adopts the view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogStopwatchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false in both cases, so the returned view is the layout root that
    // bind expects. With true, the parent would be returned and then cast.
    View root = inflater.inflate(R.layout.dialog_stopwatch, parent, false);
    if (attachToParent) {
      // Callers passing attachToParent true must also pass a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogStopwatchBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block to report its ID.
    int id;
    missingId: {
      id = R.id.backgroundView;
      View backgroundView = ViewBindings.findChildViewById(rootView, id);
      if (backgroundView == null) {
        break missingId;
      }

      id = R.id.doneButton;
      MaterialButton doneButton = ViewBindings.findChildViewById(rootView, id);
      if (doneButton == null) {
        break missingId;
      }

      id = R.id.headerTextView;
      TextView headerTextView = ViewBindings.findChildViewById(rootView, id);
      if (headerTextView == null) {
        break missingId;
      }

      id = R.id.headerView;
      LinearLayout headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      // The included layout's root is found by the ID given where it is included, and only then
      // handed to its own binding.
      id = R.id.layoutOptions;
      View layoutOptions = ViewBindings.findChildViewById(rootView, id);
      if (layoutOptions == null) {
        break missingId;
      }
      // Any failure inside this nested bind surfaces before offTextView, optionsView and v_devider
      // are checked, so it is reported ahead of later missing IDs here.
      LayoutTabOptionContextMenuBinding binding_layoutOptions = LayoutTabOptionContextMenuBinding.bind(layoutOptions);

      id = R.id.offTextView;
      TextView offTextView = ViewBindings.findChildViewById(rootView, id);
      if (offTextView == null) {
        break missingId;
      }

      id = R.id.optionsView;
      View optionsView = ViewBindings.findChildViewById(rootView, id);
      if (optionsView == null) {
        break missingId;
      }
      // The second nested binding is built the same way, after the plain offTextView lookup has
      // passed.
      LayoutStopwatchOptionBinding binding_optionsView = LayoutStopwatchOptionBinding.bind(optionsView);

      // A missing divider is reported under its resource name v_devider, not under the field name
      // vDevider.
      id = R.id.v_devider;
      View vDevider = ViewBindings.findChildViewById(rootView, id);
      if (vDevider == null) {
        break missingId;
      }

      return new DialogStopwatchBinding((ConstraintLayout) rootView, backgroundView, doneButton,
          headerTextView, headerView, binding_layoutOptions, offTextView, binding_optionsView,
          vDevider);
    }
    // Reached only through a break, with id holding the ID whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
