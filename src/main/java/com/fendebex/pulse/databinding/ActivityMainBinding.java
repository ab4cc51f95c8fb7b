/*
 * Binds the activity_main layout: a ConstraintLayout root holding two ComposeViews, three
 * FrameLayout containers, a button, an inner ConstraintLayout, a plain View, a RelativeLayout, a
 * FragmentContainerView and a counter text view. inflate creates the tree and passes it to bind.
 * bind resolves the children in a fixed order and throws a NullPointerException naming the first
 * missing ID. The root is exposed twice, through getRoot and through the clParent field, so both
 * refer to the same object.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;

public final class ActivityMainBinding implements ViewBinding {
  /**
   * Root view returned by getRoot; it is the same instance stored in clParent.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ComposeView bottomNavigationCompose;

  @NonNull
  public final FrameLayout bottomNavigationContainer;

  @NonNull
  public final AppCompatButton btnFocus;

  /**
   * Not looked up by ID: bind assigns the root view itself to this field, so it always equals
   * getRoot.
   */
  @NonNull
  public final ConstraintLayout clParent;

  /**
   * Despite its name, this is a ConstraintLayout that bind finds by the flParent ID, not the root.
   */
  @NonNull
  public final ConstraintLayout flParent;

  /**
   * Typed as a plain View, so only View methods are available without a cast.
   */
  @NonNull
  public final View fullScreenView;

  @NonNull
  public final RelativeLayout loadingView;

  @NonNull
  public final FrameLayout mainFragmentContainer;

  @NonNull
  public final ComposeView mainNavigationAccessoryCompose;

  @NonNull
  public final FrameLayout metronomeModalContainer;

  /**
   * Found by the nav_host_fragment ID, a different resource ID from the navHostFragment used by
   * the learn and library bindings.
   */
  @NonNull
  public final FragmentContainerView navHostFragment;

  @NonNull
  public final TextView tvCounter;

  private ActivityMainBinding(@NonNull ConstraintLayout rootView,
      @NonNull ComposeView bottomNavigationCompose,
      @NonNull FrameLayout bottomNavigationContainer, @NonNull AppCompatButton btnFocus,
      @NonNull ConstraintLayout clParent, @NonNull ConstraintLayout flParent,
      @NonNull View fullScreenView, @NonNull RelativeLayout loadingView,
      @NonNull FrameLayout mainFragmentContainer,
      @NonNull ComposeView mainNavigationAccessoryCompose,
      @NonNull FrameLayout metronomeModalContainer, @NonNull FragmentContainerView navHostFragment,
      @NonNull TextView tvCounter) {
    this.rootView = rootView;
    this.bottomNavigationCompose = bottomNavigationCompose;
    this.bottomNavigationContainer = bottomNavigationContainer;
    this.btnFocus = btnFocus;
    this.clParent = clParent;
    this.flParent = flParent;
    this.fullScreenView = fullScreenView;
    this.loadingView = loadingView;
    this.mainFragmentContainer = mainFragmentContainer;
    this.mainNavigationAccessoryCompose = mainNavigationAccessoryCompose;
    this.metronomeModalContainer = metronomeModalContainer;
    this.navHostFragment = navHostFragment;
    this.tvCounter = tvCounter;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params during inflation; when attachToParent is true, the
    // addView below requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set before each lookup, so a break leaves it on the first missing view; checks run
    // from bottom_navigation_compose through tvCounter, skipping clParent, which is never searched
    // for.
    missingId: {
      id = R.id.bottom_navigation_compose;
      ComposeView bottomNavigationCompose = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigationCompose == null) {
        break missingId;
      }

      id = R.id.bottom_navigation_container;
      FrameLayout bottomNavigationContainer = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigationContainer == null) {
        break missingId;
      }

      id = R.id.btnFocus;
      AppCompatButton btnFocus = ViewBindings.findChildViewById(rootView, id);
      if (btnFocus == null) {
        break missingId;
      }

      // The root doubles as clParent; this cast throws a ClassCastException if the root is not a
      // ConstraintLayout, before any later lookup runs.
      ConstraintLayout clParent = (ConstraintLayout) rootView;

      id = R.id.flParent;
      ConstraintLayout flParent = ViewBindings.findChildViewById(rootView, id);
      if (flParent == null) {
        break missingId;
      }

      id = R.id.fullScreenView;
      View fullScreenView = ViewBindings.findChildViewById(rootView, id);
      if (fullScreenView == null) {
        break missingId;
      }

      id = R.id.loadingView;
      RelativeLayout loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.mainFragmentContainer;
      FrameLayout mainFragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (mainFragmentContainer == null) {
        break missingId;
      }

      id = R.id.main_navigation_accessory_compose;
      ComposeView mainNavigationAccessoryCompose = ViewBindings.findChildViewById(rootView, id);
      if (mainNavigationAccessoryCompose == null) {
        break missingId;
      }

      id = R.id.metronome_modal_container;
      FrameLayout metronomeModalContainer = ViewBindings.findChildViewById(rootView, id);
      if (metronomeModalContainer == null) {
        break missingId;
      }

      id = R.id.nav_host_fragment;
      FragmentContainerView navHostFragment = ViewBindings.findChildViewById(rootView, id);
      if (navHostFragment == null) {
        break missingId;
      }

      id = R.id.tvCounter;
      TextView tvCounter = ViewBindings.findChildViewById(rootView, id);
      if (tvCounter == null) {
        break missingId;
      }

      // clParent is passed both as rootView and as the clParent field, so the two references are
      // one object.
      return new ActivityMainBinding(clParent, bottomNavigationCompose, bottomNavigationContainer,
          btnFocus, clParent, flParent, fullScreenView, loadingView, mainFragmentContainer,
          mainNavigationAccessoryCompose, metronomeModalContainer, navHostFragment, tvCounter);
    }
    // Converts the ID left by the break into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
