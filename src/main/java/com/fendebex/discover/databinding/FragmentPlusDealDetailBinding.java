/*
 * Gives typed access to the root RelativeLayout and five child views of the
 * fragment_plus_deal_detail layout. Both inflate overloads build the view tree and pass its root
 * to bind. bind looks up every child by ID and calls the private constructor only once all five
 * are found. The fields are final, so each binding stays tied to the one tree it was built from.
 */
package com.fendebex.discover.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.fendebex.discover.R;
import com.wang.avi.AVLoadingIndicatorView;

public final class FragmentPlusDealDetailBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AVLoadingIndicatorView avloadingIndicatorView;

  @NonNull
  public final ImageView imgBtnClose;

  @NonNull
  public final ViewPager2 pager;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final View viewShadow;

  private FragmentPlusDealDetailBinding(@NonNull RelativeLayout rootView,
      @NonNull AVLoadingIndicatorView avloadingIndicatorView, @NonNull ImageView imgBtnClose,
      @NonNull ViewPager2 pager, @NonNull TabLayout tabLayout, @NonNull View viewShadow) {
    this.rootView = rootView;
    this.avloadingIndicatorView = avloadingIndicatorView;
    this.imgBtnClose = imgBtnClose;
    this.pager = pager;
    this.tabLayout = tabLayout;
    this.viewShadow = viewShadow;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPlusDealDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and false, the layout's root gets no layout parameters from a container.
    // Pass a parent to the other overload when one is known.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPlusDealDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here, and attaching is done separately below, so bind always
    // receives the layout's own root view rather than the parent.
    View root = inflater.inflate(R.layout.fragment_plus_deal_detail, parent, false);
    if (attachToParent) {
      // Runs only when attachToParent is true; a null parent then throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPlusDealDetailBinding bind(@NonNull View rootView) {
    // Looks up each required child view in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.avloadingIndicatorView;
      AVLoadingIndicatorView avloadingIndicatorView = ViewBindings.findChildViewById(rootView, id);
      if (avloadingIndicatorView == null) {
        break missingId;
      }

      id = R.id.img_btn_close;
      ImageView imgBtnClose = ViewBindings.findChildViewById(rootView, id);
      if (imgBtnClose == null) {
        break missingId;
      }

      id = R.id.pager;
      ViewPager2 pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      id = R.id.tab_layout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.view_shadow;
      View viewShadow = ViewBindings.findChildViewById(rootView, id);
      if (viewShadow == null) {
        break missingId;
      }

      return new FragmentPlusDealDetailBinding((RelativeLayout) rootView, avloadingIndicatorView,
          imgBtnClose, pager, tabLayout, viewShadow);
    }
    // id still holds the lookup that failed. For example, if pager is absent, id is R.id.pager and
    // the message ends with its resource name in package:id/pager form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
