/*
 * Binds row_trending, a LinearLayout root wrapping one RecyclerView, exposed as listTrending. The
 * inflate overloads build the tree and defer to bind. bind throws a NullPointerException naming
 * the ID if the list is absent, and a ClassCastException if the root is not a LinearLayout.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;

public final class RowTrendingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView listTrending;

  private RowTrendingBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView listTrending) {
    this.rootView = rootView;
    this.listTrending = listTrending;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowTrendingBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's layout attributes produce no layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowTrendingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.row_trending, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowTrendingBinding bind(@NonNull View rootView) {
    // The layout ID is list_trending while the field is listTrending; if the ID is renamed in the
    // layout, this reference has to change too.
    int id = R.id.list_trending;
    RecyclerView listTrending = ViewBindings.findChildViewById(rootView, id);
    if (listTrending == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    return new RowTrendingBinding((LinearLayout) rootView, listTrending);
  }
}
