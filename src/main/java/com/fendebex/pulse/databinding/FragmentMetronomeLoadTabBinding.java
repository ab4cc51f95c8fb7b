/*
 * Holds typed references to the six views of the fragment_metronome_load_tab layout, whose root is
 * a RelativeLayout, so callers can reach them without repeated lookups. Both inflate overloads end
 * in bind. bind looks up each view by id in a fixed order and builds the holder only when all six
 * are found. The first missing id stops binding with a NullPointerException naming that resource.
 * The fields are final and set once, so a holder always reflects the view tree it was bound from.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.metronome.views.AccentViewLayout;

public final class FragmentMetronomeLoadTabBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, while the child views are public fields for direct
   * access.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView headerTextView;

  @NonNull
  public final RelativeLayout headerView;

  @NonNull
  public final TextView messageView;

  @NonNull
  public final ImageView moreButton;

  @NonNull
  public final AccentViewLayout presetAccentView;

  @NonNull
  public final RecyclerView recyclerView;

  private FragmentMetronomeLoadTabBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView headerTextView, @NonNull RelativeLayout headerView,
      @NonNull TextView messageView, @NonNull ImageView moreButton,
      @NonNull AccentViewLayout presetAccentView, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.headerTextView = headerTextView;
    this.headerView = headerView;
    this.messageView = messageView;
    this.moreButton = moreButton;
    this.presetAccentView = presetAccentView;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMetronomeLoadTabBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root gets no container layout params and is left unattached for the
    // caller to add.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMetronomeLoadTabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when a parent is given, so the parent only supplies
    // layout params. Attaching happens below, so bind always receives this layout's own root. If
    // attachToParent is true, parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.fragment_metronome_load_tab, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMetronomeLoadTabBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Each step stores its id before checking the result, so a break leaves id on the missing
    // view. For example, if presetAccentView is absent, id equals R.id.presetAccentView,
    // recyclerView is never searched, and the message names that resource.
    missingId: {
      id = R.id.headerTextView;
      TextView headerTextView = rootView.findViewById(id);
      if (headerTextView == null) {
        break missingId;
      }

      id = R.id.headerView;
      RelativeLayout headerView = rootView.findViewById(id);
      if (headerView == null) {
        break missingId;
      }

      id = R.id.messageView;
      TextView messageView = rootView.findViewById(id);
      if (messageView == null) {
        break missingId;
      }

      id = R.id.moreButton;
      ImageView moreButton = rootView.findViewById(id);
      if (moreButton == null) {
        break missingId;
      }

      id = R.id.presetAccentView;
      AccentViewLayout presetAccentView = rootView.findViewById(id);
      if (presetAccentView == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      // The cast requires the root to be a RelativeLayout; any other root type throws
      // ClassCastException.
      return new FragmentMetronomeLoadTabBinding((RelativeLayout) rootView, headerTextView,
          headerView, messageView, moreButton, presetAccentView, recyclerView);
    }
    // Reached only through a break; getResourceName turns the numeric id into its readable
    // resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
