/*
 * Gives typed, final references to the views of layout fragment_learn, whose root is a
 * RelativeLayout. Besides plain and custom views it holds three nested bindings, each built by
 * passing an included layout's root view to that layout's own bind. The inflate overloads inflate
 * the layout, optionally add it to a parent and call bind, which resolves twelve IDs in order and
 * throws at the first one it cannot find.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.common.views.HeaderView;
import com.fendebex.pulse.ui.learn.ScrollCustom;
import com.fendebex.pulse.ui.learn.views.instructor.ListInstructors;
import com.fendebex.pulse.ui.learn.views.trending.ListTrending;

public final class FragmentLearnBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RecyclerView categoryRecyclerView;

  /**
   * Holds a nested binding built from the included view under R.id.errorContainerView rather than
   * that view itself.
   */
  @NonNull
  public final LayoutConnectionErrorBinding errorContainerView;

  @NonNull
  public final HeaderView headerView;

  @NonNull
  public final ListInstructors instructors;

  @NonNull
  public final RowFeatureBinding layoutFeature;

  /**
   * Like errorContainerView, a nested binding, here built from the view under
   * R.id.layoutSugestion; layoutFeature and unlockView are built the same way.
   */
  @NonNull
  public final RowSuggestionBinding layoutSugestion;

  @NonNull
  public final ComposeView learnIntroductionDialogHost;

  @NonNull
  public final FrameLayout loadingView;

  @NonNull
  public final LinearLayout mainContainerView;

  @NonNull
  public final ScrollCustom scrollLearn;

  @NonNull
  public final ListTrending trending;

  @NonNull
  public final RowUnlockVideoBinding unlockView;

  private FragmentLearnBinding(@NonNull RelativeLayout rootView,
      @NonNull RecyclerView categoryRecyclerView,
      @NonNull LayoutConnectionErrorBinding errorContainerView, @NonNull HeaderView headerView,
      @NonNull ListInstructors instructors, @NonNull RowFeatureBinding layoutFeature,
      @NonNull RowSuggestionBinding layoutSugestion,
      @NonNull ComposeView learnIntroductionDialogHost, @NonNull FrameLayout loadingView,
      @NonNull LinearLayout mainContainerView, @NonNull ScrollCustom scrollLearn,
      @NonNull ListTrending trending, @NonNull RowUnlockVideoBinding unlockView) {
    this.rootView = rootView;
    this.categoryRecyclerView = categoryRecyclerView;
    this.errorContainerView = errorContainerView;
    this.headerView = headerView;
    this.instructors = instructors;
    this.layoutFeature = layoutFeature;
    this.layoutSugestion = layoutSugestion;
    this.learnIntroductionDialogHost = learnIntroductionDialogHost;
    this.loadingView = loadingView;
    this.mainContainerView = mainContainerView;
    this.scrollLearn = scrollLearn;
    this.trending = trending;
    this.unlockView = unlockView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLearnBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root's own layout_ attributes are not turned into LayoutParams and
    // the view stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLearnBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the layout root even when a parent is given;
    // the parent only shapes LayoutParams.
    View root = inflater.inflate(R.layout.fragment_learn, parent, false);
    if (attachToParent) {
      // attachToParent true requires a non-null parent, or this throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLearnBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its ID to report it below.
    int id;
    // If only loadingView were missing, the seven earlier lookups, including all three nested
    // binds, would already have run before the block exits with id set to R.id.loadingView.
    missingId: {
      id = R.id.categoryRecyclerView;
      RecyclerView categoryRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (categoryRecyclerView == null) {
        break missingId;
      }

      id = R.id.errorContainerView;
      // Fetched as a plain View because only the include's root is needed here; the included
      // layout's own binding class takes over from there.
      View errorContainerView = ViewBindings.findChildViewById(rootView, id);
      if (errorContainerView == null) {
        break missingId;
      }
      // Runs as soon as the include is found, before any later lookup; an exception from it leaves
      // this method directly, skipping the missing-view report below.
      LayoutConnectionErrorBinding binding_errorContainerView = LayoutConnectionErrorBinding.bind(errorContainerView);

      id = R.id.headerView;
      HeaderView headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      id = R.id.instructors;
      ListInstructors instructors = ViewBindings.findChildViewById(rootView, id);
      if (instructors == null) {
        break missingId;
      }

      id = R.id.layoutFeature;
      View layoutFeature = ViewBindings.findChildViewById(rootView, id);
      if (layoutFeature == null) {
        break missingId;
      }
      RowFeatureBinding binding_layoutFeature = RowFeatureBinding.bind(layoutFeature);

      id = R.id.layoutSugestion;
      View layoutSugestion = ViewBindings.findChildViewById(rootView, id);
      if (layoutSugestion == null) {
        break missingId;
      }
      RowSuggestionBinding binding_layoutSugestion = RowSuggestionBinding.bind(layoutSugestion);

      id = R.id.learnIntroductionDialogHost;
      ComposeView learnIntroductionDialogHost = ViewBindings.findChildViewById(rootView, id);
      if (learnIntroductionDialogHost == null) {
        break missingId;
      }

      id = R.id.loadingView;
      FrameLayout loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.mainContainerView;
      LinearLayout mainContainerView = ViewBindings.findChildViewById(rootView, id);
      if (mainContainerView == null) {
        break missingId;
      }

      // The ID name differs from the field: a missing view here is reported with the name
      // id/scroll_learn, not scrollLearn.
      id = R.id.scroll_learn;
      ScrollCustom scrollLearn = ViewBindings.findChildViewById(rootView, id);
      if (scrollLearn == null) {
        break missingId;
      }

      id = R.id.trending;
      ListTrending trending = ViewBindings.findChildViewById(rootView, id);
      if (trending == null) {
        break missingId;
      }

      id = R.id.unlockView;
      View unlockView = ViewBindings.findChildViewById(rootView, id);
      if (unlockView == null) {
        break missingId;
      }
      // The last nested binding; after it every one of the twelve IDs has been resolved.
      RowUnlockVideoBinding binding_unlockView = RowUnlockVideoBinding.bind(unlockView);

      // Receives the three nested bindings in place of their raw views, and casts the root to
      // RelativeLayout, which throws ClassCastException if the top element is another type.
      return new FragmentLearnBinding((RelativeLayout) rootView, categoryRecyclerView,
          binding_errorContainerView, headerView, instructors, binding_layoutFeature,
          binding_layoutSugestion, learnIntroductionDialogHost, loadingView, mainContainerView,
          scrollLearn, trending, binding_unlockView);
    }
    // For example: "Missing required view with ID: com.fendebex.pulse:id/trending".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
