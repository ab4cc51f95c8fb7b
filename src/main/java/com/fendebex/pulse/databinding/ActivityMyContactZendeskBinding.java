/*
 * Binds the activity_my_contact_zendesk layout, which has no child views with IDs, only a
 * RelativeLayout root. inflate builds the layout and calls bind, and bind simply checks the root
 * for null and casts it, so getRoot is the binding's only view.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.fendebex.pulse.R;

public final class ActivityMyContactZendeskBinding implements ViewBinding {
  /**
   * Sole view held by this binding and returned by getRoot.
   */
  @NonNull
  private final RelativeLayout rootView;

  private ActivityMyContactZendeskBinding(@NonNull RelativeLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMyContactZendeskBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMyContactZendeskBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the parent only contributes layout params; attaching requires
    // a non-null parent.
    View root = inflater.inflate(R.layout.activity_my_contact_zendesk, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMyContactZendeskBinding bind(@NonNull View rootView) {
    // With no children to look up, the only check is on the root itself, which throws a
    // NullPointerException with the message rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast throws a ClassCastException if the root is not a RelativeLayout.
    return new ActivityMyContactZendeskBinding((RelativeLayout) rootView);
  }
}
