/*
 * Binds the fragment_setlist_fragment layout to a HeaderView, a RecyclerView and a plain View
 * below a RelativeLayout root. Both inflate methods end in bind. bind finds the three children by
 * ID in a fixed order and throws on the first missing one.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.common.views.HeaderView;

public final class FragmentSetlistFragmentBinding implements ViewBinding {
  /**
   * bind casts the layout's root to RelativeLayout, so the layout must have one at its top.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final HeaderView headerView;

  @NonNull
  public final RecyclerView songsView;

  @NonNull
  public final View viewShadow;

  /**
   * Only bind builds instances, after all three children have been found.
   */
  private FragmentSetlistFragmentBinding(@NonNull RelativeLayout rootView,
      @NonNull HeaderView headerView, @NonNull RecyclerView songsView, @NonNull View viewShadow) {
    this.rootView = rootView;
    this.headerView = headerView;
    this.songsView = songsView;
    this.viewShadow = viewShadow;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSetlistFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSetlistFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater returns the root itself because attach is false. Attaching, when asked for,
    // happens below and needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_setlist_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSetlistFragmentBinding bind(@NonNull View rootView) {
    // Any missing child breaks out with its ID so the error can name it.
    int id;
    // Example: if songsView is missing, headerView is found, id stays at R.id.songsView, and
    // view_shadow is never looked up.
    missingId: {
      id = R.id.headerView;
      HeaderView headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      id = R.id.songsView;
      RecyclerView songsView = ViewBindings.findChildViewById(rootView, id);
      if (songsView == null) {
        break missingId;
      }

      // The snake_case ID view_shadow maps to the viewShadow field.
      id = R.id.view_shadow;
      View viewShadow = ViewBindings.findChildViewById(rootView, id);
      if (viewShadow == null) {
        break missingId;
      }

      return new FragmentSetlistFragmentBinding((RelativeLayout) rootView, headerView, songsView,
          viewShadow);
    }
    // Names the failing ID in full for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
