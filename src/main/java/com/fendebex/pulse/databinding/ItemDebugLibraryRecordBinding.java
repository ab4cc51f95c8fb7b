/*
 * Holds the root LinearLayout of a two-line record item and its title and subtitle text views.
 * bind resolves the subtitle first and the title second, and constructs the holder only when both
 * exist. Otherwise it throws with the id that was being looked up.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;

public final class ItemDebugLibraryRecordBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvDebugRecordSubtitle;

  @NonNull
  public final TextView tvDebugRecordTitle;

  private ItemDebugLibraryRecordBinding(@NonNull LinearLayout rootView,
      @NonNull TextView tvDebugRecordSubtitle, @NonNull TextView tvDebugRecordTitle) {
    this.rootView = rootView;
    this.tvDebugRecordSubtitle = tvDebugRecordSubtitle;
    this.tvDebugRecordTitle = tvDebugRecordTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDebugLibraryRecordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDebugLibraryRecordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Returns the inflated root rather than the parent, because attachment is done separately
    // below.
    View root = inflater.inflate(R.layout.item_debug_library_record, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDebugLibraryRecordBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Lookup order decides which id is reported. If both views are absent, the error names
      // tvDebugRecordSubtitle, because the break happens before the title is tried.
      id = R.id.tvDebugRecordSubtitle;
      TextView tvDebugRecordSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvDebugRecordSubtitle == null) {
        break missingId;
      }

      id = R.id.tvDebugRecordTitle;
      TextView tvDebugRecordTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvDebugRecordTitle == null) {
        break missingId;
      }

      return new ItemDebugLibraryRecordBinding((LinearLayout) rootView, tvDebugRecordSubtitle,
          tvDebugRecordTitle);
    }
    // Converts the numeric id to its resource name so the exception message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
