/*
 * Binds the activity_setup layout, which has a LinearLayout root exposed under two names and one
 * required FrameLayout child, setupFragmentHolder. inflate inflates against an optional parent,
 * attaches by hand if asked and hands the view to bind. bind performs the cast and the lookup, and
 * reports a missing ID through a NullPointerException.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;

public final class ActivitySetupBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object as rootView: the layout's root itself carries this ID, so it needs no child
   * lookup.
   */
  @NonNull
  public final LinearLayout llParentLayout;

  @NonNull
  public final FrameLayout setupFragmentHolder;

  private ActivitySetupBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout llParentLayout, @NonNull FrameLayout setupFragmentHolder) {
    this.rootView = rootView;
    this.llParentLayout = llParentLayout;
    this.setupFragmentHolder = setupFragmentHolder;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySetupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySetupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_setup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySetupBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block so its ID can be reported.
    int id;
    missingId: {
      // The cast runs before any lookup, so a root that is not a LinearLayout fails with a
      // ClassCastException before the ID check is reached.
      LinearLayout llParentLayout = (LinearLayout) rootView;

      id = R.id.setupFragmentHolder;
      FrameLayout setupFragmentHolder = ViewBindings.findChildViewById(rootView, id);
      if (setupFragmentHolder == null) {
        break missingId;
      }

      // rootView is cast a second time here, so both fields end up holding the same view.
      return new ActivitySetupBinding((LinearLayout) rootView, llParentLayout, setupFragmentHolder);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
