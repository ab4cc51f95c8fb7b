/*
 * Binds a small ConstraintLayout item with one image and one text view. The inflate overloads
 * create the view and call bind, which finds both ids and either returns a new instance or throws
 * for the first missing one.
 */
package com.fendebex.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.home.R;

public final class ItemPulsePressQuotesBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView ivPressQuotes;

  @NonNull
  public final TextView tvPressQuotes;

  private ItemPulsePressQuotesBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView ivPressQuotes, @NonNull TextView tvPressQuotes) {
    this.rootView = rootView;
    this.ivPressQuotes = ivPressQuotes;
    this.tvPressQuotes = tvPressQuotes;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPulsePressQuotesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPulsePressQuotesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach the view; addView below attaches it when asked, which requires
    // a non-null parent.
    View root = inflater.inflate(R.layout.item_pulse_press_quotes, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPulsePressQuotesBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Since id is set before each search, a layout missing both views reports iv_press_quotes, the
    // first one tried, and tv_press_quotes is never searched.
    missingId: {
      id = R.id.iv_press_quotes;
      AppCompatImageView ivPressQuotes = ViewBindings.findChildViewById(rootView, id);
      if (ivPressQuotes == null) {
        break missingId;
      }

      id = R.id.tv_press_quotes;
      TextView tvPressQuotes = ViewBindings.findChildViewById(rootView, id);
      if (tvPressQuotes == null) {
        break missingId;
      }

      // The root is cast only after both children are found, so a wrong root type gives
      // ClassCastException instead of the missing-view error.
      return new ItemPulsePressQuotesBinding((ConstraintLayout) rootView, ivPressQuotes,
          tvPressQuotes);
    }
    // getResourceName supplies the readable package:id/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
