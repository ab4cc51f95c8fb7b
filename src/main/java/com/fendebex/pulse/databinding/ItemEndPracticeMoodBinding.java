/*
 * Binds a single-image mood item whose root is a LinearLayoutCompat. bind looks up the emoji image
 * under the root and returns a holder for both. If the image is missing, it throws
 * NullPointerException with the resource name of iv_emoji.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;

public final class ItemEndPracticeMoodBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final AppCompatImageView ivEmoji;

  private ItemEndPracticeMoodBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatImageView ivEmoji) {
    this.rootView = rootView;
    this.ivEmoji = ivEmoji;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemEndPracticeMoodBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout attributes have no container to produce params for, and
    // the view stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemEndPracticeMoodBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_end_practice_mood, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemEndPracticeMoodBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.iv_emoji;
      // The result is assigned straight to AppCompatImageView. A view with this id of another
      // class fails with ClassCastException here rather than returning null.
      AppCompatImageView ivEmoji = ViewBindings.findChildViewById(rootView, id);
      if (ivEmoji == null) {
        break missingId;
      }

      return new ItemEndPracticeMoodBinding((LinearLayoutCompat) rootView, ivEmoji);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
