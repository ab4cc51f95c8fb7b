/*
 * Binds the activity_debug_instrument_cache layout to typed fields. inflate creates the view tree
 * and hands its root to bind, which looks up four required children by id in a fixed order. An
 * instance is built only when all four are found under a LinearLayout root.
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

import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.common.views.HeaderView;

/**
 * Instances carry no state beyond the root and its four views, all set once by the private
 * constructor.
 */
public final class ActivityDebugInstrumentCacheBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final HeaderView headerView;

  @NonNull
  public final RecyclerView rvInstrumentCache;

  @NonNull
  public final TextView tvInstrumentCacheEmpty;

  @NonNull
  public final TextView tvInstrumentCacheSummary;

  private ActivityDebugInstrumentCacheBinding(@NonNull LinearLayout rootView,
      @NonNull HeaderView headerView, @NonNull RecyclerView rvInstrumentCache,
      @NonNull TextView tvInstrumentCacheEmpty, @NonNull TextView tvInstrumentCacheSummary) {
    this.rootView = rootView;
    this.headerView = headerView;
    this.rvInstrumentCache = rvInstrumentCache;
    this.tvInstrumentCacheEmpty = tvInstrumentCacheEmpty;
    this.tvInstrumentCacheSummary = tvInstrumentCacheSummary;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDebugInstrumentCacheBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDebugInstrumentCacheBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps root equal to the layout's own root rather than the parent. If attachToParent is
    // true, parent must be non-null or the addView call throws.
    View root = inflater.inflate(R.layout.activity_debug_instrument_cache, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDebugInstrumentCacheBinding bind(@NonNull View rootView) {
    // Each lookup breaks out to the error below as soon as a required view is missing.
    int id;
    // The first null lookup wins: with both rvInstrumentCache and tvInstrumentCacheSummary absent,
    // id is left at R.id.rvInstrumentCache and only that name is reported.
    missingId: {
      id = R.id.headerView;
      HeaderView headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      id = R.id.rvInstrumentCache;
      RecyclerView rvInstrumentCache = ViewBindings.findChildViewById(rootView, id);
      if (rvInstrumentCache == null) {
        break missingId;
      }

      id = R.id.tvInstrumentCacheEmpty;
      TextView tvInstrumentCacheEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvInstrumentCacheEmpty == null) {
        break missingId;
      }

      id = R.id.tvInstrumentCacheSummary;
      TextView tvInstrumentCacheSummary = ViewBindings.findChildViewById(rootView, id);
      if (tvInstrumentCacheSummary == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException here, after all four lookups
      // have succeeded.
      return new ActivityDebugInstrumentCacheBinding((LinearLayout) rootView, headerView,
          rvInstrumentCache, tvInstrumentCacheEmpty, tvInstrumentCacheSummary);
    }
    // Reached only through a break, with id holding the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
