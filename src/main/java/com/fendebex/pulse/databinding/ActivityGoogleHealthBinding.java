/*
 * Binds the activity_google_health layout: a NestedScrollView root with six text views for
 * checking availability, debug output, insert, install, read and a permission request. inflate
 * builds the views and hands the root to bind. bind resolves the six children in a fixed order and
 * throws a NullPointerException naming the first one it cannot find, so an instance only exists
 * when all six are present.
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

public final class ActivityGoogleHealthBinding implements ViewBinding {
  /**
   * Root view exposed by getRoot; it must be a NestedScrollView because bind casts to that class.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final TextView tvCheckAvailable;

  @NonNull
  public final TextView tvDebug;

  @NonNull
  public final TextView tvInsert;

  @NonNull
  public final TextView tvInstallGoogle;

  @NonNull
  public final TextView tvRead;

  @NonNull
  public final TextView tvRequestPermission;

  private ActivityGoogleHealthBinding(@NonNull NestedScrollView rootView,
      @NonNull TextView tvCheckAvailable, @NonNull TextView tvDebug, @NonNull TextView tvInsert,
      @NonNull TextView tvInstallGoogle, @NonNull TextView tvRead,
      @NonNull TextView tvRequestPermission) {
    this.rootView = rootView;
    this.tvCheckAvailable = tvCheckAvailable;
    this.tvDebug = tvDebug;
    this.tvInsert = tvInsert;
    this.tvInstallGoogle = tvInstallGoogle;
    this.tvRead = tvRead;
    this.tvRequestPermission = tvRequestPermission;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGoogleHealthBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGoogleHealthBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches to parent directly; the parent only provides layout params, and the
    // optional addView that follows requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_google_health, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGoogleHealthBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Because id is assigned just before each lookup, breaking out leaves it pointing at the
    // missing view; checks run in the order tvCheckAvailable, tvDebug, tvInsert, tvInstallGoogle,
    // tvRead, tvRequestPermission, so if both tvInsert and tvRead are absent, only tvInsert is
    // reported.
    missingId: {
      id = R.id.tvCheckAvailable;
      TextView tvCheckAvailable = ViewBindings.findChildViewById(rootView, id);
      if (tvCheckAvailable == null) {
        break missingId;
      }

      id = R.id.tvDebug;
      TextView tvDebug = ViewBindings.findChildViewById(rootView, id);
      if (tvDebug == null) {
        break missingId;
      }

      id = R.id.tvInsert;
      TextView tvInsert = ViewBindings.findChildViewById(rootView, id);
      if (tvInsert == null) {
        break missingId;
      }

      id = R.id.tvInstallGoogle;
      TextView tvInstallGoogle = ViewBindings.findChildViewById(rootView, id);
      if (tvInstallGoogle == null) {
        break missingId;
      }

      id = R.id.tvRead;
      TextView tvRead = ViewBindings.findChildViewById(rootView, id);
      if (tvRead == null) {
        break missingId;
      }

      id = R.id.tvRequestPermission;
      TextView tvRequestPermission = ViewBindings.findChildViewById(rootView, id);
      if (tvRequestPermission == null) {
        break missingId;
      }

      // Runs only after all six lookups succeed; the root is cast rather than looked up.
      return new ActivityGoogleHealthBinding((NestedScrollView) rootView, tvCheckAvailable, tvDebug,
          tvInsert, tvInstallGoogle, tvRead, tvRequestPermission);
    }
    // Turns the integer ID left by the break into its resource name so the error identifies the
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
