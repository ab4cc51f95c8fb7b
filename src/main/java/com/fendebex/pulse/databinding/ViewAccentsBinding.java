/*
 * Binds the view_accents layout, whose root is a RelativeLayout, to five required children: an
 * AccentItemsGroup, a FrameLayout and a Button both named for done, a header TextView and a middle
 * RelativeLayout. Control runs from an inflate overload to bind, which resolves each ID in turn.
 * bind either builds the binding or throws, naming the first missing view.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;
import com.fendebex.pulse.views.AccentItemsGroup;

/**
 * Binding class for resolving the XML-interactions in the UI
 */
public final class ViewAccentsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AccentItemsGroup accentsView;

  @NonNull
  public final FrameLayout doneButton;

  @NonNull
  public final Button doneView;

  @NonNull
  public final TextView headerView;

  @NonNull
  public final RelativeLayout middleView;

  private ViewAccentsBinding(@NonNull RelativeLayout rootView,
      @NonNull AccentItemsGroup accentsView, @NonNull FrameLayout doneButton,
      @NonNull Button doneView, @NonNull TextView headerView,
      @NonNull RelativeLayout middleView) {
    this.rootView = rootView;
    this.accentsView = accentsView;
    this.doneButton = doneButton;
    this.doneView = doneView;
    this.headerView = headerView;
    this.middleView = middleView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewAccentsBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as passing a null parent with no attach, so the root is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewAccentsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is done by addView below rather than by the inflater, so the value handed to bind
    // is the inflated root and not parent.
    View root = inflater.inflate(R.layout.view_accents, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewAccentsBinding bind(@NonNull View rootView) {
    int id;
    // Breaking out with id still set to the failed lookup is how the message after this block
    // knows which view is missing.
    missingId: {
      id = R.id.accentsView;
      // The cast to AccentItemsGroup assumes the layout declares that type under this ID; a
      // mismatch fails with ClassCastException, not the missing-view error.
      AccentItemsGroup accentsView = (AccentItemsGroup) ViewBindings.findChildViewById(rootView, id);
      if (accentsView == null) {
        break missingId;
      }

      id = R.id.doneButton;
      FrameLayout doneButton = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (doneButton == null) {
        break missingId;
      }

      id = R.id.doneView;
      Button doneView = (Button) ViewBindings.findChildViewById(rootView, id);
      if (doneView == null) {
        break missingId;
      }

      id = R.id.headerView;
      TextView headerView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      id = R.id.middleView;
      RelativeLayout middleView = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (middleView == null) {
        break missingId;
      }

      // Reached only when all five lookups returned non-null views.
      return new ViewAccentsBinding((RelativeLayout) rootView, accentsView, doneButton, doneView,
          headerView, middleView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // NullPointerException signals a layout lacking a required view. For example, a layout without
    // doneView yields a message ending in id/doneView.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
