package com.fendebex.discover.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.discover.R;
import com.fendebex.home.ui.custom.recyclerview.PlayableItemsRecyclerView;
import com.wang.avi.AVLoadingIndicatorView;

/**
 * Binding for fragment_discover_main_screen: the tracking header (an include), the loading
 * indicator and the main card list.
 */
public final class FragmentDiscoverMainScreenBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AVLoadingIndicatorView avloadingIndicatorView;

  @NonNull
  public final LayoutHomeHeaderWithTrackingBinding llHeaderViewParent;

  @NonNull
  public final PlayableItemsRecyclerView rvDiscoverMainList;

  private FragmentDiscoverMainScreenBinding(@NonNull ConstraintLayout rootView,
      @NonNull AVLoadingIndicatorView avloadingIndicatorView,
      @NonNull LayoutHomeHeaderWithTrackingBinding llHeaderViewParent,
      @NonNull PlayableItemsRecyclerView rvDiscoverMainList) {
    this.rootView = rootView;
    this.avloadingIndicatorView = avloadingIndicatorView;
    this.llHeaderViewParent = llHeaderViewParent;
    this.rvDiscoverMainList = rvDiscoverMainList;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDiscoverMainScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDiscoverMainScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_discover_main_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDiscoverMainScreenBinding bind(@NonNull View rootView) {
    // Each lookup sets id first, so a missing view is reported by its resource name.
    int id;
    missingId: {
      id = R.id.avloadingIndicatorView;
      AVLoadingIndicatorView avloadingIndicatorView = ViewBindings.findChildViewById(rootView, id);
      if (avloadingIndicatorView == null) {
        break missingId;
      }

      id = R.id.llHeaderViewParent;
      View llHeaderViewParent = ViewBindings.findChildViewById(rootView, id);
      if (llHeaderViewParent == null) {
        break missingId;
      }
      LayoutHomeHeaderWithTrackingBinding binding_llHeaderViewParent = LayoutHomeHeaderWithTrackingBinding.bind(llHeaderViewParent);

      id = R.id.rvDiscoverMainList;
      PlayableItemsRecyclerView rvDiscoverMainList = ViewBindings.findChildViewById(rootView, id);
      if (rvDiscoverMainList == null) {
        break missingId;
      }

      return new FragmentDiscoverMainScreenBinding((ConstraintLayout) rootView,
          avloadingIndicatorView, binding_llHeaderViewParent, rvDiscoverMainList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
