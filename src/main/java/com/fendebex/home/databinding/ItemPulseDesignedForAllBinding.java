/*
 * Binds a ConstraintLayout item holding two images and two text views. Both inflate forms end in
 * bind, which looks up the four child ids one after another. It throws a NullPointerException
 * naming the first one not found; otherwise it builds the instance, whose final fields are never
 * reassigned.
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

public final class ItemPulseDesignedForAllBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView ivPulseDetailDesignedForAll;

  @NonNull
  public final AppCompatImageView ivPulseDetailDesignedForAllProfile;

  @NonNull
  public final TextView tvPulseDetailDesignedForAllId;

  @NonNull
  public final TextView tvPulseDetailDesignedForAllName;

  private ItemPulseDesignedForAllBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView ivPulseDetailDesignedForAll,
      @NonNull AppCompatImageView ivPulseDetailDesignedForAllProfile,
      @NonNull TextView tvPulseDetailDesignedForAllId,
      @NonNull TextView tvPulseDetailDesignedForAllName) {
    this.rootView = rootView;
    this.ivPulseDetailDesignedForAll = ivPulseDetailDesignedForAll;
    this.ivPulseDetailDesignedForAllProfile = ivPulseDetailDesignedForAllProfile;
    this.tvPulseDetailDesignedForAllId = tvPulseDetailDesignedForAllId;
    this.tvPulseDetailDesignedForAllName = tvPulseDetailDesignedForAllName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPulseDesignedForAllBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate(inflater, null, false); the returned root has no parent until a caller
    // adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPulseDesignedForAllBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false resolves layout params against it without adding the view yet; a
    // later addView with attachToParent true adds it once.
    View root = inflater.inflate(R.layout.item_pulse_designed_for_all, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPulseDesignedForAllBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // The four searches share one failure path: break exits the block to the throw, carrying the
    // id of the view just looked up. For a layout lacking only
    // tv_pulse_detail_designed_for_all_name, three lookups succeed and the error names that fourth
    // id.
    missingId: {
      id = R.id.iv_pulse_detail_designed_for_all;
      AppCompatImageView ivPulseDetailDesignedForAll = ViewBindings.findChildViewById(rootView, id);
      if (ivPulseDetailDesignedForAll == null) {
        break missingId;
      }

      id = R.id.iv_pulse_detail_designed_for_all_profile;
      AppCompatImageView ivPulseDetailDesignedForAllProfile = ViewBindings.findChildViewById(rootView, id);
      if (ivPulseDetailDesignedForAllProfile == null) {
        break missingId;
      }

      id = R.id.tv_pulse_detail_designed_for_all_id;
      TextView tvPulseDetailDesignedForAllId = ViewBindings.findChildViewById(rootView, id);
      if (tvPulseDetailDesignedForAllId == null) {
        break missingId;
      }

      id = R.id.tv_pulse_detail_designed_for_all_name;
      TextView tvPulseDetailDesignedForAllName = ViewBindings.findChildViewById(rootView, id);
      if (tvPulseDetailDesignedForAllName == null) {
        break missingId;
      }

      // The constructor receives rootView cast to ConstraintLayout; if the layout root is another
      // type, this cast throws after all four children have already been found.
      return new ItemPulseDesignedForAllBinding((ConstraintLayout) rootView,
          ivPulseDetailDesignedForAll, ivPulseDetailDesignedForAllProfile,
          tvPulseDetailDesignedForAllId, tvPulseDetailDesignedForAllName);
    }
    // getResourceName turns the integer id into its package:id/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
