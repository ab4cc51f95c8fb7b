/*
 * View binding for flipper_one_textview, exposing its single required TextView under a
 * RelativeLayout root. Both inflate overloads inflate the layout unattached, add it to the parent
 * on request, and defer to bind, which throws if the text view is absent.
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

import com.fendebex.pulse.R;

public final class FlipperOneTextviewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView flipperAlertText;

  private FlipperOneTextviewBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView flipperAlertText) {
    this.rootView = rootView;
    this.flipperAlertText = flipperAlertText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FlipperOneTextviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FlipperOneTextviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is done by hand below, so attachToParent true needs a non-null parent or addView
    // throws.
    View root = inflater.inflate(R.layout.flipper_one_textview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FlipperOneTextviewBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which is reported in the exception below.
    int id;
    // With only one lookup, a failure here always reports R.id.flipper_alert_text.
    missingId: {
      id = R.id.flipper_alert_text;
      // Assigning to TextView casts the result, so a view of another type with this id throws
      // ClassCastException.
      TextView flipperAlertText = ViewBindings.findChildViewById(rootView, id);
      if (flipperAlertText == null) {
        break missingId;
      }

      // The root must be a RelativeLayout for this cast to succeed.
      return new FlipperOneTextviewBinding((RelativeLayout) rootView, flipperAlertText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
