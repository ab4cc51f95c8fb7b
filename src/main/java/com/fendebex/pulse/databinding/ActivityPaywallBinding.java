/*
 * Binds the activity_paywall layout: a RelativeLayout root that also serves as paywallParentView,
 * plus a required ComposeView holder. inflate builds the tree and bind resolves the holder or
 * throws, naming the absent id.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;

public final class ActivityPaywallBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ComposeView paywallFragmentHolder;

  /**
   * This is the root view itself, not a child, so it is always the same reference that getRoot
   * returns.
   */
  @NonNull
  public final RelativeLayout paywallParentView;

  private ActivityPaywallBinding(@NonNull RelativeLayout rootView,
      @NonNull ComposeView paywallFragmentHolder, @NonNull RelativeLayout paywallParentView) {
    this.rootView = rootView;
    this.paywallFragmentHolder = paywallFragmentHolder;
    this.paywallParentView = paywallParentView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPaywallBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, since addView is called on it directly.
   */
  @NonNull
  public static ActivityPaywallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_paywall, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPaywallBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Only paywallFragmentHolder is searched for, so the exception after this block can only name
    // R.id.paywallFragmentHolder.
    missingId: {
      id = R.id.paywallFragmentHolder;
      ComposeView paywallFragmentHolder = ViewBindings.findChildViewById(rootView, id);
      if (paywallFragmentHolder == null) {
        break missingId;
      }

      // Taken from the root by cast rather than by lookup, so it cannot trigger the missing-view
      // path.
      RelativeLayout paywallParentView = (RelativeLayout) rootView;

      return new ActivityPaywallBinding((RelativeLayout) rootView, paywallFragmentHolder,
          paywallParentView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
