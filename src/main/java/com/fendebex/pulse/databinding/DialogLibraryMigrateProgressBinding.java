/*
 * Gives typed access to the progress bar and message text of the library migration dialog layout.
 * Both inflate methods end in bind, which looks the two views up under the root and stores them in
 * final fields, so a binding is either complete or never built.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;

/**
 * A view binding for layout resource R.layout.dialog_library_migrate_progress.
 */
public final class DialogLibraryMigrateProgressBinding implements ViewBinding {
  /**
   * The root view that this binding is associated with.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * The following views have IDs defined in the layout file.
   */
  @NonNull
  public final ProgressBar migrateProgressBar;

  @NonNull
  public final TextView migrateProgressTextView;

  /**
   * Only bind reaches this constructor, and only after both lookups succeeded, so no field is ever
   * null.
   */
  private DialogLibraryMigrateProgressBinding(@NonNull FrameLayout rootView,
      @NonNull ProgressBar migrateProgressBar, @NonNull TextView migrateProgressTextView) {
    this.rootView = rootView;
    this.migrateProgressBar = migrateProgressBar;
    this.migrateProgressTextView = migrateProgressTextView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogLibraryMigrateProgressBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLibraryMigrateProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the root; the parent, when given, only supplies layout
    // parameters. The addView below does the attaching, so passing true with a null parent fails
    // there.
    View root = inflater.inflate(R.layout.dialog_library_migrate_progress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLibraryMigrateProgressBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.migrateProgressBar;
      ProgressBar migrateProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (migrateProgressBar == null) {
        break missingId;
      }

      id = R.id.migrateProgressTextView;
      TextView migrateProgressTextView = ViewBindings.findChildViewById(rootView, id);
      if (migrateProgressTextView == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a FrameLayout; any other root throws
      // ClassCastException.
      return new DialogLibraryMigrateProgressBinding((FrameLayout) rootView, migrateProgressBar,
          migrateProgressTextView);
    }
    // Reached only by a break, with id left at the first view not found. For example, if the
    // progress bar exists but the text view does not, the message carries the resource name of
    // migrateProgressTextView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
