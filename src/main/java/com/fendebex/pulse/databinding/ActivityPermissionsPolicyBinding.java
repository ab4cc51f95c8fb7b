/*
 * Binds the activity_permissions_policy layout, a ConstraintLayout root with one required WebView
 * child. inflate creates the tree and passes it to bind, which returns the binding or throws if
 * the WebView id is absent.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;

public final class ActivityPermissionsPolicyBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final WebView webviewPolicy;

  private ActivityPermissionsPolicyBinding(@NonNull ConstraintLayout rootView,
      @NonNull WebView webviewPolicy) {
    this.rootView = rootView;
    this.webviewPolicy = webviewPolicy;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPermissionsPolicyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A null parent is allowed only when attachToParent is false; otherwise parent.addView
   * dereferences null.
   */
  @NonNull
  public static ActivityPermissionsPolicyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_permissions_policy, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPermissionsPolicyBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // If webviewPolicy is not found, break skips the return, and the message names
    // R.id.webviewPolicy through getResourceName.
    missingId: {
      id = R.id.webviewPolicy;
      WebView webviewPolicy = ViewBindings.findChildViewById(rootView, id);
      if (webviewPolicy == null) {
        break missingId;
      }

      // The root must actually be a ConstraintLayout, or this cast throws ClassCastException.
      return new ActivityPermissionsPolicyBinding((ConstraintLayout) rootView, webviewPolicy);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
