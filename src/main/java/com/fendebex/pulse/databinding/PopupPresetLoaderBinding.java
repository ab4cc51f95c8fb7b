/*
 * Binds a popup layout rooted at a CardView with three LinearLayout entries: edit setlist, load
 * setlist and load song. inflate creates the view tree and passes its root to bind. bind resolves
 * each entry by id and throws if any is absent, so every field of a returned instance is non-null.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;

public final class PopupPresetLoaderBinding implements ViewBinding {
  /**
   * Typed as CardView so getRoot can return the card without a cast at call sites.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final LinearLayout llEditSetlist;

  @NonNull
  public final LinearLayout llLoadSetlist;

  @NonNull
  public final LinearLayout llLoadSong;

  private PopupPresetLoaderBinding(@NonNull CardView rootView, @NonNull LinearLayout llEditSetlist,
      @NonNull LinearLayout llLoadSetlist, @NonNull LinearLayout llLoadSong) {
    this.rootView = rootView;
    this.llEditSetlist = llEditSetlist;
    this.llLoadSetlist = llLoadSetlist;
    this.llLoadSong = llLoadSong;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupPresetLoaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupPresetLoaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns the layout root itself and not the parent.
    // Attaching is then done by hand with addView.
    View root = inflater.inflate(R.layout.popup_preset_loader, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupPresetLoaderBinding bind(@NonNull View rootView) {
    int id;
    // ViewBindings.findChildViewById returns null when no view under the root has the id. Each
    // null jumps out of this labelled block with id set to the failing lookup.
    missingId: {
      id = R.id.ll_edit_setlist;
      LinearLayout llEditSetlist = ViewBindings.findChildViewById(rootView, id);
      if (llEditSetlist == null) {
        break missingId;
      }

      id = R.id.ll_load_setlist;
      LinearLayout llLoadSetlist = ViewBindings.findChildViewById(rootView, id);
      if (llLoadSetlist == null) {
        break missingId;
      }

      id = R.id.ll_load_song;
      LinearLayout llLoadSong = ViewBindings.findChildViewById(rootView, id);
      if (llLoadSong == null) {
        break missingId;
      }

      return new PopupPresetLoaderBinding((CardView) rootView, llEditSetlist, llLoadSetlist,
          llLoadSong);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
