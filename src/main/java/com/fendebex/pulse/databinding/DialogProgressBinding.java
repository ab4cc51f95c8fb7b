/*
 * Gives typed access to the single message text view of the progress dialog layout. Inflating or
 * binding yields a binding only when that text view is found under a FrameLayout root.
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

/**
 * A view binding for layout resource R.layout.dialog_progress.
 */
public final class DialogProgressBinding implements ViewBinding {
  /**
   * The root view that this binding is associated with.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * The following views have IDs defined in the layout file.
   */
  @NonNull
  public final TextView tvProgressMessage;

  private DialogProgressBinding(@NonNull FrameLayout rootView,
      @NonNull TextView tvProgressMessage) {
    this.rootView = rootView;
    this.tvProgressMessage = tvProgressMessage;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogProgressBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent, so the returned root is detached and has no parent-derived layout
    // parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, only shapes layout parameters here; addView does the attaching and needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.dialog_progress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogProgressBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.tvProgressMessage;
      TextView tvProgressMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvProgressMessage == null) {
        break missingId;
      }

      // The cast requires the layout root to be a FrameLayout.
      return new DialogProgressBinding((FrameLayout) rootView, tvProgressMessage);
    }
    // With a single lookup, id here is always R.id.tvProgressMessage, and the message carries its
    // resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
