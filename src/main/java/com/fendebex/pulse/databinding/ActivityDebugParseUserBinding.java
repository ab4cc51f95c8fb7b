/*
 * Gives typed access to the activity_debug_parse_user layout: a header, a NestedScrollView, and
 * three text views for an empty state, formatted output and a summary, under a LinearLayout root.
 * inflate builds the view tree and delegates to bind, and bind looks up the five children in a
 * fixed order. A missing child raises a NullPointerException carrying that child's resource name,
 * so a returned binding always has every field set.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.common.views.HeaderView;

public final class ActivityDebugParseUserBinding implements ViewBinding {
  /**
   * Root view returned by getRoot; bind casts the view it is given to LinearLayout, so the
   * layout's root must be that class.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final HeaderView headerView;

  @NonNull
  public final NestedScrollView scrollParseUser;

  @NonNull
  public final TextView tvParseUserEmpty;

  @NonNull
  public final TextView tvParseUserFormatted;

  @NonNull
  public final TextView tvParseUserSummary;

  private ActivityDebugParseUserBinding(@NonNull LinearLayout rootView,
      @NonNull HeaderView headerView, @NonNull NestedScrollView scrollParseUser,
      @NonNull TextView tvParseUserEmpty, @NonNull TextView tvParseUserFormatted,
      @NonNull TextView tvParseUserSummary) {
    this.rootView = rootView;
    this.headerView = headerView;
    this.scrollParseUser = scrollParseUser;
    this.tvParseUserEmpty = tvParseUserEmpty;
    this.tvParseUserFormatted = tvParseUserFormatted;
    this.tvParseUserSummary = tvParseUserSummary;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDebugParseUserBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root gets no layout params from a container and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDebugParseUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching is a separate addView call, which
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_debug_parse_user, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDebugParseUserBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A break leaves id set to the view that was not found, because id is assigned before each
    // lookup; the first gap in the order headerView, scrollParseUser, tvParseUserEmpty,
    // tvParseUserFormatted, tvParseUserSummary is the one reported.
    missingId: {
      id = R.id.headerView;
      HeaderView headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      id = R.id.scrollParseUser;
      NestedScrollView scrollParseUser = ViewBindings.findChildViewById(rootView, id);
      if (scrollParseUser == null) {
        break missingId;
      }

      id = R.id.tvParseUserEmpty;
      TextView tvParseUserEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvParseUserEmpty == null) {
        break missingId;
      }

      id = R.id.tvParseUserFormatted;
      TextView tvParseUserFormatted = ViewBindings.findChildViewById(rootView, id);
      if (tvParseUserFormatted == null) {
        break missingId;
      }

      id = R.id.tvParseUserSummary;
      TextView tvParseUserSummary = ViewBindings.findChildViewById(rootView, id);
      if (tvParseUserSummary == null) {
        break missingId;
      }

      // This line is reached only when all five lookups returned non-null views; the root itself
      // is not looked up, just cast.
      return new ActivityDebugParseUserBinding((LinearLayout) rootView, headerView, scrollParseUser,
          tvParseUserEmpty, tvParseUserFormatted, tvParseUserSummary);
    }
    // Looks up the resource name for the failing ID so the exception text names the view rather
    // than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
