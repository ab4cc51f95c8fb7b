/*
 * Gives typed access to the fragment_plus_single_detail layout: its root ConstraintLayout, which
 * also fills the loutWrap field, and one required RecyclerView below it. inflate builds the tree
 * and always ends in bind, which throws if rc_content is absent.
 */
package com.fendebex.discover.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.discover.R;

public final class FragmentPlusSingleDetailBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout loutWrap;

  @NonNull
  public final RecyclerView rcContent;

  private FragmentPlusSingleDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout loutWrap, @NonNull RecyclerView rcContent) {
    this.rootView = rootView;
    // loutWrap is the root view itself, taken by cast in bind because the lookup only searches
    // below the root, so it is always the same object that getRoot returns.
    this.loutWrap = loutWrap;
    this.rcContent = rcContent;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPlusSingleDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPlusSingleDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach stays false so that bind receives the layout root, not parent; attaching follows and
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_plus_single_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPlusSingleDetailBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    ConstraintLayout loutWrap = (ConstraintLayout) rootView;

    int id;
    // Only rc_content is looked up, so a break leaves id holding its id for the error message.
    missingId: {
      id = R.id.rc_content;
      RecyclerView rcContent = ViewBindings.findChildViewById(rootView, id);
      if (rcContent == null) {
        break missingId;
      }

      return new FragmentPlusSingleDetailBinding((ConstraintLayout) rootView, loutWrap, rcContent);
    }
    // getResourceName gives the readable package:type/entry name of the id that was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
