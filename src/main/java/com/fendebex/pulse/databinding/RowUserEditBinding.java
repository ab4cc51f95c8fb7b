/*
 * Binds the row_user_edit layout, exposing a label, a value, a divider, a top shadow view and the
 * FrameLayout root. The inflate overloads create the tree and delegate to bind. bind requires each
 * child in turn and throws a NullPointerException naming the first one missing. The root is
 * exposed both by getRoot() and as listItem.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;

public final class RowUserEditBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView labelTextView;

  @NonNull
  public final FrameLayout listItem;

  @NonNull
  public final View rowUserDivider;

  @NonNull
  public final View topShadowView;

  @NonNull
  public final TextView valueTextView;

  private RowUserEditBinding(@NonNull FrameLayout rootView, @NonNull TextView labelTextView,
      @NonNull FrameLayout listItem, @NonNull View rowUserDivider, @NonNull View topShadowView,
      @NonNull TextView valueTextView) {
    this.rootView = rootView;
    this.labelTextView = labelTextView;
    this.listItem = listItem;
    this.rowUserDivider = rowUserDivider;
    this.topShadowView = topShadowView;
    this.valueTextView = valueTextView;
  }

  @NonNull
  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowUserEditBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates standalone without a parent or attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowUserEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is done by the explicit addView below, never by the inflater, and needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.row_user_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowUserEditBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so the error can name the missing view
    int id;
    // Lookups run in the order labelTextView, rowUserDivider, topShadowView, valueTextView, and a
    // break leaves id naming the first one missing. For example, if only topShadowView is absent,
    // the message names topShadowView.
    missingId: {
      id = R.id.labelTextView;
      TextView labelTextView = ViewBindings.findChildViewById(rootView, id);
      if (labelTextView == null) {
        break missingId;
      }

      // listItem is the root itself, so it needs no lookup and cannot be missing; the cast throws
      // ClassCastException for a non-FrameLayout root, but only after labelTextView has been
      // found.
      FrameLayout listItem = (FrameLayout) rootView;

      id = R.id.rowUserDivider;
      View rowUserDivider = ViewBindings.findChildViewById(rootView, id);
      if (rowUserDivider == null) {
        break missingId;
      }

      id = R.id.topShadowView;
      View topShadowView = ViewBindings.findChildViewById(rootView, id);
      if (topShadowView == null) {
        break missingId;
      }

      id = R.id.valueTextView;
      TextView valueTextView = ViewBindings.findChildViewById(rootView, id);
      if (valueTextView == null) {
        break missingId;
      }

      return new RowUserEditBinding((FrameLayout) rootView, labelTextView, listItem, rowUserDivider,
          topShadowView, valueTextView);
    }
    // Reached only by a break, so id always names the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
