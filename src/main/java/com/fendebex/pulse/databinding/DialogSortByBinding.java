/*
 * Wraps the sort-by dialog layout with direct references to its radio group, its three sort radio
 * buttons, the title text and the OK text view, so callers need no repeated lookups. Either
 * inflate overload inflates R.layout.dialog_sort_by and passes the root to bind. A caller can also
 * call bind directly on a view inflated elsewhere. bind resolves each child ID and builds the
 * object only after all six are found, so a returned instance holds no null views. The root must
 * be a RelativeLayout because bind casts it.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;

public final class DialogSortByBinding implements ViewBinding {
  /**
   * Exposed only through getRoot, which returns it as RelativeLayout rather than plain View.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView btnOk;

  @NonNull
  public final RadioGroup radioGroup;

  @NonNull
  public final RadioButton rbSortByDateCreated;

  @NonNull
  public final RadioButton rbSortByLastPlayed;

  @NonNull
  public final RadioButton rbSortByName;

  @NonNull
  public final TextView tvSortBy;

  private DialogSortByBinding(@NonNull RelativeLayout rootView, @NonNull TextView btnOk,
      @NonNull RadioGroup radioGroup, @NonNull RadioButton rbSortByDateCreated,
      @NonNull RadioButton rbSortByLastPlayed, @NonNull RadioButton rbSortByName,
      @NonNull TextView tvSortBy) {
    this.rootView = rootView;
    this.btnOk = btnOk;
    this.radioGroup = radioGroup;
    this.rbSortByDateCreated = rbSortByDateCreated;
    this.rbSortByLastPlayed = rbSortByLastPlayed;
    this.rbSortByName = rbSortByName;
    this.tvSortBy = tvSortBy;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSortByBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no parent to build layout params from, so layout
    // attributes on the root tag are not turned into params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSortByBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false even when attaching, because with true the inflater returns the
    // parent instead of the inflated root, and bind would then search and cast the wrong view. The
    // parent still supplies layout params.
    View root = inflater.inflate(R.layout.dialog_sort_by, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null, since it is dereferenced here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSortByBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block to report its ID.
    int id;
    // IDs are tried in a fixed order and id keeps the last one tried, so only the first missing
    // view is reported. For example, with both radioGroup and tvSortBy absent, the message names
    // radioGroup.
    missingId: {
      id = R.id.btnOk;
      TextView btnOk = ViewBindings.findChildViewById(rootView, id);
      if (btnOk == null) {
        break missingId;
      }

      id = R.id.radioGroup;
      RadioGroup radioGroup = ViewBindings.findChildViewById(rootView, id);
      if (radioGroup == null) {
        break missingId;
      }

      id = R.id.rbSortByDateCreated;
      RadioButton rbSortByDateCreated = ViewBindings.findChildViewById(rootView, id);
      if (rbSortByDateCreated == null) {
        break missingId;
      }

      id = R.id.rbSortByLastPlayed;
      RadioButton rbSortByLastPlayed = ViewBindings.findChildViewById(rootView, id);
      if (rbSortByLastPlayed == null) {
        break missingId;
      }

      id = R.id.rbSortByName;
      RadioButton rbSortByName = ViewBindings.findChildViewById(rootView, id);
      if (rbSortByName == null) {
        break missingId;
      }

      id = R.id.tvSortBy;
      TextView tvSortBy = ViewBindings.findChildViewById(rootView, id);
      if (tvSortBy == null) {
        break missingId;
      }

      // The cast assumes the layout root is a RelativeLayout; any other root type fails here with
      // ClassCastException instead of the missing-view error.
      return new DialogSortByBinding((RelativeLayout) rootView, btnOk, radioGroup,
          rbSortByDateCreated, rbSortByLastPlayed, rbSortByName, tvSortBy);
    }
    // Turns the numeric ID into its resource name, of the form package:id/entry, for the message;
    // for example, a missing OK view yields "com.fendebex.pulse:id/btnOk".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
