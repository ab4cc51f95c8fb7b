package com.fendebex.discover.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.discover.R;

/**
 * Binding for R.layout.fragment_discover_detail_screen. All six views are required, and the root
 * must be a RelativeLayout.
 */
public final class FragmentDiscoverDetailScreenBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnNewsletter;

  @NonNull
  public final RecyclerView discoverDetailRecyclerView;

  @NonNull
  public final LinearLayout floatingCallToActionButtonGroup;

  @NonNull
  public final LinearLayout floatingCallToActionButtonGroup2;

  /**
   * Included layout, exposed through its own binding.
   */
  @NonNull
  public final CallToActionProductBinding floatingCallToActionButtonGroup3;

  @NonNull
  public final ImageButton imageButtonDetailClose;

  private FragmentDiscoverDetailScreenBinding(@NonNull RelativeLayout rootView,
      @NonNull Button btnNewsletter, @NonNull RecyclerView discoverDetailRecyclerView,
      @NonNull LinearLayout floatingCallToActionButtonGroup,
      @NonNull LinearLayout floatingCallToActionButtonGroup2,
      @NonNull CallToActionProductBinding floatingCallToActionButtonGroup3,
      @NonNull ImageButton imageButtonDetailClose) {
    this.rootView = rootView;
    this.btnNewsletter = btnNewsletter;
    this.discoverDetailRecyclerView = discoverDetailRecyclerView;
    this.floatingCallToActionButtonGroup = floatingCallToActionButtonGroup;
    this.floatingCallToActionButtonGroup2 = floatingCallToActionButtonGroup2;
    this.floatingCallToActionButtonGroup3 = floatingCallToActionButtonGroup3;
    this.imageButtonDetailClose = imageButtonDetailClose;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDiscoverDetailScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing false to the inflater keeps the returned view as the new root. addView then attaches
   * it. This fails on a null parent when attachToParent is true.
   */
  @NonNull
  public static FragmentDiscoverDetailScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_discover_detail_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in field order. The first null result breaks out, and its id is the one reported.
   */
  @NonNull
  public static FragmentDiscoverDetailScreenBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btn_newsletter;
      Button btnNewsletter = ViewBindings.findChildViewById(rootView, id);
      if (btnNewsletter == null) {
        break missingId;
      }

      id = R.id.discoverDetailRecyclerView;
      RecyclerView discoverDetailRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (discoverDetailRecyclerView == null) {
        break missingId;
      }

      id = R.id.floatingCallToActionButtonGroup;
      LinearLayout floatingCallToActionButtonGroup = ViewBindings.findChildViewById(rootView, id);
      if (floatingCallToActionButtonGroup == null) {
        break missingId;
      }

      id = R.id.floatingCallToActionButtonGroup2;
      LinearLayout floatingCallToActionButtonGroup2 = ViewBindings.findChildViewById(rootView, id);
      if (floatingCallToActionButtonGroup2 == null) {
        break missingId;
      }

      id = R.id.floatingCallToActionButtonGroup3;
      // Fetched as a plain View and handed to the included binding's bind, which does its own
      // required-view checks.
      View floatingCallToActionButtonGroup3 = ViewBindings.findChildViewById(rootView, id);
      if (floatingCallToActionButtonGroup3 == null) {
        break missingId;
      }
      CallToActionProductBinding binding_floatingCallToActionButtonGroup3 = CallToActionProductBinding.bind(floatingCallToActionButtonGroup3);

      id = R.id.imageButtonDetailClose;
      ImageButton imageButtonDetailClose = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonDetailClose == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the inflated root is not a RelativeLayout.
      return new FragmentDiscoverDetailScreenBinding((RelativeLayout) rootView, btnNewsletter,
          discoverDetailRecyclerView, floatingCallToActionButtonGroup,
          floatingCallToActionButtonGroup2, binding_floatingCallToActionButtonGroup3,
          imageButtonDetailClose);
    }
    // Only a break reaches here. id still holds the lookup that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
