/*
 * Binds a popup menu layout rooted at a RelativeLayout and holds its five LinearLayout option rows
 * as fields. Both inflate overloads inflate the layout and pass the root to bind. bind looks each
 * row up by id in a fixed order and throws on the first one missing, so an instance always holds
 * all five.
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

public final class PopupMenuSetlistBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout loutDelete;

  @NonNull
  public final LinearLayout loutDuplicate;

  @NonNull
  public final LinearLayout loutEdit;

  @NonNull
  public final LinearLayout loutLoadInMetro;

  @NonNull
  public final LinearLayout loutShare;

  private PopupMenuSetlistBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout loutDelete, @NonNull LinearLayout loutDuplicate,
      @NonNull LinearLayout loutEdit, @NonNull LinearLayout loutLoadInMetro,
      @NonNull LinearLayout loutShare) {
    this.rootView = rootView;
    this.loutDelete = loutDelete;
    this.loutDuplicate = loutDuplicate;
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
  public static PopupMenuSetlistBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no parent layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupMenuSetlistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false even when attaching, so the inflater returns the layout's own root rather than
    // the parent. The root is added separately below, so parent must be non-null whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.popup_menu_setlist, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupMenuSetlistBinding bind(@NonNull View rootView) {
    int id;
    // id holds the most recently looked-up id. Any null lookup breaks out of this labelled block
    // with id still naming that view, and the code after the block turns it into the error
    // message.
    missingId: {
      id = R.id.lout_delete;
      LinearLayout loutDelete = ViewBindings.findChildViewById(rootView, id);
      if (loutDelete == null) {
        break missingId;
      }

      id = R.id.lout_duplicate;
      LinearLayout loutDuplicate = ViewBindings.findChildViewById(rootView, id);
      if (loutDuplicate == null) {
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

      // The cast throws ClassCastException if rootView is not a RelativeLayout, for example when
      // bind is given a view from a different layout.
      return new PopupMenuSetlistBinding((RelativeLayout) rootView, loutDelete, loutDuplicate,
          loutEdit, loutLoadInMetro, loutShare);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
