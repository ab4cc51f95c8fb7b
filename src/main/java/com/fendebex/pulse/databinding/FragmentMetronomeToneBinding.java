/*
 * Gives typed access to the fragment_metronome_tone layout, whose root is a ScrollView containing
 * a tone accent header, a labelled switch and a RecyclerView. inflate creates the tree, and bind
 * resolves the four children in order: label, switch, list, header. It throws on the first child
 * that is absent. getRoot is typed as ScrollView, so callers need no cast to use it as one.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.common.views.TealSwitchCompat;
import com.fendebex.pulse.ui.metronome.views.MetronomeToneAccentView;

public final class FragmentMetronomeToneBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final AppCompatTextView itemLabel;

  @NonNull
  public final TealSwitchCompat itemSwitch;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final MetronomeToneAccentView topView;

  private FragmentMetronomeToneBinding(@NonNull ScrollView rootView,
      @NonNull AppCompatTextView itemLabel, @NonNull TealSwitchCompat itemSwitch,
      @NonNull RecyclerView recyclerView, @NonNull MetronomeToneAccentView topView) {
    this.rootView = rootView;
    this.itemLabel = itemLabel;
    this.itemSwitch = itemSwitch;
    this.recyclerView = recyclerView;
    this.topView = topView;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMetronomeToneBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMetronomeToneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent lends layout params only; it must be non-null when attachToParent is true,
    // because the root is added to it by hand below.
    View root = inflater.inflate(R.layout.fragment_metronome_tone, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMetronomeToneBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out with its id.
    int id;
    missingId: {
      id = R.id.item_label;
      AppCompatTextView itemLabel = ViewBindings.findChildViewById(rootView, id);
      if (itemLabel == null) {
        break missingId;
      }

      id = R.id.item_switch;
      // A typed lookup: a view with this id that is not a TealSwitchCompat fails with
      // ClassCastException at this assignment instead of yielding null.
      TealSwitchCompat itemSwitch = ViewBindings.findChildViewById(rootView, id);
      if (itemSwitch == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.topView;
      MetronomeToneAccentView topView = ViewBindings.findChildViewById(rootView, id);
      if (topView == null) {
        break missingId;
      }

      // The ScrollView cast throws ClassCastException for any other root, even if all four
      // children were found.
      return new FragmentMetronomeToneBinding((ScrollView) rootView, itemLabel, itemSwitch,
          recyclerView, topView);
    }
    // If item_switch is absent, for example, id still holds that value here, so the message names
    // item_switch and not the label found before it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
