/*
 * Binds counter_view, a LinearLayout with four TextViews for days, hours, minutes and seconds, to
 * final fields. Callers reach bind either through an inflate overload or by passing in a view they
 * already have. bind resolves the four TextViews in that order and constructs the holder only if
 * all are present. Nothing here formats or updates the numbers; it only locates the views.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;

/**
 * Binds counter_view: the days, hours, minutes and seconds of a countdown.
 */
public final class CounterViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView daysTextView;

  @NonNull
  public final TextView hoursTextView;

  @NonNull
  public final TextView minutesTextView;

  @NonNull
  public final TextView secondsTextView;

  private CounterViewBinding(@NonNull LinearLayout rootView, @NonNull TextView daysTextView,
      @NonNull TextView hoursTextView, @NonNull TextView minutesTextView,
      @NonNull TextView secondsTextView) {
    this.rootView = rootView;
    this.daysTextView = daysTextView;
    this.hoursTextView = hoursTextView;
    this.minutesTextView = minutesTextView;
    this.secondsTextView = secondsTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CounterViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CounterViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed for layout params, but adding to it is left to the check below, which
    // requires a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.counter_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CounterViewBinding bind(@NonNull View rootView) {
    int id;
    // Each step writes id first, so on any break the error path names exactly the view that was
    // not found. If daysTextView and hoursTextView exist but minutesTextView does not,
    // secondsTextView is never looked up and the message names minutesTextView.
    missingId: {
      id = R.id.daysTextView;
      TextView daysTextView = ViewBindings.findChildViewById(rootView, id);
      if (daysTextView == null) {
        break missingId;
      }

      id = R.id.hoursTextView;
      TextView hoursTextView = ViewBindings.findChildViewById(rootView, id);
      if (hoursTextView == null) {
        break missingId;
      }

      id = R.id.minutesTextView;
      TextView minutesTextView = ViewBindings.findChildViewById(rootView, id);
      if (minutesTextView == null) {
        break missingId;
      }

      id = R.id.secondsTextView;
      TextView secondsTextView = ViewBindings.findChildViewById(rootView, id);
      if (secondsTextView == null) {
        break missingId;
      }

      // All four views were found; the cast still throws ClassCastException if the layout's root
      // is not a LinearLayout.
      return new CounterViewBinding((LinearLayout) rootView, daysTextView, hoursTextView, minutesTextView, secondsTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException with the full resource name appended to the fixed prefix.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
