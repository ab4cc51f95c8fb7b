/*
 * Binds the fragment_user_country layout and exposes its header, recycler view and shadow view as
 * fields. Inflating through either inflate overload ends in bind, which finds each child under the
 * given root and stops with a NullPointerException at the first one missing. Successful binding
 * therefore never leaves a field null.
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

public final class FragmentUserCountryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final HeaderView headerView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final View viewShadow;

  /**
   * Only bind calls this, and only after all three lookups returned non-null views.
   */
  private FragmentUserCountryBinding(@NonNull ConstraintLayout rootView,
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
  public static FragmentUserCountryBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is inflated without layout parameters from a container and stays
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUserCountryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_user_country, parent, false);
    if (attachToParent) {
      // Attachment happens only after inflation, so a null parent is acceptable only while
      // attachToParent is false.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentUserCountryBinding bind(@NonNull View rootView) {
    // On the first missing view, id still holds its resource id for the error message.
    int id;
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

      // The cast requires the layout's root to be a ConstraintLayout; any other root type throws
      // ClassCastException here.
      return new FragmentUserCountryBinding((ConstraintLayout) rootView, headerView, recyclerView,
          viewShadow);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // If the recycler view were missing, id would be R.id.recyclerView when the break is taken, so
    // its resource name ends the message.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
