/*
 * Holds references to the parts of one video item: two image views and two text views under a
 * ConstraintLayout root. Callers obtain it from an inflate overload or from bind on an existing
 * view. Both paths end in bind, which resolves every child id or throws naming the first one
 * missing.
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

public final class ItemPulseDetailVideosBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * This field is declared as an AppCompatImageView, so the layout must use an image view for this
   * id; a view of another class under the same id fails with ClassCastException when bind assigns
   * it.
   */
  @NonNull
  public final AppCompatImageView btnPulseDetailVideosPlay;

  @NonNull
  public final AppCompatImageView ivPulseDetailVideos;

  @NonNull
  public final TextView tvPulseDetailVideosTimer;

  @NonNull
  public final TextView tvPulseDetailVideosTitle;

  private ItemPulseDetailVideosBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView btnPulseDetailVideosPlay,
      @NonNull AppCompatImageView ivPulseDetailVideos, @NonNull TextView tvPulseDetailVideosTimer,
      @NonNull TextView tvPulseDetailVideosTitle) {
    this.rootView = rootView;
    this.btnPulseDetailVideosPlay = btnPulseDetailVideosPlay;
    this.ivPulseDetailVideos = ivPulseDetailVideos;
    this.tvPulseDetailVideosTimer = tvPulseDetailVideosTimer;
    this.tvPulseDetailVideosTitle = tvPulseDetailVideosTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPulseDetailVideosBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPulseDetailVideosBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached and added below only on request; with attachToParent true,
    // parent must be non-null.
    View root = inflater.inflate(R.layout.item_pulse_detail_videos, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPulseDetailVideosBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Order matters only for the error: the play image is checked first, so a layout missing every
    // child reports btn_pulse_detail_videos_play.
    missingId: {
      id = R.id.btn_pulse_detail_videos_play;
      AppCompatImageView btnPulseDetailVideosPlay = ViewBindings.findChildViewById(rootView, id);
      if (btnPulseDetailVideosPlay == null) {
        break missingId;
      }

      id = R.id.iv_pulse_detail_videos;
      AppCompatImageView ivPulseDetailVideos = ViewBindings.findChildViewById(rootView, id);
      if (ivPulseDetailVideos == null) {
        break missingId;
      }

      id = R.id.tv_pulse_detail_videos_timer;
      TextView tvPulseDetailVideosTimer = ViewBindings.findChildViewById(rootView, id);
      if (tvPulseDetailVideosTimer == null) {
        break missingId;
      }

      id = R.id.tv_pulse_detail_videos_title;
      TextView tvPulseDetailVideosTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPulseDetailVideosTitle == null) {
        break missingId;
      }

      // All four lookups succeeded to reach here; the root cast throws ClassCastException if the
      // layout root is not a ConstraintLayout.
      return new ItemPulseDetailVideosBinding((ConstraintLayout) rootView,
          btnPulseDetailVideosPlay, ivPulseDetailVideos, tvPulseDetailVideosTimer,
          tvPulseDetailVideosTitle);
    }
    // The error is a NullPointerException whose message ends with the id's resource name in
    // package:id/name form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
