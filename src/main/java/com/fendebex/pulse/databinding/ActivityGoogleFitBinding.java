/*
 * Binds the activity_google_fit layout, whose root is a NestedScrollView holding three text views
 * for insert, log and read. inflate creates the tree and calls bind, and bind finds each text view
 * by ID. If any text view is absent, bind throws a NullPointerException with that view's resource
 * name instead of returning a partly filled binding.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;

public final class ActivityGoogleFitBinding implements ViewBinding {
  /**
   * Scrolling root of the layout, returned by getRoot; bind casts the view it receives to
   * NestedScrollView.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final TextView tvGoogleFitInsert;

  @NonNull
  public final TextView tvGoogleFitLog;

  @NonNull
  public final TextView tvGoogleFitRead;

  private ActivityGoogleFitBinding(@NonNull NestedScrollView rootView,
      @NonNull TextView tvGoogleFitInsert, @NonNull TextView tvGoogleFitLog,
      @NonNull TextView tvGoogleFitRead) {
    this.rootView = rootView;
    this.tvGoogleFitInsert = tvGoogleFitInsert;
    this.tvGoogleFitLog = tvGoogleFitLog;
    this.tvGoogleFitRead = tvGoogleFitRead;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGoogleFitBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGoogleFitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the optional parent only contributes layout params; with
    // attachToParent true, parent must be non-null for the addView below.
    View root = inflater.inflate(R.layout.activity_google_fit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGoogleFitBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set before every lookup, so after a break it names the first missing view in the order
    // tv_google_fit_insert, tv_google_fit_log, tv_google_fit_read.
    missingId: {
      id = R.id.tv_google_fit_insert;
      TextView tvGoogleFitInsert = ViewBindings.findChildViewById(rootView, id);
      if (tvGoogleFitInsert == null) {
        break missingId;
      }

      id = R.id.tv_google_fit_log;
      TextView tvGoogleFitLog = ViewBindings.findChildViewById(rootView, id);
      if (tvGoogleFitLog == null) {
        break missingId;
      }

      id = R.id.tv_google_fit_read;
      TextView tvGoogleFitRead = ViewBindings.findChildViewById(rootView, id);
      if (tvGoogleFitRead == null) {
        break missingId;
      }

      // Reached only when all three text views were found, so every field of the new binding is
      // non-null.
      return new ActivityGoogleFitBinding((NestedScrollView) rootView, tvGoogleFitInsert,
          tvGoogleFitLog, tvGoogleFitRead);
    }
    // Resolves the failing ID to its resource name, which becomes the tail of the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
