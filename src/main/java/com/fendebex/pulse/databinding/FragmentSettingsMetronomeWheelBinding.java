/*
 * Binds the metronome-wheel settings layout into a holder with typed fields for its header, list,
 * description text and shadow view. inflate builds the tree and passes its root to bind; bind
 * finds the four children in order and returns a holder only if every one is present, otherwise it
 * throws naming the first missing id.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.common.views.HeaderView;

/**
 * Instances come only from bind through the private constructor, so all four public fields are
 * always non-null.
 */
public final class FragmentSettingsMetronomeWheelBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final HeaderView headerView;

  @NonNull
  public final RecyclerView rvWheelPreferences;

  @NonNull
  public final AppCompatTextView tvDescription;

  @NonNull
  public final View viewShadow;

  private FragmentSettingsMetronomeWheelBinding(@NonNull ConstraintLayout rootView,
      @NonNull HeaderView headerView, @NonNull RecyclerView rvWheelPreferences,
      @NonNull AppCompatTextView tvDescription, @NonNull View viewShadow) {
    this.rootView = rootView;
    this.headerView = headerView;
    this.rvWheelPreferences = rvWheelPreferences;
    this.tvDescription = tvDescription;
    this.viewShadow = viewShadow;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSettingsMetronomeWheelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent set to true needs a non-null parent, because the root is added to it with
   * addView.
   */
  @NonNull
  public static FragmentSettingsMetronomeWheelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false lets the parent supply layout params, while the attachment
    // itself happens only in the branch below.
    View root = inflater.inflate(R.layout.fragment_settings_metronome_wheel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Besides a missing child, a root that is not a ConstraintLayout fails the cast with
   * ClassCastException.
   */
  @NonNull
  public static FragmentSettingsMetronomeWheelBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before each lookup, so after a break it holds the id that failed; if
    // headerView is present but rvWheelPreferences is not, the message names rvWheelPreferences.
    missingId: {
      id = R.id.headerView;
      HeaderView headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      id = R.id.rvWheelPreferences;
      RecyclerView rvWheelPreferences = ViewBindings.findChildViewById(rootView, id);
      if (rvWheelPreferences == null) {
        break missingId;
      }

      id = R.id.tvDescription;
      AppCompatTextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.view_shadow;
      View viewShadow = ViewBindings.findChildViewById(rootView, id);
      if (viewShadow == null) {
        break missingId;
      }

      return new FragmentSettingsMetronomeWheelBinding((ConstraintLayout) rootView, headerView,
          rvWheelPreferences, tvDescription, viewShadow);
    }
    // Converts the id to its resource name for the message, e.g. a name ending in id/view_shadow
    // when only the shadow view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
