/*
 * Wraps the Plus done-button layout, whose LinearLayout root is also exposed as layoutUnlockBanner
 * and holds one required title view. inflate delegates to bind, which throws at once if that title
 * is absent.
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

public final class LayoutPlusDoneButtonBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout layoutUnlockBanner;

  @NonNull
  public final TextView tvPlusTitle;

  private LayoutPlusDoneButtonBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout layoutUnlockBanner, @NonNull TextView tvPlusTitle) {
    this.rootView = rootView;
    this.layoutUnlockBanner = layoutUnlockBanner;
    this.tvPlusTitle = tvPlusTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutPlusDoneButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutPlusDoneButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached and added by hand only when attachToParent is true, so a null parent is
    // fine unless attaching.
    View root = inflater.inflate(R.layout.layout_plus_done_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutPlusDoneButtonBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Cast rather than looked up, because the root is the banner. A root that is not a
      // LinearLayout throws ClassCastException before any id is checked.
      LinearLayout layoutUnlockBanner = (LinearLayout) rootView;

      id = R.id.tv_plus_title;
      TextView tvPlusTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPlusTitle == null) {
        break missingId;
      }

      return new LayoutPlusDoneButtonBinding((LinearLayout) rootView, layoutUnlockBanner,
          tvPlusTitle);
    }
    // Reached only when tv_plus_title is missing, so the message always names that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
