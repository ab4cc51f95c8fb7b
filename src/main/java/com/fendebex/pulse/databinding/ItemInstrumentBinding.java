package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;

/**
 * Binds item_instrument: one instrument row with its icon, names and selection tick.
 */
public final class ItemInstrumentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivInstrumentsIcon;

  @NonNull
  public final RadioButton rbInstrumentTick;

  @NonNull
  public final TextView tvInstrumentBrandName;

  @NonNull
  public final TextView tvInstrumentModelName;

  @NonNull
  public final TextView tvInstrumentNickname;

  @NonNull
  public final TextView tvInstrumentTitle;

  private ItemInstrumentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivInstrumentsIcon, @NonNull RadioButton rbInstrumentTick,
      @NonNull TextView tvInstrumentBrandName, @NonNull TextView tvInstrumentModelName,
      @NonNull TextView tvInstrumentNickname, @NonNull TextView tvInstrumentTitle) {
    this.rootView = rootView;
    this.ivInstrumentsIcon = ivInstrumentsIcon;
    this.rbInstrumentTick = rbInstrumentTick;
    this.tvInstrumentBrandName = tvInstrumentBrandName;
    this.tvInstrumentModelName = tvInstrumentModelName;
    this.tvInstrumentNickname = tvInstrumentNickname;
    this.tvInstrumentTitle = tvInstrumentTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemInstrumentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemInstrumentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_instrument, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemInstrumentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.iv_instruments_icon;
      ImageView ivInstrumentsIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivInstrumentsIcon == null) {
        break missingId;
      }

      id = R.id.rb_instrument_tick;
      RadioButton rbInstrumentTick = ViewBindings.findChildViewById(rootView, id);
      if (rbInstrumentTick == null) {
        break missingId;
      }

      id = R.id.tv_instrument_brand_name;
      TextView tvInstrumentBrandName = ViewBindings.findChildViewById(rootView, id);
      if (tvInstrumentBrandName == null) {
        break missingId;
      }

      id = R.id.tv_instrument_model_name;
      TextView tvInstrumentModelName = ViewBindings.findChildViewById(rootView, id);
      if (tvInstrumentModelName == null) {
        break missingId;
      }

      id = R.id.tv_instrument_nickname;
      TextView tvInstrumentNickname = ViewBindings.findChildViewById(rootView, id);
      if (tvInstrumentNickname == null) {
        break missingId;
      }

      id = R.id.tv_instrument_title;
      TextView tvInstrumentTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvInstrumentTitle == null) {
        break missingId;
      }

      return new ItemInstrumentBinding((ConstraintLayout) rootView, ivInstrumentsIcon, rbInstrumentTick, tvInstrumentBrandName, tvInstrumentModelName, tvInstrumentNickname, tvInstrumentTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
