/*
 * Binds the instrument type picker layout, with a ConstraintLayout as the root, to typed fields
 * for its button, header, progress bar, list, hint text and shadow. inflate builds the view tree
 * from its layout resource and passes it to bind, which checks each of the six required children
 * in order. The binding is built only when every child is found. Otherwise the resource name of
 * the first missing child goes into a NullPointerException.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.common.views.HeaderView;

public final class FragmentInstrumentTypeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnCustomInstrument;

  @NonNull
  public final HeaderView headerView;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final RecyclerView rvMainInstrumentTypes;

  @NonNull
  public final TextView tvInstrumentTypeDontSee;

  @NonNull
  public final View viewShadow;

  private FragmentInstrumentTypeBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnCustomInstrument, @NonNull HeaderView headerView,
      @NonNull ProgressBar progress, @NonNull RecyclerView rvMainInstrumentTypes,
      @NonNull TextView tvInstrumentTypeDontSee, @NonNull View viewShadow) {
    this.rootView = rootView;
    this.btnCustomInstrument = btnCustomInstrument;
    this.headerView = headerView;
    this.progress = progress;
    this.rvMainInstrumentTypes = rvMainInstrumentTypes;
    this.tvInstrumentTypeDontSee = tvInstrumentTypeDontSee;
    this.viewShadow = viewShadow;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentInstrumentTypeBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout params from a container and is left
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentInstrumentTypeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is kept apart from inflating: the parent only shapes the layout params, and
    // addView attaches the root when asked.
    View root = inflater.inflate(R.layout.fragment_instrument_type, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentInstrumentTypeBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each search, so after a break it holds the id of the view that was not
    // found, and the views after it are skipped.
    missingId: {
      id = R.id.btn_custom_instrument;
      Button btnCustomInstrument = ViewBindings.findChildViewById(rootView, id);
      if (btnCustomInstrument == null) {
        break missingId;
      }

      id = R.id.headerView;
      HeaderView headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.rv_main_instrument_types;
      RecyclerView rvMainInstrumentTypes = ViewBindings.findChildViewById(rootView, id);
      if (rvMainInstrumentTypes == null) {
        break missingId;
      }

      id = R.id.tv_instrument_type_dont_see;
      TextView tvInstrumentTypeDontSee = ViewBindings.findChildViewById(rootView, id);
      if (tvInstrumentTypeDontSee == null) {
        break missingId;
      }

      id = R.id.view_shadow;
      View viewShadow = ViewBindings.findChildViewById(rootView, id);
      if (viewShadow == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout, so a layout with another root type fails here with
      // ClassCastException rather than with the missing-view error.
      return new FragmentInstrumentTypeBinding((ConstraintLayout) rootView, btnCustomInstrument,
          headerView, progress, rvMainInstrumentTypes, tvInstrumentTypeDontSee, viewShadow);
    }
    // The resource name in the message is qualified, for example package:id/btn_custom_instrument
    // when the custom instrument button is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
