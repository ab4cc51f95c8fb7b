/*
 * Binds a header layout made of a ConstraintLayout root and one TextView. With only one lookup,
 * bind tests it directly and throws in place, without the labeled block the multi-view bindings
 * use.
 */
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

public final class RawTextSemibold12HeaderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView tvTitle1;

  private RawTextSemibold12HeaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView tvTitle1) {
    this.rootView = rootView;
    this.tvTitle1 = tvTitle1;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RawTextSemibold12HeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The root is inflated detached with the parent's layout params and added only when
   * attachToParent is true, which then needs a non-null parent.
   */
  @NonNull
  public static RawTextSemibold12HeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.raw_text_semibold_12_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a ConstraintLayout; the cast in the return throws ClassCastException
   * otherwise, after the lookup has passed.
   */
  @NonNull
  public static RawTextSemibold12HeaderBinding bind(@NonNull View rootView) {
    int id = R.id.tvTitle1;
    TextView tvTitle1 = ViewBindings.findChildViewById(rootView, id);
    if (tvTitle1 == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new RawTextSemibold12HeaderBinding((ConstraintLayout) rootView, tvTitle1);
  }
}
