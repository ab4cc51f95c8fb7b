/*
 * Binds the row_option_check layout, a RelativeLayout row with a radio button, a label and a
 * separator view. inflate creates the row and passes it to bind. bind treats the root itself as
 * listItem and then resolves the three children in order, so listItem and getRoot return the same
 * view.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.radiobutton.MaterialRadioButton;
import com.fendebex.pulse.R;

public final class RowOptionCheckBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout listItem;

  @NonNull
  public final MaterialRadioButton optionRadioButton;

  @NonNull
  public final TextView optionTextView;

  @NonNull
  public final View vSep5;

  private RowOptionCheckBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout listItem,
      @NonNull MaterialRadioButton optionRadioButton, @NonNull TextView optionTextView,
      @NonNull View vSep5) {
    this.rootView = rootView;
    this.listItem = listItem;
    this.optionRadioButton = optionRadioButton;
    this.optionTextView = optionTextView;
    this.vSep5 = vSep5;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowOptionCheckBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowOptionCheckBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached and then calling addView keeps bind working on the row root rather than
    // on parent. A true attachToParent requires a non-null parent.
    View root = inflater.inflate(R.layout.row_option_check, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowOptionCheckBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // the root layout itself is the list item
      RelativeLayout listItem = (RelativeLayout) rootView;

      // The lookups run in the order radio button, text, separator, and id is updated before each
      // one. The message built after the block therefore names the first view missing; for
      // instance, vSep5 when only it is absent.
      id = R.id.optionRadioButton;
      MaterialRadioButton optionRadioButton = ViewBindings.findChildViewById(rootView, id);
      if (optionRadioButton == null) {
        break missingId;
      }

      id = R.id.optionTextView;
      TextView optionTextView = ViewBindings.findChildViewById(rootView, id);
      if (optionTextView == null) {
        break missingId;
      }

      id = R.id.vSep5;
      View vSep5 = ViewBindings.findChildViewById(rootView, id);
      if (vSep5 == null) {
        break missingId;
      }

      // The cast of rootView to RelativeLayout already ran above, so a root of another type throws
      // ClassCastException before any lookup.
      return new RowOptionCheckBinding((RelativeLayout) rootView, listItem, optionRadioButton,
          optionTextView, vSep5);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
