/*
 * Binds the row_learn_category layout: a LinearLayout root holding a header with a title and a
 * see-all group, plus a RecyclerView of items. inflate produces the root view and passes it to
 * bind. bind resolves the five child views by id in a fixed order and fails on the first one that
 * is absent. The public fields then stay fixed for the life of the binding.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;
import com.fendebex.pulse.R;

public final class RowLearnCategoryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView listContentItem;

  @NonNull
  public final LinearLayout llSeeAll;

  @NonNull
  public final RelativeLayout rlCategoryHeaderView;

  @NonNull
  public final TextView tvSeeAll;

  @NonNull
  public final MaterialTextView tvTitle;

  private RowLearnCategoryBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView listContentItem, @NonNull LinearLayout llSeeAll,
      @NonNull RelativeLayout rlCategoryHeaderView, @NonNull TextView tvSeeAll,
      @NonNull MaterialTextView tvTitle) {
    this.rootView = rootView;
    this.listContentItem = listContentItem;
    this.llSeeAll = llSeeAll;
    this.rlCategoryHeaderView = rlCategoryHeaderView;
    this.tvSeeAll = tvSeeAll;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowLearnCategoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowLearnCategoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is done by hand after inflation so that bind receives the row root, not the
    // parent.
    View root = inflater.inflate(R.layout.row_learn_category, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowLearnCategoryBinding bind(@NonNull View rootView) {
    int id;
    // id is overwritten before each lookup, so on break it still holds the id that failed. If
    // tv_see_all is missing, the first three lookups succeed and getResourceName turns
    // R.id.tv_see_all into its package:id/name form for the message.
    missingId: {
      id = R.id.list_content_item;
      RecyclerView listContentItem = ViewBindings.findChildViewById(rootView, id);
      if (listContentItem == null) {
        break missingId;
      }

      id = R.id.ll_see_all;
      LinearLayout llSeeAll = ViewBindings.findChildViewById(rootView, id);
      if (llSeeAll == null) {
        break missingId;
      }

      id = R.id.rl_category_header_view;
      RelativeLayout rlCategoryHeaderView = ViewBindings.findChildViewById(rootView, id);
      if (rlCategoryHeaderView == null) {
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

      // The cast assumes the layout's root is a LinearLayout. Any other root type throws
      // ClassCastException here instead of the missing-view error.
      return new RowLearnCategoryBinding((LinearLayout) rootView, listContentItem, llSeeAll,
          rlCategoryHeaderView, tvSeeAll, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
