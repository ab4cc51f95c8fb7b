/*
 * Binds the seven child views of the fragment_setlist_picker layout, including a SearchEdittext
 * and two MaterialTextViews, below a RelativeLayout root. Both inflate methods inflate the layout
 * without attaching it and then call bind. bind finds each child by ID in a fixed order and throws
 * on the first one that is absent, so every field of a returned object is non-null.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;
import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.common.views.SearchEdittext;

public final class FragmentSetlistPickerBinding implements ViewBinding {
  /**
   * The layout's root. bind casts it to RelativeLayout, so the layout must use that type at its
   * top.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView detailsView;

  @NonNull
  public final SearchEdittext edtSearch;

  @NonNull
  public final LinearLayout loutSongContent;

  @NonNull
  public final RecyclerView setlistsView;

  @NonNull
  public final TextView songNameView;

  @NonNull
  public final MaterialTextView titleTextView;

  @NonNull
  public final MaterialTextView tvSetlistLibrary;

  /**
   * Called only by bind, once all seven children are known to exist.
   */
  private FragmentSetlistPickerBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView detailsView, @NonNull SearchEdittext edtSearch,
      @NonNull LinearLayout loutSongContent, @NonNull RecyclerView setlistsView,
      @NonNull TextView songNameView, @NonNull MaterialTextView titleTextView,
      @NonNull MaterialTextView tvSetlistLibrary) {
    this.rootView = rootView;
    this.detailsView = detailsView;
    this.edtSearch = edtSearch;
    this.loutSongContent = loutSongContent;
    this.setlistsView = setlistsView;
    this.songNameView = songNameView;
    this.titleTextView = titleTextView;
    this.tvSetlistLibrary = tvSetlistLibrary;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSetlistPickerBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is left detached and has no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSetlistPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so that the inflater returns the inflated root. A non-null parent still
    // supplies the root's layout params.
    View root = inflater.inflate(R.layout.fragment_setlist_picker, parent, false);
    if (attachToParent) {
      // A parent is required whenever attachToParent is true, since addView is called on it
      // without a null check.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSetlistPickerBinding bind(@NonNull View rootView) {
    // Any missing child breaks out with its ID so the error can name it.
    int id;
    // Example: if setlistsView is missing, the first three lookups succeed, id holds
    // R.id.setlistsView after the break, and the remaining three views are skipped.
    missingId: {
      id = R.id.detailsView;
      TextView detailsView = ViewBindings.findChildViewById(rootView, id);
      if (detailsView == null) {
        break missingId;
      }

      id = R.id.edtSearch;
      SearchEdittext edtSearch = ViewBindings.findChildViewById(rootView, id);
      if (edtSearch == null) {
        break missingId;
      }

      // The ID lout_song_content is in snake_case, but it binds to the camelCase field
      // loutSongContent.
      id = R.id.lout_song_content;
      LinearLayout loutSongContent = ViewBindings.findChildViewById(rootView, id);
      if (loutSongContent == null) {
        break missingId;
      }

      id = R.id.setlistsView;
      RecyclerView setlistsView = ViewBindings.findChildViewById(rootView, id);
      if (setlistsView == null) {
        break missingId;
      }

      id = R.id.songNameView;
      TextView songNameView = ViewBindings.findChildViewById(rootView, id);
      if (songNameView == null) {
        break missingId;
      }

      id = R.id.titleTextView;
      MaterialTextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      id = R.id.tvSetlistLibrary;
      MaterialTextView tvSetlistLibrary = ViewBindings.findChildViewById(rootView, id);
      if (tvSetlistLibrary == null) {
        break missingId;
      }

      // Reached only when every lookup above has succeeded.
      return new FragmentSetlistPickerBinding((RelativeLayout) rootView, detailsView, edtSearch,
          loutSongContent, setlistsView, songNameView, titleTextView, tvSetlistLibrary);
    }
    // getResourceName gives the full name of the ID that stopped the search.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
