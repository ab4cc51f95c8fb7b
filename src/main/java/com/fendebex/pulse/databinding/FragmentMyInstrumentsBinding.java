/*
 * Collects references to the views of R.layout.fragment_my_instruments into one object. inflate
 * builds that tree and hands it to bind. bind looks up 13 child ids in a fixed order, wraps the
 * view found under btn_instrument_unlock in a LayoutPlusDoneButtonBinding, and passes everything
 * to the private constructor. The first id not found ends the lookups with a NullPointerException
 * that names it.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.common.views.HeaderView;

@SuppressWarnings("all")
public final class FragmentMyInstrumentsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * It is held as TextView rather than Button, so any TextView satisfies this lookup. That
   * includes a Button, which extends TextView.
   */
  @NonNull
  public final TextView btnClearSelection;

  @NonNull
  public final Button btnInstrumentDone;

  /**
   * This holds the object LayoutPlusDoneButtonBinding.bind made from the view under
   * btn_instrument_unlock, not that view itself.
   */
  @NonNull
  public final LayoutPlusDoneButtonBinding btnInstrumentUnlock;

  @NonNull
  public final HeaderView headerView;

  @NonNull
  public final LinearLayoutCompat llInstrumentDone;

  @NonNull
  public final LinearLayoutCompat llInstrumentUnlockPlus;

  @NonNull
  public final NestedScrollView nsvMyInstrument;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final RecyclerView rvInstruments;

  @NonNull
  public final TextView tvInstrumentsPlusDescription;

  @NonNull
  public final TextView tvMyInstruments;

  @NonNull
  public final View vGradient;

  @NonNull
  public final View viewShadow;

  private FragmentMyInstrumentsBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView btnClearSelection, @NonNull Button btnInstrumentDone,
      @NonNull LayoutPlusDoneButtonBinding btnInstrumentUnlock, @NonNull HeaderView headerView,
      @NonNull LinearLayoutCompat llInstrumentDone,
      @NonNull LinearLayoutCompat llInstrumentUnlockPlus, @NonNull NestedScrollView nsvMyInstrument,
      @NonNull ProgressBar progress, @NonNull RecyclerView rvInstruments,
      @NonNull TextView tvInstrumentsPlusDescription, @NonNull TextView tvMyInstruments,
      @NonNull View vGradient, @NonNull View viewShadow) {
    this.rootView = rootView;
    this.btnClearSelection = btnClearSelection;
    this.btnInstrumentDone = btnInstrumentDone;
    this.btnInstrumentUnlock = btnInstrumentUnlock;
    this.headerView = headerView;
    this.llInstrumentDone = llInstrumentDone;
    this.llInstrumentUnlockPlus = llInstrumentUnlockPlus;
    this.nsvMyInstrument = nsvMyInstrument;
    this.progress = progress;
    this.rvInstruments = rvInstruments;
    this.tvInstrumentsPlusDescription = tvInstrumentsPlusDescription;
    this.tvMyInstruments = tvMyInstruments;
    this.vGradient = vGradient;
    this.viewShadow = viewShadow;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMyInstrumentsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMyInstrumentsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToRoot) {
    // The parent is passed only for layout params. Attaching happens below through addView, which
    // needs a non-null parent whenever attachToRoot is true.
    View root = inflater.inflate(R.layout.fragment_my_instruments, parent, false);
    if (attachToRoot) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMyInstrumentsBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id first. A break therefore leaves id naming the failing view for the code
    // after this block, and all later lookups are skipped.
    missingId: {
      id = R.id.btn_clear_selection;
      TextView btnClearSelection = ViewBindings.findChildViewById(rootView, id);
      if (btnClearSelection == null) {
        break missingId;
      }

      id = R.id.btn_instrument_done;
      Button btnInstrumentDone = ViewBindings.findChildViewById(rootView, id);
      if (btnInstrumentDone == null) {
        break missingId;
      }

      id = R.id.btn_instrument_unlock;
      // It is fetched as a plain View because only its presence is checked here. Typed access
      // comes from the nested binding made from it just below.
      View btnInstrumentUnlock = ViewBindings.findChildViewById(rootView, id);
      if (btnInstrumentUnlock == null) {
        break missingId;
      }
      // This runs only after the null check above, so the nested bind always receives a real view.
      // Whatever that call does runs before headerView and the rest are looked up.
      LayoutPlusDoneButtonBinding binding_btnInstrumentUnlock = LayoutPlusDoneButtonBinding.bind(btnInstrumentUnlock);

      id = R.id.headerView;
      HeaderView headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      id = R.id.ll_instrument_done;
      LinearLayoutCompat llInstrumentDone = ViewBindings.findChildViewById(rootView, id);
      if (llInstrumentDone == null) {
        break missingId;
      }

      id = R.id.ll_instrument_unlock_plus;
      LinearLayoutCompat llInstrumentUnlockPlus = ViewBindings.findChildViewById(rootView, id);
      if (llInstrumentUnlockPlus == null) {
        break missingId;
      }

      id = R.id.nsv_my_instrument;
      NestedScrollView nsvMyInstrument = ViewBindings.findChildViewById(rootView, id);
      if (nsvMyInstrument == null) {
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

      id = R.id.tv_my_instruments;
      TextView tvMyInstruments = ViewBindings.findChildViewById(rootView, id);
      if (tvMyInstruments == null) {
        break missingId;
      }

      id = R.id.v_gradient;
      View vGradient = ViewBindings.findChildViewById(rootView, id);
      if (vGradient == null) {
        break missingId;
      }

      id = R.id.view_shadow;
      View viewShadow = ViewBindings.findChildViewById(rootView, id);
      if (viewShadow == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only here, after every lookup. A root of another type
      // therefore throws ClassCastException even when all 13 children exist.
      return new FragmentMyInstrumentsBinding((ConstraintLayout) rootView, btnClearSelection,
          btnInstrumentDone, binding_btnInstrumentUnlock, headerView, llInstrumentDone,
          llInstrumentUnlockPlus, nsvMyInstrument, progress, rvInstruments,
          tvInstrumentsPlusDescription, tvMyInstruments, vGradient, viewShadow);
    }
    // This turns the failing integer id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
