/*
 * Binds the fragment_plus_single_detail layout, whose root serves both as the binding root and as
 * loutWrap, and which has one required child, rc_content.
 */
package com.fendebex.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.home.R;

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
    View root = inflater.inflate(R.layout.fragment_plus_single_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPlusSingleDetailBinding bind(@NonNull View rootView) {
    // The root itself is the loutWrap view, taken by a cast instead of a child lookup, so loutWrap
    // and getRoot return the same object, and a root that is not a ConstraintLayout fails here
    // with a ClassCastException.
    ConstraintLayout loutWrap = (ConstraintLayout) rootView;

    int id;
    missingId: {
      // The only required child; if it is absent, id still holds rc_content and the exception
      // below names it.
      id = R.id.rc_content;
      RecyclerView rcContent = ViewBindings.findChildViewById(rootView, id);
      if (rcContent == null) {
        break missingId;
      }

      return new FragmentPlusSingleDetailBinding((ConstraintLayout) rootView, loutWrap, rcContent);
    }
    // Resolves the numeric ID to its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
