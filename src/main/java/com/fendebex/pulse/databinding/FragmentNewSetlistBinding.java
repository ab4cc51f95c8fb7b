/*
 * Holds typed references to the new-setlist layout's header, loading frame, recycler list and
 * shadow view. Callers get one through inflate or bind. bind looks up each required child by id
 * and fails if any is absent.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.common.views.HeaderView;

public final class FragmentNewSetlistBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final HeaderView headerView;

  @NonNull
  public final FrameLayout loadingView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final View viewShadow;

  private FragmentNewSetlistBinding(@NonNull RelativeLayout rootView,
      @NonNull HeaderView headerView, @NonNull FrameLayout loadingView,
      @NonNull RecyclerView recyclerView, @NonNull View viewShadow) {
    this.rootView = rootView;
    this.headerView = headerView;
    this.loadingView = loadingView;
    this.recyclerView = recyclerView;
    this.viewShadow = viewShadow;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNewSetlistBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNewSetlistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false returns the layout's own root rather than the parent, and bind
    // needs that root.
    View root = inflater.inflate(R.layout.fragment_new_setlist, parent, false);
    // When attachToParent is true, parent must be non-null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNewSetlistBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so on break it names the first missing view. That id is then
    // turned into its resource name for the exception message.
    missingId: {
      id = R.id.headerView;
      HeaderView headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      id = R.id.loadingView;
      FrameLayout loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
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

      // Assumes the root view is a RelativeLayout; any other root type fails the cast.
      return new FragmentNewSetlistBinding((RelativeLayout) rootView, headerView, loadingView,
          recyclerView, viewShadow);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
