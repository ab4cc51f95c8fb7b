/*
 * Exposes the row_grooves layout: a LinearLayout root holding a RecyclerView, a TextView and a
 * MaterialTextView. inflate creates the views, and bind looks up the three children by ID, failing
 * with the resource name of the first one it cannot find. The binding sets no adapter or text
 * itself; whoever holds it fills the views through the public fields.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;
import com.fendebex.pulse.R;

public final class RowGroovesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView listGrooves;

  @NonNull
  public final TextView tvSeeAll;

  @NonNull
  public final MaterialTextView tvTitle;

  private RowGroovesBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView listGrooves,
      @NonNull TextView tvSeeAll, @NonNull MaterialTextView tvTitle) {
    this.rootView = rootView;
    this.listGrooves = listGrooves;
    this.tvSeeAll = tvSeeAll;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowGroovesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowGroovesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params here. Attachment happens below when requested,
    // which needs a non-null parent.
    View root = inflater.inflate(R.layout.row_grooves, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowGroovesBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    missingId: {
      // Lookups run in the order list_grooves, tv_see_all, tv_title, with id set first each time,
      // so the error names the earliest missing view.
      id = R.id.list_grooves;
      RecyclerView listGrooves = ViewBindings.findChildViewById(rootView, id);
      if (listGrooves == null) {
        break missingId;
      }

      id = R.id.tv_see_all;
      TextView tvSeeAll = ViewBindings.findChildViewById(rootView, id);
      if (tvSeeAll == null) {
        break missingId;
      }

      id = R.id.tv_title;
      MaterialTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root is cast rather than looked up; a root that is not a LinearLayout throws
      // ClassCastException here.
      return new RowGroovesBinding((LinearLayout) rootView, listGrooves, tvSeeAll, tvTitle);
    }
    // Converts the stored numeric ID to its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
