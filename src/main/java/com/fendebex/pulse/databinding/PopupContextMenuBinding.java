/*
 * Gives typed access to the popup_context_menu layout: a CardView root with five LinearLayout
 * rows, each reachable through its own public field. inflate builds the card, attaches it to a
 * parent only on request, then calls bind; bind can also wrap a card inflated elsewhere. bind
 * resolves the rows by id in declaration order and builds the instance only when all five exist,
 * so callers can attach listeners to every row without null checks.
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

public final class PopupContextMenuBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final LinearLayout llIncTempoChange;

  @NonNull
  public final LinearLayout llMutedBeatsTrainer;

  @NonNull
  public final LinearLayout llSongDuration;

  @NonNull
  public final LinearLayout llStopWatch;

  @NonNull
  public final LinearLayout llTurnOffModifier;

  private PopupContextMenuBinding(@NonNull CardView rootView,
      @NonNull LinearLayout llIncTempoChange, @NonNull LinearLayout llMutedBeatsTrainer,
      @NonNull LinearLayout llSongDuration, @NonNull LinearLayout llStopWatch,
      @NonNull LinearLayout llTurnOffModifier) {
    this.rootView = rootView;
    this.llIncTempoChange = llIncTempoChange;
    this.llMutedBeatsTrainer = llMutedBeatsTrainer;
    this.llSongDuration = llSongDuration;
    this.llStopWatch = llStopWatch;
    this.llTurnOffModifier = llTurnOffModifier;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupContextMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupContextMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed for layout parameters only, so the returned view is the CardView
    // itself; attaching happens next and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.popup_context_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupContextMenuBinding bind(@NonNull View rootView) {
    // Each lookup breaks out on failure so the missing ID can be reported.
    int id;
    missingId: {
      // Order matters for the error: with ll_stop_watch and ll_turn_off_modifier both absent, id
      // holds R.id.ll_stop_watch at the break and that name appears in the message.
      id = R.id.ll_inc_tempo_change;
      LinearLayout llIncTempoChange = ViewBindings.findChildViewById(rootView, id);
      if (llIncTempoChange == null) {
        break missingId;
      }

      id = R.id.ll_muted_beats_trainer;
      LinearLayout llMutedBeatsTrainer = ViewBindings.findChildViewById(rootView, id);
      if (llMutedBeatsTrainer == null) {
        break missingId;
      }

      id = R.id.ll_song_duration;
      LinearLayout llSongDuration = ViewBindings.findChildViewById(rootView, id);
      if (llSongDuration == null) {
        break missingId;
      }

      id = R.id.ll_stop_watch;
      LinearLayout llStopWatch = ViewBindings.findChildViewById(rootView, id);
      if (llStopWatch == null) {
        break missingId;
      }

      id = R.id.ll_turn_off_modifier;
      LinearLayout llTurnOffModifier = ViewBindings.findChildViewById(rootView, id);
      if (llTurnOffModifier == null) {
        break missingId;
      }

      // The CardView cast throws ClassCastException when the root is some other view type, even
      // after every row was found.
      return new PopupContextMenuBinding((CardView) rootView, llIncTempoChange, llMutedBeatsTrainer,
          llSongDuration, llStopWatch, llTurnOffModifier);
    }
    // getResourceName yields the full package:id/name form of the id left from the failed lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
