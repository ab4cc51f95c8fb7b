/*
 * Holds typed references to five views of R.layout.fragment_first_steps under a ConstraintLayout
 * root: a DotsIndicator, a ViewPager2, a LinearLayoutCompat and two Buttons. Either inflate method
 * inflates the layout and passes the root to bind, and outside code can call bind with an existing
 * tree. bind looks up the five ids in a fixed order and constructs the binding only when all are
 * found. Otherwise it throws a NullPointerException naming the first missing id, so an existing
 * instance never has a null field.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.fendebex.pulse.R;
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

public final class FragmentFirstStepsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final DotsIndicator dotsIndicator;

  @NonNull
  public final ViewPager2 firstStepsViewPager;

  @NonNull
  public final LinearLayoutCompat llButtons;

  @NonNull
  public final Button setupAWearable;

  @NonNull
  public final Button useTheApp;

  /**
   * Private and reached only from bind, after every argument has been checked for null.
   */
  private FragmentFirstStepsBinding(@NonNull ConstraintLayout rootView,
      @NonNull DotsIndicator dotsIndicator, @NonNull ViewPager2 firstStepsViewPager,
      @NonNull LinearLayoutCompat llButtons, @NonNull Button setupAWearable,
      @NonNull Button useTheApp) {
    this.rootView = rootView;
    this.dotsIndicator = dotsIndicator;
    this.firstStepsViewPager = firstStepsViewPager;
    this.llButtons = llButtons;
    this.setupAWearable = setupAWearable;
    this.useTheApp = useTheApp;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFirstStepsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching. The caller must place getRoot() into a hierarchy
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFirstStepsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the layout's own root comes back. parent, when non-null, only
    // provides its layout parameters.
    View root = inflater.inflate(R.layout.fragment_first_steps, parent, false);
    if (attachToParent) {
      // Attaching is done here by hand. attachToParent true with a null parent throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFirstStepsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is assigned before each lookup so that a break leaves it holding the missing id. Example:
    // with dots_indicator and first_steps_view_pager present but ll_buttons absent, the break
    // happens with id equal to R.id.ll_buttons. The later Button lookups are skipped.
    missingId: {
      id = R.id.dots_indicator;
      DotsIndicator dotsIndicator = ViewBindings.findChildViewById(rootView, id);
      if (dotsIndicator == null) {
        break missingId;
      }

      id = R.id.first_steps_view_pager;
      ViewPager2 firstStepsViewPager = ViewBindings.findChildViewById(rootView, id);
      if (firstStepsViewPager == null) {
        break missingId;
      }

      id = R.id.ll_buttons;
      // If the view with this id is not a LinearLayoutCompat, the generic lookup's assignment
      // throws ClassCastException instead of breaking out.
      LinearLayoutCompat llButtons = ViewBindings.findChildViewById(rootView, id);
      if (llButtons == null) {
        break missingId;
      }

      id = R.id.setup_a_wearable;
      Button setupAWearable = ViewBindings.findChildViewById(rootView, id);
      if (setupAWearable == null) {
        break missingId;
      }

      id = R.id.use_the_app;
      Button useTheApp = ViewBindings.findChildViewById(rootView, id);
      if (useTheApp == null) {
        break missingId;
      }

      // The root cast to ConstraintLayout happens only after every lookup succeeds. Another root
      // type throws ClassCastException here.
      return new FragmentFirstStepsBinding((ConstraintLayout) rootView, dotsIndicator,
          firstStepsViewPager, llButtons, setupAWearable, useTheApp);
    }
    // Reached only through a break. The int id is turned into a readable resource name of the form
    // package:id/entry for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
