/*
 * Binds row_text_textedit: a RelativeLayout root with an editable dataView and a labelView text
 * view. inflate builds the tree and hands it to bind, which resolves dataView and then labelView
 * and throws with the resource name of the first one missing.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;

public final class RowTextTexteditBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final EditText dataView;

  @NonNull
  public final TextView labelView;

  private RowTextTexteditBinding(@NonNull RelativeLayout rootView, @NonNull EditText dataView,
      @NonNull TextView labelView) {
    this.rootView = rootView;
    this.dataView = dataView;
    this.labelView = labelView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowTextTexteditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowTextTexteditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only; addView below attaches, which needs a non-null parent
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.row_text_textedit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowTextTexteditBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.dataView;
      // Typed by the assignment; a view with this ID that is not an EditText throws
      // ClassCastException rather than taking the missing-view path.
      EditText dataView = ViewBindings.findChildViewById(rootView, id);
      if (dataView == null) {
        break missingId;
      }

      id = R.id.labelView;
      TextView labelView = ViewBindings.findChildViewById(rootView, id);
      if (labelView == null) {
        break missingId;
      }

      return new RowTextTexteditBinding((RelativeLayout) rootView, dataView, labelView);
    }
    // Resolves the numeric ID to its resource name so the message says which view the layout
    // lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
