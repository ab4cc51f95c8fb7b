/*
 * Binds a banner row whose root is a FrameLayout, exposing a title TextView and a top shadow View.
 * The root is also exposed as bannerParentView, so both fields refer to the same object. inflate
 * produces the row layout and hands it to bind, which checks the two child views by ID. It throws
 * a NullPointerException naming the first one that is absent.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;

public final class RowBannerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout bannerParentView;

  @NonNull
  public final TextView bannerTitleTextView;

  @NonNull
  public final View topShadowView;

  private RowBannerBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout bannerParentView,
      @NonNull TextView bannerTitleTextView, @NonNull View topShadowView) {
    this.rootView = rootView;
    this.bannerParentView = bannerParentView;
    this.bannerTitleTextView = bannerTitleTextView;
    this.topShadowView = topShadowView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowBannerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowBannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from adding the view, while still using parent for layout
    // params. A true attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.row_banner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowBannerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root view itself is the banner parent
      FrameLayout bannerParentView = (FrameLayout) rootView;

      // Title is checked before the shadow, so when both are missing the error reports the title's
      // ID.
      id = R.id.bannerTitleTextView;
      TextView bannerTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (bannerTitleTextView == null) {
        break missingId;
      }

      id = R.id.topShadowView;
      View topShadowView = ViewBindings.findChildViewById(rootView, id);
      if (topShadowView == null) {
        break missingId;
      }

      return new RowBannerBinding((FrameLayout) rootView, bannerParentView, bannerTitleTextView,
          topShadowView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
