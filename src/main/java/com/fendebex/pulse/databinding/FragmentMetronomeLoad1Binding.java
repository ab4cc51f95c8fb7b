/*
 * Turns the fragment_metronome_load1 layout into typed fields. inflate inflates the layout and
 * hands the root to bind. bind finds each required view under that root and throws on the first
 * absent one with a message naming it; otherwise it builds the instance through the private
 * constructor. Unlike the other fields, layoutHeader holds a nested RowSonglistHeaderBinding, so
 * the included header's own views are reached through that object.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.metronome.views.AbletonProgressView;
import com.fendebex.pulse.ui.metronome.views.AccentsMarker;

/**
 * Immutable once built: every field is final and assigned only in the private constructor.
 */
public final class FragmentMetronomeLoad1Binding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clSongLayout;

  @NonNull
  public final FrameLayout flAbletonProgress;

  @NonNull
  public final FrameLayout flMessage;

  @NonNull
  public final Guideline glBottomMain;

  @NonNull
  public final Guideline glLeftMain;

  @NonNull
  public final Guideline glRightMain;

  @NonNull
  public final Guideline glTopMain;

  /**
   * Typed as a binding, not a view. bind wraps the included header's view with
   * RowSonglistHeaderBinding.bind before storing it here.
   */
  @NonNull
  public final RowSonglistHeaderBinding layoutHeader;

  @NonNull
  public final LinearLayout llMessage;

  @NonNull
  public final LinearLayout llParent;

  @NonNull
  public final TextView messageView;

  @NonNull
  public final AbletonProgressView pbAbletonProgress;

  @NonNull
  public final RecyclerView rvSongs;

  @NonNull
  public final AccentsMarker vAccent;

  /**
   * Private so that only bind, after its null checks, can create instances.
   */
  private FragmentMetronomeLoad1Binding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clSongLayout, @NonNull FrameLayout flAbletonProgress,
      @NonNull FrameLayout flMessage, @NonNull Guideline glBottomMain,
      @NonNull Guideline glLeftMain, @NonNull Guideline glRightMain, @NonNull Guideline glTopMain,
      @NonNull RowSonglistHeaderBinding layoutHeader, @NonNull LinearLayout llMessage,
      @NonNull LinearLayout llParent, @NonNull TextView messageView,
      @NonNull AbletonProgressView pbAbletonProgress, @NonNull RecyclerView rvSongs,
      @NonNull AccentsMarker vAccent) {
    this.rootView = rootView;
    this.clSongLayout = clSongLayout;
    this.flAbletonProgress = flAbletonProgress;
    this.flMessage = flMessage;
    this.glBottomMain = glBottomMain;
    this.glLeftMain = glLeftMain;
    this.glRightMain = glRightMain;
    this.glTopMain = glTopMain;
    this.layoutHeader = layoutHeader;
    this.llMessage = llMessage;
    this.llParent = llParent;
    this.messageView = messageView;
    this.pbAbletonProgress = pbAbletonProgress;
    this.rvSongs = rvSongs;
    this.vAccent = vAccent;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment, leaving placement in a view tree to the caller.
   */
  @NonNull
  public static FragmentMetronomeLoad1Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent only supplies layout params during inflation. Attaching happens afterwards with
   * addView, so that bind receives the layout root rather than the parent. parent must be non-null
   * whenever attachToParent is true.
   */
  @NonNull
  public static FragmentMetronomeLoad1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_metronome_load1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMetronomeLoad1Binding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first missing view.
    int id;
    // Fourteen views are checked in a fixed order, and the first failure breaks out with id naming
    // that view. For example, a missing flMessage after clSongLayout and flAbletonProgress were
    // found leaves id equal to R.id.flMessage.
    missingId: {
      id = R.id.clSongLayout;
      ConstraintLayout clSongLayout = ViewBindings.findChildViewById(rootView, id);
      if (clSongLayout == null) {
        break missingId;
      }

      id = R.id.flAbletonProgress;
      FrameLayout flAbletonProgress = ViewBindings.findChildViewById(rootView, id);
      if (flAbletonProgress == null) {
        break missingId;
      }

      id = R.id.flMessage;
      FrameLayout flMessage = ViewBindings.findChildViewById(rootView, id);
      if (flMessage == null) {
        break missingId;
      }

      id = R.id.glBottomMain;
      Guideline glBottomMain = ViewBindings.findChildViewById(rootView, id);
      if (glBottomMain == null) {
        break missingId;
      }

      id = R.id.glLeftMain;
      Guideline glLeftMain = ViewBindings.findChildViewById(rootView, id);
      if (glLeftMain == null) {
        break missingId;
      }

      id = R.id.glRightMain;
      Guideline glRightMain = ViewBindings.findChildViewById(rootView, id);
      if (glRightMain == null) {
        break missingId;
      }

      id = R.id.glTopMain;
      Guideline glTopMain = ViewBindings.findChildViewById(rootView, id);
      if (glTopMain == null) {
        break missingId;
      }

      id = R.id.layoutHeader;
      // Looked up as a plain View because only its presence is checked here; reading the header's
      // contents is left to the nested binding.
      View layoutHeader = ViewBindings.findChildViewById(rootView, id);
      if (layoutHeader == null) {
        break missingId;
      }
      // The nested bind runs before the remaining lookups. Only the resulting binding object, not
      // the raw header view, is passed to the constructor.
      RowSonglistHeaderBinding binding_layoutHeader = RowSonglistHeaderBinding.bind(layoutHeader);

      id = R.id.llMessage;
      LinearLayout llMessage = ViewBindings.findChildViewById(rootView, id);
      if (llMessage == null) {
        break missingId;
      }

      id = R.id.llParent;
      LinearLayout llParent = ViewBindings.findChildViewById(rootView, id);
      if (llParent == null) {
        break missingId;
      }

      id = R.id.messageView;
      TextView messageView = ViewBindings.findChildViewById(rootView, id);
      if (messageView == null) {
        break missingId;
      }

      id = R.id.pbAbletonProgress;
      AbletonProgressView pbAbletonProgress = ViewBindings.findChildViewById(rootView, id);
      if (pbAbletonProgress == null) {
        break missingId;
      }

      id = R.id.rvSongs;
      RecyclerView rvSongs = ViewBindings.findChildViewById(rootView, id);
      if (rvSongs == null) {
        break missingId;
      }

      id = R.id.vAccent;
      AccentsMarker vAccent = ViewBindings.findChildViewById(rootView, id);
      if (vAccent == null) {
        break missingId;
      }

      // The root is cast, not checked, so a root that is not a ConstraintLayout fails with
      // ClassCastException after all lookups pass.
      return new FragmentMetronomeLoad1Binding((ConstraintLayout) rootView, clSongLayout,
          flAbletonProgress, flMessage, glBottomMain, glLeftMain, glRightMain, glTopMain,
          binding_layoutHeader, llMessage, llParent, messageView, pbAbletonProgress, rvSongs,
          vAccent);
    }
    // Reached only by break. The full resource name of the failing id makes the exception say
    // which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
