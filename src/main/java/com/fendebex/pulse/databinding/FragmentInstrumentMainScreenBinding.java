/*
 * Binds the instrument main screen layout to typed fields, with a ConstraintLayout as the root.
 * Callers either inflate, which builds the layout from its resource and then binds it, or call
 * bind on a view tree they already have. bind looks up each required child by id in a fixed order
 * and builds the binding only when all seven are found. The first missing view throws a
 * NullPointerException that names its resource. The unlock button is an included layout, so it is
 * exposed as its own LayoutPlusDoneButtonBinding.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.common.views.HeaderView;

public final class FragmentInstrumentMainScreenBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LayoutPlusDoneButtonBinding btnInstrumentUnlock;

  @NonNull
  public final HeaderView headerView;

  @NonNull
  public final LinearLayoutCompat llInstrumentUnlockPlus;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final RecyclerView rvInstruments;

  @NonNull
  public final TextView tvInstrumentsPlusDescription;

  @NonNull
  public final View viewShadow;

  private FragmentInstrumentMainScreenBinding(@NonNull ConstraintLayout rootView,
      @NonNull LayoutPlusDoneButtonBinding btnInstrumentUnlock, @NonNull HeaderView headerView,
      @NonNull LinearLayoutCompat llInstrumentUnlockPlus, @NonNull ProgressBar progress,
      @NonNull RecyclerView rvInstruments, @NonNull TextView tvInstrumentsPlusDescription,
      @NonNull View viewShadow) {
    this.rootView = rootView;
    this.btnInstrumentUnlock = btnInstrumentUnlock;
    this.headerView = headerView;
    this.llInstrumentUnlockPlus = llInstrumentUnlockPlus;
    this.progress = progress;
    this.rvInstruments = rvInstruments;
    this.tvInstrumentsPlusDescription = tvInstrumentsPlusDescription;
    this.viewShadow = viewShadow;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same view that was passed to bind, already cast to ConstraintLayout.
    return rootView;
  }

  @NonNull
  public static FragmentInstrumentMainScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentInstrumentMainScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build fitting layout params; attaching is done
    // separately with addView, so the returned binding wraps the new root either way.
    View root = inflater.inflate(R.layout.fragment_instrument_main_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentInstrumentMainScreenBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before searching, so breaking out of this block leaves id set to
    // the first missing view; no later view is looked up once one fails.
    missingId: {
      id = R.id.btn_instrument_unlock;
      View btnInstrumentUnlock = ViewBindings.findChildViewById(rootView, id);
      if (btnInstrumentUnlock == null) {
        break missingId;
      }
      // The include's root view is wrapped in its own binding, so the button's children are
      // reached through that binding rather than as plain views of this layout.
      LayoutPlusDoneButtonBinding binding_btnInstrumentUnlock = LayoutPlusDoneButtonBinding.bind(btnInstrumentUnlock);

      id = R.id.headerView;
      HeaderView headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      id = R.id.ll_instrument_unlock_plus;
      LinearLayoutCompat llInstrumentUnlockPlus = ViewBindings.findChildViewById(rootView, id);
      if (llInstrumentUnlockPlus == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.rv_instruments;
      RecyclerView rvInstruments = ViewBindings.findChildViewById(rootView, id);
      if (rvInstruments == null) {
        break missingId;
      }

      id = R.id.tv_instruments_plus_description;
      TextView tvInstrumentsPlusDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvInstrumentsPlusDescription == null) {
        break missingId;
      }

      id = R.id.view_shadow;
      View viewShadow = ViewBindings.findChildViewById(rootView, id);
      if (viewShadow == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout; any other root type throws
      // ClassCastException here.
      return new FragmentInstrumentMainScreenBinding((ConstraintLayout) rootView,
          binding_btnInstrumentUnlock, headerView, llInstrumentUnlockPlus, progress, rvInstruments,
          tvInstrumentsPlusDescription, viewShadow);
    }
    // getResourceName gives a package:type/entry name, so a missing progress view yields a message
    // ending in the package name followed by ":id/progress".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
