/*
 * Binds the fragment_user_style_and_instrument layout and holds its header, recycler view and
 * shadow view. The inflate overloads inflate the layout and pass the root to bind, which requires
 * all three children and throws a NullPointerException naming the first one missing.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.common.views.HeaderView;

public final class FragmentUserStyleAndInstrumentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final HeaderView headerView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final View viewShadow;

  /**
   * Private: instances exist only through bind, after all three views were found.
   */
  private FragmentUserStyleAndInstrumentBinding(@NonNull ConstraintLayout rootView,
      @NonNull HeaderView headerView, @NonNull RecyclerView recyclerView,
      @NonNull View viewShadow) {
    this.rootView = rootView;
    this.headerView = headerView;
    this.recyclerView = recyclerView;
    this.viewShadow = viewShadow;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUserStyleAndInstrumentBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, so the root comes back detached and without
    // container layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUserStyleAndInstrumentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_user_style_and_instrument, parent, false);
    if (attachToParent) {
      // Because attaching happens here, parent must be non-null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentUserStyleAndInstrumentBinding bind(@NonNull View rootView) {
    // On the first missing view, id still holds its resource id for the error message.
    int id;
    // The header is checked first, then the recycler view, then the shadow view; a layout missing
    // several reports only the first of these.
    missingId: {
      id = R.id.headerView;
      HeaderView headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.view_shadow;
      View viewShadow = ViewBindings.findChildViewById(rootView, id);
      if (viewShadow == null) {
        break missingId;
      }

      // A root of any type other than ConstraintLayout throws ClassCastException at this cast.
      return new FragmentUserStyleAndInstrumentBinding((ConstraintLayout) rootView, headerView,
          recyclerView, viewShadow);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // If only view_shadow were missing, id would hold R.id.view_shadow here, giving a message that
    // ends in that resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
