/*
 * Binds the fragment_user_edit layout and holds its header, progress bar, recycler view and shadow
 * view. The inflate overloads create the tree and pass the root to bind, which checks the four
 * children in a fixed order and throws a NullPointerException naming the first absent one.
 * Otherwise the root and all four views are kept in final fields.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.common.views.HeaderView;

public final class FragmentUserEditBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final HeaderView headerView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final View viewShadow;

  /**
   * Private, so every instance comes from bind with views already confirmed non-null.
   */
  private FragmentUserEditBinding(@NonNull ConstraintLayout rootView,
      @NonNull HeaderView headerView, @NonNull ProgressBar progressBar,
      @NonNull RecyclerView recyclerView, @NonNull View viewShadow) {
    this.rootView = rootView;
    this.headerView = headerView;
    this.progressBar = progressBar;
    this.recyclerView = recyclerView;
    this.viewShadow = viewShadow;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUserEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUserEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated detached; the parent, if any, only supplies layout parameters.
    View root = inflater.inflate(R.layout.fragment_user_edit, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentUserEditBinding bind(@NonNull View rootView) {
    // On the first missing view, id still holds its resource id for the error message.
    int id;
    // Lookups run header, progress bar, recycler view, shadow; when several views are missing,
    // only the earliest in this order is reported.
    missingId: {
      id = R.id.headerView;
      HeaderView headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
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

      return new FragmentUserEditBinding((ConstraintLayout) rootView, headerView, progressBar,
          recyclerView, viewShadow);
    }
    // For example, with both the progress bar and the recycler view absent, the break comes at
    // R.id.progressBar, so that name alone appears in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
