/*
 * Binds the song-picker layout, whose root is a RelativeLayout, into a holder for its search field
 * and list. inflate builds the tree and calls bind, which requires both children and throws naming
 * the first one it cannot find.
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
import com.fendebex.pulse.ui.common.views.SearchEdittext;

/**
 * Only the private constructor, reached from bind after both lookups succeed, creates instances.
 */
public final class FragmentSongPickerBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final SearchEdittext edtSearch;

  @NonNull
  public final RecyclerView setlistsView;

  private FragmentSongPickerBinding(@NonNull RelativeLayout rootView,
      @NonNull SearchEdittext edtSearch, @NonNull RecyclerView setlistsView) {
    this.rootView = rootView;
    this.edtSearch = edtSearch;
    this.setlistsView = setlistsView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSongPickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A true attachToParent with a null parent throws NullPointerException at addView.
   */
  @NonNull
  public static FragmentSongPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_song_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * edtSearch is checked before setlistsView, so when both are absent the error names edtSearch; a
   * root that is not a RelativeLayout fails the cast with ClassCastException.
   */
  @NonNull
  public static FragmentSongPickerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.edtSearch;
      SearchEdittext edtSearch = ViewBindings.findChildViewById(rootView, id);
      if (edtSearch == null) {
        break missingId;
      }

      id = R.id.setlistsView;
      RecyclerView setlistsView = ViewBindings.findChildViewById(rootView, id);
      if (setlistsView == null) {
        break missingId;
      }

      return new FragmentSongPickerBinding((RelativeLayout) rootView, edtSearch, setlistsView);
    }
    // The int id is turned into its readable resource name before it goes into the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
