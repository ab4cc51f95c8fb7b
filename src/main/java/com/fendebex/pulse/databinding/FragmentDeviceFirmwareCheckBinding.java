/*
 * Binds the fragment_device_firmware_check layout to a holder of fourteen required child views
 * under a RelativeLayout root, among them a ViewFlipper, a RecyclerView, a ProgressBar and several
 * TextViews. Both inflate overloads produce the view tree and pass its root to bind. bind resolves
 * the ids in the same order as the fields are declared and builds the holder only when all are
 * present. A missing id ends the lookups at once and surfaces as a NullPointerException naming
 * that id.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;

public final class FragmentDeviceFirmwareCheckBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout detailsLayout;

  /**
   * Typed as plain View, so any view class may carry the divider id.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final Button doneButton;

  @NonNull
  public final LinearLayout explainLayout;

  @NonNull
  public final TextView firmwareSizeTextView;

  @NonNull
  public final TextView infoTextView;

  /**
   * A RelativeLayout child with id layout_one, separate from the root that getRoot returns.
   */
  @NonNull
  public final RelativeLayout layoutOne;

  @NonNull
  public final ImageView logoView;

  @NonNull
  public final TextView newUpdateView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView fendebexView;

  @NonNull
  public final TextView versionTextView;

  @NonNull
  public final ViewFlipper viewFlipper;

  /**
   * Private, so instances come only from bind, which passes a non-null view for every argument.
   */
  private FragmentDeviceFirmwareCheckBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout detailsLayout, @NonNull View divider, @NonNull Button doneButton,
      @NonNull LinearLayout explainLayout, @NonNull TextView firmwareSizeTextView,
      @NonNull TextView infoTextView, @NonNull RelativeLayout layoutOne,
      @NonNull ImageView logoView, @NonNull TextView newUpdateView,
      @NonNull ProgressBar progressBar, @NonNull RecyclerView recyclerView,
      @NonNull TextView fendebexView, @NonNull TextView versionTextView,
      @NonNull ViewFlipper viewFlipper) {
    this.rootView = rootView;
    this.detailsLayout = detailsLayout;
    this.divider = divider;
    this.doneButton = doneButton;
    this.explainLayout = explainLayout;
    this.firmwareSizeTextView = firmwareSizeTextView;
    this.infoTextView = infoTextView;
    this.layoutOne = layoutOne;
    this.logoView = logoView;
    this.newUpdateView = newUpdateView;
    this.progressBar = progressBar;
    this.recyclerView = recyclerView;
    this.fendebexView = fendebexView;
    this.versionTextView = versionTextView;
    this.viewFlipper = viewFlipper;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDeviceFirmwareCheckBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means no parent layout params for the root and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDeviceFirmwareCheckBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attaching is requested, so the inflater returns the layout's
    // own root rather than parent; bind needs that root for its lookups and its RelativeLayout
    // cast.
    View root = inflater.inflate(R.layout.fragment_device_firmware_check, parent, false);
    if (attachToParent) {
      // A true attachToParent needs a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDeviceFirmwareCheckBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which is reported in the exception.
    int id;
    // Each lookup below either continues or breaks out of this block; the only normal exit is the
    // return, so reaching the lines after the block means a view was missing.
    missingId: {
      id = R.id.detailsLayout;
      LinearLayout detailsLayout = ViewBindings.findChildViewById(rootView, id);
      if (detailsLayout == null) {
        break missingId;
      }

      id = R.id.divider;
      // Accepts any View subclass; the other lookups assign the generic result to a narrower type,
      // which casts it, so a wrongly typed view there fails with ClassCastException instead.
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.doneButton;
      Button doneButton = ViewBindings.findChildViewById(rootView, id);
      if (doneButton == null) {
        break missingId;
      }

      id = R.id.explainLayout;
      LinearLayout explainLayout = ViewBindings.findChildViewById(rootView, id);
      if (explainLayout == null) {
        break missingId;
      }

      id = R.id.firmwareSizeTextView;
      TextView firmwareSizeTextView = ViewBindings.findChildViewById(rootView, id);
      if (firmwareSizeTextView == null) {
        break missingId;
      }

      id = R.id.infoTextView;
      TextView infoTextView = ViewBindings.findChildViewById(rootView, id);
      if (infoTextView == null) {
        break missingId;
      }

      id = R.id.layout_one;
      RelativeLayout layoutOne = ViewBindings.findChildViewById(rootView, id);
      if (layoutOne == null) {
        break missingId;
      }

      id = R.id.logoView;
      ImageView logoView = ViewBindings.findChildViewById(rootView, id);
      if (logoView == null) {
        break missingId;
      }

      id = R.id.newUpdateView;
      TextView newUpdateView = ViewBindings.findChildViewById(rootView, id);
      if (newUpdateView == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // Lookups stop at the first null: with recyclerView absent, id stays R.id.recyclerView, and
      // fendebexView, versionTextView and viewFlipper are never searched.
      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.fendebexView;
      TextView fendebexView = ViewBindings.findChildViewById(rootView, id);
      if (fendebexView == null) {
        break missingId;
      }

      id = R.id.versionTextView;
      TextView versionTextView = ViewBindings.findChildViewById(rootView, id);
      if (versionTextView == null) {
        break missingId;
      }

      id = R.id.viewFlipper;
      ViewFlipper viewFlipper = ViewBindings.findChildViewById(rootView, id);
      if (viewFlipper == null) {
        break missingId;
      }

      // The root cast runs only after all fourteen children are found.
      return new FragmentDeviceFirmwareCheckBinding((RelativeLayout) rootView, detailsLayout,
          divider, doneButton, explainLayout, firmwareSizeTextView, infoTextView, layoutOne,
          logoView, newUpdateView, progressBar, recyclerView, fendebexView, versionTextView,
          viewFlipper);
    }
    // Turns the id that failed into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
