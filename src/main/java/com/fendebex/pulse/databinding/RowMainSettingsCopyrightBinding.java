package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;

public final class RowMainSettingsCopyrightBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView tvCopyRight;

  private RowMainSettingsCopyrightBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView tvCopyRight) {
    this.rootView = rootView;
    this.tvCopyRight = tvCopyRight;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowMainSettingsCopyrightBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowMainSettingsCopyrightBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach; addView below does when asked, and a null parent with
    // attachToParent true throws there.
    View root = inflater.inflate(R.layout.row_main_settings_copyright, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowMainSettingsCopyrightBinding bind(@NonNull View rootView) {
    int id;
    // With a single lookup, a break always leaves id equal to R.id.tvCopyRight.
    missingId: {
      id = R.id.tvCopyRight;
      TextView tvCopyRight = ViewBindings.findChildViewById(rootView, id);
      if (tvCopyRight == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a ConstraintLayout.
      return new RowMainSettingsCopyrightBinding((ConstraintLayout) rootView, tvCopyRight);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
