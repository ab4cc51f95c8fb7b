/*
 * Gives typed access to the six required children of the user-birthday layout, including a
 * UserBirthdayView and a RelativeLayout held as birthdayButton. Both inflate overloads inflate the
 * layout and hand its root to bind. bind looks up each child by id in a fixed order and throws on
 * the first one missing, so the final fields are never null once a binding is returned. getRoot
 * returns the ConstraintLayout that was passed to bind.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.common.views.HeaderView;
import com.fendebex.pulse.ui.user.UserBirthdayView;

public final class FragmentUserBirthdayBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RelativeLayout birthdayButton;

  @NonNull
  public final TextView birthdayTextView;

  @NonNull
  public final UserBirthdayView birthdayView;

  @NonNull
  public final HeaderView headerView;

  @NonNull
  public final TextView labelView;

  @NonNull
  public final View viewShadow;

  private FragmentUserBirthdayBinding(@NonNull ConstraintLayout rootView,
      @NonNull RelativeLayout birthdayButton, @NonNull TextView birthdayTextView,
      @NonNull UserBirthdayView birthdayView, @NonNull HeaderView headerView,
      @NonNull TextView labelView, @NonNull View viewShadow) {
    this.rootView = rootView;
    this.birthdayButton = birthdayButton;
    this.birthdayTextView = birthdayTextView;
    this.birthdayView = birthdayView;
    this.headerView = headerView;
    this.labelView = labelView;
    this.viewShadow = viewShadow;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUserBirthdayBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attach, so the caller has to add getRoot to a container
    // before it can be shown.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUserBirthdayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so inflate returns the layout root, which is what bind needs.
    // Attaching is done by addView below; if attachToParent is true and parent is null, that call
    // throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_user_birthday, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentUserBirthdayBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    missingId: {
      // id is updated before every lookup, so when one fails the break leaves id holding that
      // view's id. With both labelView and view_shadow missing, only labelView is reported,
      // because it is checked first.
      id = R.id.birthdayButton;
      RelativeLayout birthdayButton = ViewBindings.findChildViewById(rootView, id);
      if (birthdayButton == null) {
        break missingId;
      }

      id = R.id.birthdayTextView;
      TextView birthdayTextView = ViewBindings.findChildViewById(rootView, id);
      if (birthdayTextView == null) {
        break missingId;
      }

      id = R.id.birthdayView;
      // The lookup is generic over the result type. A view with this id that is not a
      // UserBirthdayView throws ClassCastException at this assignment rather than giving the
      // missing-view error.
      UserBirthdayView birthdayView = ViewBindings.findChildViewById(rootView, id);
      if (birthdayView == null) {
        break missingId;
      }

      id = R.id.headerView;
      HeaderView headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      id = R.id.labelView;
      TextView labelView = ViewBindings.findChildViewById(rootView, id);
      if (labelView == null) {
        break missingId;
      }

      id = R.id.view_shadow;
      View viewShadow = ViewBindings.findChildViewById(rootView, id);
      if (viewShadow == null) {
        break missingId;
      }

      // Reached only when all six lookups succeeded; the cast of rootView to ConstraintLayout can
      // still throw ClassCastException.
      return new FragmentUserBirthdayBinding((ConstraintLayout) rootView, birthdayButton,
          birthdayTextView, birthdayView, headerView, labelView, viewShadow);
    }
    // The name has the form package:id/entry, so a missing view_shadow gives a message ending in
    // id/view_shadow.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
