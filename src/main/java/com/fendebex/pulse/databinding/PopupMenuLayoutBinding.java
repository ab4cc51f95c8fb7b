/*
 * Gives typed access to the popup_menu_layout layout: a RelativeLayout root with five LinearLayout
 * entries held in public fields. inflate creates the views, adds the root to a parent only when
 * asked, then runs bind; bind may also be called on a view inflated elsewhere. bind resolves the
 * five ids in declaration order and builds the instance only when each is found, so the fields are
 * never null; a missing id ends in a NullPointerException carrying its resource name.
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

public final class PopupMenuLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout loutAddSetlist;

  @NonNull
  public final LinearLayout loutDelete;

  @NonNull
  public final LinearLayout loutEdit;

  @NonNull
  public final LinearLayout loutLoadInMetro;

  @NonNull
  public final LinearLayout loutShare;

  private PopupMenuLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout loutAddSetlist, @NonNull LinearLayout loutDelete,
      @NonNull LinearLayout loutEdit, @NonNull LinearLayout loutLoadInMetro,
      @NonNull LinearLayout loutShare) {
    this.rootView = rootView;
    this.loutAddSetlist = loutAddSetlist;
    this.loutDelete = loutDelete;
    this.loutEdit = loutEdit;
    this.loutLoadInMetro = loutLoadInMetro;
    this.loutShare = loutShare;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupMenuLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupMenuLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attachToRoot false gives the root matching layout parameters while
    // returning the root itself, which the RelativeLayout cast in bind depends on.
    View root = inflater.inflate(R.layout.popup_menu_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupMenuLayoutBinding bind(@NonNull View rootView) {
    // Each lookup breaks out on failure so the missing ID can be reported.
    int id;
    missingId: {
      // If several entries are missing, the earliest in this order is reported; for example,
      // lout_edit and lout_share both absent yields lout_edit in the message.
      id = R.id.lout_add_setlist;
      LinearLayout loutAddSetlist = ViewBindings.findChildViewById(rootView, id);
      if (loutAddSetlist == null) {
        break missingId;
      }

      id = R.id.lout_delete;
      LinearLayout loutDelete = ViewBindings.findChildViewById(rootView, id);
      if (loutDelete == null) {
        break missingId;
      }

      id = R.id.lout_edit;
      LinearLayout loutEdit = ViewBindings.findChildViewById(rootView, id);
      if (loutEdit == null) {
        break missingId;
      }

      id = R.id.lout_load_in_metro;
      LinearLayout loutLoadInMetro = ViewBindings.findChildViewById(rootView, id);
      if (loutLoadInMetro == null) {
        break missingId;
      }

      id = R.id.lout_share;
      LinearLayout loutShare = ViewBindings.findChildViewById(rootView, id);
      if (loutShare == null) {
        break missingId;
      }

      // Throws ClassCastException when the root is not a RelativeLayout, after all lookups
      // succeeded.
      return new PopupMenuLayoutBinding((RelativeLayout) rootView, loutAddSetlist, loutDelete,
          loutEdit, loutLoadInMetro, loutShare);
    }
    // getResourceName uses the id from the failing lookup, so the message identifies the exact
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
