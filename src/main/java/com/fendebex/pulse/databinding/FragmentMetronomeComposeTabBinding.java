/*
 * Binds the fragment_metronome_compose_tab layout to seventeen child views under a RelativeLayout
 * root. These are the accents view, the context menu, the subdivision and time-signature buttons
 * with their labels, count and total texts, a muted label, a logo and a duration progress bar
 * inside its own layout. inflate creates the tree and hands its root to bind. bind resolves each
 * child by id in field order and constructs the binding only when all are found; otherwise it
 * throws NullPointerException carrying the first missing id's resource name.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textview.MaterialTextView;
import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.metronome.views.AccentViewLayout;

public final class FragmentMetronomeComposeTabBinding implements ViewBinding {
  /**
   * Top of the layout; bind casts the given view to RelativeLayout, so a different root type
   * throws ClassCastException.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AccentViewLayout accentsView;

  @NonNull
  public final RelativeLayout bottomLayout;

  @NonNull
  public final ImageButton contextMenuButton;

  @NonNull
  public final FrameLayout contextMenuButtonContainerView;

  @NonNull
  public final ImageView contextMenuIcon;

  @NonNull
  public final TextView countTextView;

  @NonNull
  public final ImageView logoView;

  @NonNull
  public final TextView modifierInfoTextView;

  @NonNull
  public final FrameLayout mutedLabelView;

  /**
   * pbDuration sits alongside songDurationView and totalTextView; this class only exposes these
   * views and sets no progress or text on them.
   */
  @NonNull
  public final ProgressBar pbDuration;

  @NonNull
  public final RelativeLayout songDurationView;

  @NonNull
  public final ImageButton subdivisionButton;

  @NonNull
  public final FrameLayout subdivisionContainerView;

  /**
   * subdivisionTextView and timeSignatureTextView are typed as MaterialTextView, so the layout
   * must use that class or a subclass for these ids.
   */
  @NonNull
  public final MaterialTextView subdivisionTextView;

  @NonNull
  public final ImageButton timeSignatureButton;

  @NonNull
  public final MaterialTextView timeSignatureTextView;

  @NonNull
  public final TextView totalTextView;

  private FragmentMetronomeComposeTabBinding(@NonNull RelativeLayout rootView,
      @NonNull AccentViewLayout accentsView, @NonNull RelativeLayout bottomLayout,
      @NonNull ImageButton contextMenuButton,
      @NonNull FrameLayout contextMenuButtonContainerView, @NonNull ImageView contextMenuIcon,
      @NonNull TextView countTextView, @NonNull ImageView logoView,
      @NonNull TextView modifierInfoTextView, @NonNull FrameLayout mutedLabelView,
      @NonNull ProgressBar pbDuration, @NonNull RelativeLayout songDurationView,
      @NonNull ImageButton subdivisionButton, @NonNull FrameLayout subdivisionContainerView,
      @NonNull MaterialTextView subdivisionTextView, @NonNull ImageButton timeSignatureButton,
      @NonNull MaterialTextView timeSignatureTextView, @NonNull TextView totalTextView) {
    this.rootView = rootView;
    this.accentsView = accentsView;
    this.bottomLayout = bottomLayout;
    this.contextMenuButton = contextMenuButton;
    this.contextMenuButtonContainerView = contextMenuButtonContainerView;
    this.contextMenuIcon = contextMenuIcon;
    this.countTextView = countTextView;
    this.logoView = logoView;
    this.modifierInfoTextView = modifierInfoTextView;
    this.mutedLabelView = mutedLabelView;
    this.pbDuration = pbDuration;
    this.songDurationView = songDurationView;
    this.subdivisionButton = subdivisionButton;
    this.subdivisionContainerView = subdivisionContainerView;
    this.subdivisionTextView = subdivisionTextView;
    this.timeSignatureButton = timeSignatureButton;
    this.timeSignatureTextView = timeSignatureTextView;
    this.totalTextView = totalTextView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Same object bind received, so callers can add or inspect the whole layout through it.
    return rootView;
  }

  @NonNull
  public static FragmentMetronomeComposeTabBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent and no attachment; the caller adds getRoot() to a container
    // itself if needed.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMetronomeComposeTabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only for layout params; attachToRoot stays false so the layout root
    // comes back, and addView attaches it when attachToParent is true, which needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.fragment_metronome_compose_tab, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMetronomeComposeTabBinding bind(@NonNull View rootView) {
    // Holds the id currently being looked up; each failed check breaks out of the labeled block
    // with id still set to that view.
    int id;
    missingId: {
      // Lookups start with accentsView and follow field order; when several views are missing, the
      // error reports only the first one in this order.
      id = R.id.accentsView;
      AccentViewLayout accentsView = rootView.findViewById(id);
      if (accentsView == null) {
        break missingId;
      }

      id = R.id.bottomLayout;
      RelativeLayout bottomLayout = rootView.findViewById(id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = R.id.contextMenuButton;
      ImageButton contextMenuButton = rootView.findViewById(id);
      if (contextMenuButton == null) {
        break missingId;
      }

      id = R.id.contextMenuButtonContainerView;
      FrameLayout contextMenuButtonContainerView = rootView.findViewById(id);
      if (contextMenuButtonContainerView == null) {
        break missingId;
      }

      id = R.id.contextMenuIcon;
      ImageView contextMenuIcon = rootView.findViewById(id);
      if (contextMenuIcon == null) {
        break missingId;
      }

      id = R.id.countTextView;
      TextView countTextView = rootView.findViewById(id);
      if (countTextView == null) {
        break missingId;
      }

      id = R.id.logoView;
      ImageView logoView = rootView.findViewById(id);
      if (logoView == null) {
        break missingId;
      }

      id = R.id.modifierInfoTextView;
      TextView modifierInfoTextView = rootView.findViewById(id);
      if (modifierInfoTextView == null) {
        break missingId;
      }

      id = R.id.mutedLabelView;
      FrameLayout mutedLabelView = rootView.findViewById(id);
      if (mutedLabelView == null) {
        break missingId;
      }

      id = R.id.pbDuration;
      // The result type comes from the variable, so a view with this id that is not a ProgressBar
      // throws ClassCastException instead of returning null.
      ProgressBar pbDuration = rootView.findViewById(id);
      if (pbDuration == null) {
        break missingId;
      }

      id = R.id.songDurationView;
      RelativeLayout songDurationView = rootView.findViewById(id);
      if (songDurationView == null) {
        break missingId;
      }

      id = R.id.subdivisionButton;
      ImageButton subdivisionButton = rootView.findViewById(id);
      if (subdivisionButton == null) {
        break missingId;
      }

      id = R.id.subdivisionContainerView;
      FrameLayout subdivisionContainerView = rootView.findViewById(id);
      if (subdivisionContainerView == null) {
        break missingId;
      }

      id = R.id.subdivisionTextView;
      MaterialTextView subdivisionTextView = rootView.findViewById(id);
      if (subdivisionTextView == null) {
        break missingId;
      }

      id = R.id.timeSignatureButton;
      ImageButton timeSignatureButton = rootView.findViewById(id);
      if (timeSignatureButton == null) {
        break missingId;
      }

      id = R.id.timeSignatureTextView;
      MaterialTextView timeSignatureTextView = rootView.findViewById(id);
      if (timeSignatureTextView == null) {
        break missingId;
      }

      id = R.id.totalTextView;
      TextView totalTextView = rootView.findViewById(id);
      if (totalTextView == null) {
        break missingId;
      }

      // Reached only when all seventeen lookups returned a view.
      return new FragmentMetronomeComposeTabBinding((RelativeLayout) rootView, accentsView,
          bottomLayout, contextMenuButton, contextMenuButtonContainerView, contextMenuIcon,
          countTextView, logoView, modifierInfoTextView, mutedLabelView, pbDuration,
          songDurationView, subdivisionButton, subdivisionContainerView, subdivisionTextView,
          timeSignatureButton, timeSignatureTextView, totalTextView);
    }
    // Example: if mutedLabelView is absent, the checks before it pass, id equals
    // R.id.mutedLabelView, and the thrown message ends with that id's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
