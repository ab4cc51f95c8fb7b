/*
 * Binds the popup menu layout for a setlist row: a RelativeLayout root holding two LinearLayout
 * options, edit and remove from setlist. inflate feeds the inflated root to bind, which finds both
 * options by id and throws naming the first one missing.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;

public final class PopupMenuSetlistRhythmRowBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout loutEdit;

  @NonNull
  public final LinearLayout loutRemoveFromSetlist;

  private PopupMenuSetlistRhythmRowBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout loutEdit, @NonNull LinearLayout loutRemoveFromSetlist) {
    this.rootView = rootView;
    this.loutEdit = loutEdit;
    this.loutRemoveFromSetlist = loutRemoveFromSetlist;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupMenuSetlistRhythmRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupMenuSetlistRhythmRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here; attachment happens through addView below, so parent must
    // be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.popup_menu_setlist_rhythm_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupMenuSetlistRhythmRowBinding bind(@NonNull View rootView) {
    int id;
    // Lookup order fixes which id is reported. If both views were missing, the error names
    // lout_edit, because the block exits at the first null.
    missingId: {
      id = R.id.lout_edit;
      LinearLayout loutEdit = ViewBindings.findChildViewById(rootView, id);
      if (loutEdit == null) {
        break missingId;
      }

      id = R.id.lout_remove_from_setlist;
      LinearLayout loutRemoveFromSetlist = ViewBindings.findChildViewById(rootView, id);
      if (loutRemoveFromSetlist == null) {
        break missingId;
      }

      // Casting fails with ClassCastException if the root is not a RelativeLayout.
      return new PopupMenuSetlistRhythmRowBinding((RelativeLayout) rootView, loutEdit,
          loutRemoveFromSetlist);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
