/*
 * Binds a welcome layout with a RelativeLayout root and a single required setupButton. bind
 * returns the binding when that button is found under the root and otherwise throws with its
 * resource name.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;

public final class FragmentWelcomeFutureRhythmBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button setupButton;

  /**
   * Private, so instances come only from bind, which checks the button first.
   */
  private FragmentWelcomeFutureRhythmBinding(@NonNull RelativeLayout rootView,
      @NonNull Button setupButton) {
    this.rootView = rootView;
    this.setupButton = setupButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWelcomeFutureRhythmBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentWelcomeFutureRhythmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so the returned root is the RelativeLayout itself. parent only supplies
    // layout params unless attachToParent adds the root to it, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_welcome_future_rhythm, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWelcomeFutureRhythmBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error below.
    int id;
    missingId: {
      id = R.id.setupButton;
      Button setupButton = ViewBindings.findChildViewById(rootView, id);
      if (setupButton == null) {
        break missingId;
      }

      // The cast requires a RelativeLayout root, so binding another view that has a setupButton
      // child fails here.
      return new FragmentWelcomeFutureRhythmBinding((RelativeLayout) rootView, setupButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
