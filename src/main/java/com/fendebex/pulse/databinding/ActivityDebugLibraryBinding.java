/*
 * Holds typed references to the views of the activity_debug_library layout: a header, a
 * RecyclerView for records and two text views, all under a LinearLayout root. Callers either use
 * inflate, which inflates the layout and passes the result to bind, or call bind on a view that is
 * already inflated. bind resolves each child by ID and throws a NullPointerException naming the
 * first ID it cannot find, so every public field is non-null once an instance exists.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.common.views.HeaderView;

public final class ActivityDebugLibraryBinding implements ViewBinding {
  /**
   * Root of the inflated layout, exposed only through getRoot; it is typed as LinearLayout because
   * bind casts the root view to that type, so a layout with a different root class fails with a
   * ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final HeaderView headerView;

  @NonNull
  public final RecyclerView rvDebugLibraryRecords;

  @NonNull
  public final TextView tvDebugLibraryStatus;

  @NonNull
  public final TextView tvDebugLibrarySummary;

  private ActivityDebugLibraryBinding(@NonNull LinearLayout rootView,
      @NonNull HeaderView headerView, @NonNull RecyclerView rvDebugLibraryRecords,
      @NonNull TextView tvDebugLibraryStatus, @NonNull TextView tvDebugLibrarySummary) {
    this.rootView = rootView;
    this.headerView = headerView;
    this.rvDebugLibraryRecords = rvDebugLibraryRecords;
    this.tvDebugLibraryStatus = tvDebugLibraryStatus;
    this.tvDebugLibrarySummary = tvDebugLibrarySummary;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDebugLibraryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDebugLibraryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false still lets parent supply layout params, and attaching is
    // done separately below, so passing true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_debug_library, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDebugLibraryBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores the ID before its lookup, so a break leaves id holding the first missing
    // view, checked in the order headerView, rvDebugLibraryRecords, tvDebugLibraryStatus,
    // tvDebugLibrarySummary.
    missingId: {
      id = R.id.headerView;
      HeaderView headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      id = R.id.rvDebugLibraryRecords;
      RecyclerView rvDebugLibraryRecords = ViewBindings.findChildViewById(rootView, id);
      if (rvDebugLibraryRecords == null) {
        break missingId;
      }

      id = R.id.tvDebugLibraryStatus;
      TextView tvDebugLibraryStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvDebugLibraryStatus == null) {
        break missingId;
      }

      id = R.id.tvDebugLibrarySummary;
      TextView tvDebugLibrarySummary = ViewBindings.findChildViewById(rootView, id);
      if (tvDebugLibrarySummary == null) {
        break missingId;
      }

      return new ActivityDebugLibraryBinding((LinearLayout) rootView, headerView,
          rvDebugLibraryRecords, tvDebugLibraryStatus, tvDebugLibrarySummary);
    }
    // Converts the numeric ID to its resource name so the message says which view is absent; if
    // only tvDebugLibrarySummary is missing, the message ends with that view's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
