/*
 * Gives typed access to the views of the activity_support_impersonation layout. Its LinearLayout
 * root contains three value TextViews, a HeaderView, a MaterialButton, a ProgressBar, a status
 * TextView, a TextInputEditText and a TextInputLayout. bind checks nine child IDs one after
 * another and builds the binding only when every one is found; otherwise it throws a
 * NullPointerException naming the first missing ID. The inflate overloads only create the view and
 * optionally attach it before calling bind.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.common.views.HeaderView;

public final class ActivitySupportImpersonationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView authorizingAccountValue;

  @NonNull
  public final TextView endpointValue;

  @NonNull
  public final TextView environmentValue;

  /**
   * A view of the app's own HeaderView class; a view with this ID but a different class fails with
   * a ClassCastException at assignment in bind, not with the missing-view error.
   */
  @NonNull
  public final HeaderView headerView;

  @NonNull
  public final MaterialButton impersonateButton;

  @NonNull
  public final ProgressBar progressImpersonation;

  @NonNull
  public final TextView statusMessage;

  /**
   * The input and its TextInputLayout are each looked up by their own ID, so neither field is
   * reached through the other.
   */
  @NonNull
  public final TextInputEditText targetEmailInput;

  @NonNull
  public final TextInputLayout targetEmailLayout;

  /**
   * Five parameters share the TextView type, so swapping two of them in the call from bind would
   * still compile and silently point fields at the wrong views.
   */
  private ActivitySupportImpersonationBinding(@NonNull LinearLayout rootView,
      @NonNull TextView authorizingAccountValue, @NonNull TextView endpointValue,
      @NonNull TextView environmentValue, @NonNull HeaderView headerView,
      @NonNull MaterialButton impersonateButton, @NonNull ProgressBar progressImpersonation,
      @NonNull TextView statusMessage, @NonNull TextInputEditText targetEmailInput,
      @NonNull TextInputLayout targetEmailLayout) {
    this.rootView = rootView;
    this.authorizingAccountValue = authorizingAccountValue;
    this.endpointValue = endpointValue;
    this.environmentValue = environmentValue;
    this.headerView = headerView;
    this.impersonateButton = impersonateButton;
    this.progressImpersonation = progressImpersonation;
    this.statusMessage = statusMessage;
    this.targetEmailInput = targetEmailInput;
    this.targetEmailLayout = targetEmailLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySupportImpersonationBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the view stays detached and gets no layout parameters from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySupportImpersonationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to work out layout parameters; it is attached below, and only when
    // asked, which requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_support_impersonation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySupportImpersonationBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block so its ID can be reported.
    int id;
    missingId: {
      // Lookups follow the field order, and each one overwrites id before it runs.
      id = R.id.authorizingAccountValue;
      TextView authorizingAccountValue = ViewBindings.findChildViewById(rootView, id);
      if (authorizingAccountValue == null) {
        break missingId;
      }

      id = R.id.endpointValue;
      TextView endpointValue = ViewBindings.findChildViewById(rootView, id);
      if (endpointValue == null) {
        break missingId;
      }

      id = R.id.environmentValue;
      TextView environmentValue = ViewBindings.findChildViewById(rootView, id);
      if (environmentValue == null) {
        break missingId;
      }

      id = R.id.headerView;
      HeaderView headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      id = R.id.impersonateButton;
      MaterialButton impersonateButton = ViewBindings.findChildViewById(rootView, id);
      if (impersonateButton == null) {
        break missingId;
      }

      id = R.id.progressImpersonation;
      ProgressBar progressImpersonation = ViewBindings.findChildViewById(rootView, id);
      if (progressImpersonation == null) {
        break missingId;
      }

      // Example: if every view up to progressImpersonation is found but statusMessage is not, the
      // break runs with id equal to R.id.statusMessage and the two remaining text-field lookups
      // are skipped.
      id = R.id.statusMessage;
      TextView statusMessage = ViewBindings.findChildViewById(rootView, id);
      if (statusMessage == null) {
        break missingId;
      }

      id = R.id.targetEmailInput;
      TextInputEditText targetEmailInput = ViewBindings.findChildViewById(rootView, id);
      if (targetEmailInput == null) {
        break missingId;
      }

      id = R.id.targetEmailLayout;
      TextInputLayout targetEmailLayout = ViewBindings.findChildViewById(rootView, id);
      if (targetEmailLayout == null) {
        break missingId;
      }

      // Reached only when all nine views were found; the cast throws a ClassCastException if the
      // root is not a LinearLayout.
      return new ActivitySupportImpersonationBinding((LinearLayout) rootView, authorizingAccountValue,
          endpointValue, environmentValue, headerView, impersonateButton, progressImpersonation,
          statusMessage, targetEmailInput, targetEmailLayout);
    }
    // getResourceName gives the full name, so the message reads like "Missing required view with
    // ID: com.fendebex.pulse:id/statusMessage".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
