/*
 * Binds the fragment_core_onboarding_type_scanning layout, which has a progress bar with text, a
 * refresh image button, a RecyclerView for scanned devices and two title texts. The two inflate
 * methods always end in bind. bind resolves seven children under the root and passes them to the
 * private constructor, so the public fields stay fixed for the binding's lifetime.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;

public final class FragmentCoreOnboardingTypeScanningBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * A RelativeLayout separate from the root. It is found among the root's descendants, so it is
   * never the root view itself.
   */
  @NonNull
  public final RelativeLayout bottomLayout;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView progressTextView;

  @NonNull
  public final ImageButton refreshButton;

  /**
   * bind only locates this list. It attaches no adapter or layout manager, so callers must set
   * them before items can appear.
   */
  @NonNull
  public final RecyclerView rvScannedDevices;

  @NonNull
  public final TextView tvSubtitle;

  @NonNull
  public final TextView tvTitle;

  private FragmentCoreOnboardingTypeScanningBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout bottomLayout, @NonNull ProgressBar progressBar,
      @NonNull TextView progressTextView, @NonNull ImageButton refreshButton,
      @NonNull RecyclerView rvScannedDevices, @NonNull TextView tvSubtitle,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.bottomLayout = bottomLayout;
    this.progressBar = progressBar;
    this.progressTextView = progressTextView;
    this.refreshButton = refreshButton;
    this.rvScannedDevices = rvScannedDevices;
    this.tvSubtitle = tvSubtitle;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Returns the view that bind received. Its type is RelativeLayout because of the cast in bind.
    return rootView;
  }

  @NonNull
  public static FragmentCoreOnboardingTypeScanningBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Passing no parent means the root's layout parameters are not resolved against a container,
    // and nothing is added anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCoreOnboardingTypeScanningBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that inflate returns the layout root itself. The optional
    // addView below is the only place attaching happens, and it needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_core_onboarding_type_scanning, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCoreOnboardingTypeScanningBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.bottomLayout;
      // A child with this ID but a different view type throws ClassCastException on this
      // assignment instead of taking the missing-ID path.
      RelativeLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progressTextView;
      TextView progressTextView = ViewBindings.findChildViewById(rootView, id);
      if (progressTextView == null) {
        break missingId;
      }

      id = R.id.refreshButton;
      // The layout element must be an ImageButton or a subclass of it, because the assignment
      // casts to ImageButton.
      ImageButton refreshButton = ViewBindings.findChildViewById(rootView, id);
      if (refreshButton == null) {
        break missingId;
      }

      id = R.id.rvScannedDevices;
      RecyclerView rvScannedDevices = ViewBindings.findChildViewById(rootView, id);
      if (rvScannedDevices == null) {
        break missingId;
      }

      id = R.id.tvSubtitle;
      TextView tvSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubtitle == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root view must itself be a RelativeLayout; otherwise this cast throws after all seven
      // lookups have passed.
      return new FragmentCoreOnboardingTypeScanningBinding((RelativeLayout) rootView, bottomLayout,
          progressBar, progressTextView, refreshButton, rvScannedDevices, tvSubtitle, tvTitle);
    }
    // id is the ID of the first lookup that returned null. For example, with rvScannedDevices
    // absent, the message ends with the resource name for R.id.rvScannedDevices.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
