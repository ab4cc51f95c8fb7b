/*
 * Binds the row_songlist_header_quote layout: the LinearLayout root, also exposed as llHeader, and
 * its tvQuote text view. inflate builds the tree and passes it to bind, which throws a
 * NullPointerException naming the ID if tvQuote is not found.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;

public final class RowSonglistHeaderQuoteBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout llHeader;

  @NonNull
  public final TextView tvQuote;

  private RowSonglistHeaderQuoteBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout llHeader, @NonNull TextView tvQuote) {
    this.rootView = rootView;
    this.llHeader = llHeader;
    this.tvQuote = tvQuote;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowSonglistHeaderQuoteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowSonglistHeaderQuoteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent true, parent must be non-null; the inflater itself never attaches, so
    // the view is added only once.
    View root = inflater.inflate(R.layout.row_songlist_header_quote, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowSonglistHeaderQuoteBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // This cast runs before any lookup, so a root that is not a LinearLayout throws
      // ClassCastException even if tvQuote exists.
      LinearLayout llHeader = (LinearLayout) rootView;

      id = R.id.tvQuote;
      TextView tvQuote = ViewBindings.findChildViewById(rootView, id);
      if (tvQuote == null) {
        break missingId;
      }

      return new RowSonglistHeaderQuoteBinding((LinearLayout) rootView, llHeader, tvQuote);
    }
    // Only reached through the break, where id is R.id.tvQuote.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
