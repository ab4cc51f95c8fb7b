/*
 * Binds six required child views of the fragment_all_setlists layout to final fields under a
 * RelativeLayout root. inflate builds the view tree and delegates to bind. bind resolves the
 * children one by one and either returns a complete binding or throws a NullPointerException
 * naming the first id it could not find. getRoot hands back the inflated root for the caller to
 * display.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.common.views.HeaderView;
import com.fendebex.pulse.ui.common.views.SearchEdittext;

public final class FragmentAllSetlistsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final MaterialButton createSetlistButton;

  @NonNull
  public final SearchEdittext edtSearch;

  @NonNull
  public final LinearLayout emptyView;

  @NonNull
  public final HeaderView headerView;

  @NonNull
  public final RecyclerView setlistsView;

  @NonNull
  public final View viewShadow;

  /**
   * Reachable only from bind, so every field it stores has already been checked for null.
   */
  private FragmentAllSetlistsBinding(@NonNull RelativeLayout rootView,
      @NonNull MaterialButton createSetlistButton, @NonNull SearchEdittext edtSearch,
      @NonNull LinearLayout emptyView, @NonNull HeaderView headerView,
      @NonNull RecyclerView setlistsView, @NonNull View viewShadow) {
    this.rootView = rootView;
    this.createSetlistButton = createSetlistButton;
    this.edtSearch = edtSearch;
    this.emptyView = emptyView;
    this.headerView = headerView;
    this.setlistsView = setlistsView;
    this.viewShadow = viewShadow;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAllSetlistsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAllSetlistsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching keeps the returned view equal to the new root. Attaching is then
    // done by hand when asked, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_all_setlists, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAllSetlistsBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its id.
    int id;
    // ViewBindings.findChildViewById searches the root's descendants. Each id is stored before its
    // lookup, so a break leaves the failing id in id. If setlistsView is missing, for instance,
    // the lookups of the four earlier views succeed and the message names setlistsView's id.
    missingId: {
      id = R.id.createSetlistButton;
      MaterialButton createSetlistButton = ViewBindings.findChildViewById(rootView, id);
      if (createSetlistButton == null) {
        break missingId;
      }

      id = R.id.edtSearch;
      SearchEdittext edtSearch = ViewBindings.findChildViewById(rootView, id);
      if (edtSearch == null) {
        break missingId;
      }

      id = R.id.emptyView;
      LinearLayout emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.headerView;
      HeaderView headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      id = R.id.setlistsView;
      RecyclerView setlistsView = ViewBindings.findChildViewById(rootView, id);
      if (setlistsView == null) {
        break missingId;
      }

      id = R.id.view_shadow;
      View viewShadow = ViewBindings.findChildViewById(rootView, id);
      if (viewShadow == null) {
        break missingId;
      }

      // A ClassCastException arises here if the layout's root is not a RelativeLayout.
      return new FragmentAllSetlistsBinding((RelativeLayout) rootView, createSetlistButton,
          edtSearch, emptyView, headerView, setlistsView, viewShadow);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
