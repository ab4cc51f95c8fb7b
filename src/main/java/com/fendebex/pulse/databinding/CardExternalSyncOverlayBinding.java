/*
 * Binds the card_external_sync_overlay layout to typed fields. inflate builds the view tree and
 * hands its root to bind. bind finds each required child by id and either returns a binding
 * holding them or throws, naming the first id it could not find. The layout's root is itself the
 * SBExternalSyncCardView, so getRoot and externalSyncCardView refer to the same object.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.metronome.views.SBExternalSyncCardView;

public final class CardExternalSyncOverlayBinding implements ViewBinding {
  @NonNull
  private final SBExternalSyncCardView rootView;

  @NonNull
  public final ImageButton externalSyncCardImageButton;

  @NonNull
  public final SBExternalSyncCardView externalSyncCardView;

  @NonNull
  public final TextView externalSyncCardViewSubtitle;

  @NonNull
  public final TextView externalSyncCardViewTitle;

  private CardExternalSyncOverlayBinding(@NonNull SBExternalSyncCardView rootView,
      @NonNull ImageButton externalSyncCardImageButton,
      @NonNull SBExternalSyncCardView externalSyncCardView,
      @NonNull TextView externalSyncCardViewSubtitle, @NonNull TextView externalSyncCardViewTitle) {
    this.rootView = rootView;
    this.externalSyncCardImageButton = externalSyncCardImageButton;
    this.externalSyncCardView = externalSyncCardView;
    this.externalSyncCardViewSubtitle = externalSyncCardViewSubtitle;
    this.externalSyncCardViewTitle = externalSyncCardViewTitle;
  }

  @Override
  @NonNull
  public SBExternalSyncCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static CardExternalSyncOverlayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CardExternalSyncOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so the returned view is the layout root, not the parent;
    // attaching, when asked, is done by addView afterwards.
    View root = inflater.inflate(R.layout.card_external_sync_overlay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardExternalSyncOverlayBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the id being checked, so when a lookup fails the break leaves it set to that
    // id for the error message.
    missingId: {
      id = R.id.externalSyncCardImageButton;
      ImageButton externalSyncCardImageButton = rootView.findViewById(id);
      if (externalSyncCardImageButton == null) {
        break missingId;
      }

      // This is a cast, not a lookup: a root of any other type throws ClassCastException here.
      SBExternalSyncCardView externalSyncCardView = (SBExternalSyncCardView) rootView;

      id = R.id.externalSyncCardView_subtitle;
      TextView externalSyncCardViewSubtitle = rootView.findViewById(id);
      if (externalSyncCardViewSubtitle == null) {
        break missingId;
      }

      id = R.id.externalSyncCardView_title;
      TextView externalSyncCardViewTitle = rootView.findViewById(id);
      if (externalSyncCardViewTitle == null) {
        break missingId;
      }

      return new CardExternalSyncOverlayBinding((SBExternalSyncCardView) rootView,
          externalSyncCardImageButton, externalSyncCardView, externalSyncCardViewSubtitle,
          externalSyncCardViewTitle);
    }
    // Reached only through a break; getResourceName turns the numeric id into its resource name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
