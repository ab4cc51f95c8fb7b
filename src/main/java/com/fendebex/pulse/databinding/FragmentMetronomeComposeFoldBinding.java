/*
 * Holds typed references to the views of the fragment_metronome_compose_fold layout whose ids are
 * listed in bind, so callers read fields instead of repeating lookups. Every instance comes from
 * bind. The two inflate overloads inflate the layout and then call bind. bind finds each view
 * under the given root in a fixed order and passes them all, with the root, to the private
 * constructor. If any lookup comes back null, bind throws instead of returning a partly filled
 * object, so every public field of a returned instance is non-null. The object holds only these
 * references and keeps no other state.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.metronome.views.AbletonProgressView;
import com.fendebex.pulse.ui.metronome.views.AccentsMarker;
import com.fendebex.pulse.ui.metronome.views.MetronomeButton;
import com.fendebex.pulse.ui.metronome.views.MetronomeContextButton;

/**
 * All fields are final and are set once by the private constructor, so an instance never changes
 * which views it points to.
 */
public final class FragmentMetronomeComposeFoldBinding implements ViewBinding {
  /**
   * The inflated layout root itself, kept private and exposed through getRoot. bind casts it to
   * ConstraintLayout, so the layout's root must be of that type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clSongDuration;

  @NonNull
  public final FrameLayout flAbletonProgress;

  /**
   * The eleven Guideline fields are bound and null-checked like any other view. As
   * ConstraintLayout guidelines they position other views and draw nothing themselves.
   */
  @NonNull
  public final Guideline glB1End;

  @NonNull
  public final Guideline glB1Start;

  @NonNull
  public final Guideline glB2End;

  @NonNull
  public final Guideline glB2Start;

  @NonNull
  public final Guideline glB3End;

  @NonNull
  public final Guideline glB3Start;

  @NonNull
  public final Guideline glLeftMain;

  @NonNull
  public final Guideline glLogoEnd;

  @NonNull
  public final Guideline glLogoStart;

  @NonNull
  public final Guideline glRightMain;

  @NonNull
  public final Guideline glTopMain;

  @NonNull
  public final ImageView ivLogo;

  @NonNull
  public final MetronomeContextButton mbContextMenu;

  @NonNull
  public final MetronomeButton mbSubdivision;

  @NonNull
  public final MetronomeButton mbTimeSignature;

  @NonNull
  public final AbletonProgressView pbAbletonProgress;

  @NonNull
  public final ProgressBar pbDuration;

  @NonNull
  public final ProgressBar pbTempoChange;

  @NonNull
  public final TextView tvBeatsTrainerInfo;

  @NonNull
  public final TextView tvCount;

  @NonNull
  public final TextView tvModifierInfo;

  @NonNull
  public final TextView tvMuted;

  @NonNull
  public final TextView tvTempoChangeInfo;

  @NonNull
  public final TextView tvTotal;

  @NonNull
  public final AccentsMarker vAccent;

  @NonNull
  public final View vGuideLine;

  /**
   * Private so that instances come only from bind, which has already null-checked each argument.
   * It just stores the references.
   */
  private FragmentMetronomeComposeFoldBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clSongDuration, @NonNull FrameLayout flAbletonProgress,
      @NonNull Guideline glB1End, @NonNull Guideline glB1Start, @NonNull Guideline glB2End,
      @NonNull Guideline glB2Start, @NonNull Guideline glB3End, @NonNull Guideline glB3Start,
      @NonNull Guideline glLeftMain, @NonNull Guideline glLogoEnd, @NonNull Guideline glLogoStart,
      @NonNull Guideline glRightMain, @NonNull Guideline glTopMain, @NonNull ImageView ivLogo,
      @NonNull MetronomeContextButton mbContextMenu, @NonNull MetronomeButton mbSubdivision,
      @NonNull MetronomeButton mbTimeSignature, @NonNull AbletonProgressView pbAbletonProgress,
      @NonNull ProgressBar pbDuration, @NonNull ProgressBar pbTempoChange,
      @NonNull TextView tvBeatsTrainerInfo, @NonNull TextView tvCount,
      @NonNull TextView tvModifierInfo, @NonNull TextView tvMuted,
      @NonNull TextView tvTempoChangeInfo, @NonNull TextView tvTotal, @NonNull AccentsMarker vAccent,
      @NonNull View vGuideLine) {
    this.rootView = rootView;
    this.clSongDuration = clSongDuration;
    this.flAbletonProgress = flAbletonProgress;
    this.glB1End = glB1End;
    this.glB1Start = glB1Start;
    this.glB2End = glB2End;
    this.glB2Start = glB2Start;
    this.glB3End = glB3End;
    this.glB3Start = glB3Start;
    this.glLeftMain = glLeftMain;
    this.glLogoEnd = glLogoEnd;
    this.glLogoStart = glLogoStart;
    this.glRightMain = glRightMain;
    this.glTopMain = glTopMain;
    this.ivLogo = ivLogo;
    this.mbContextMenu = mbContextMenu;
    this.mbSubdivision = mbSubdivision;
    this.mbTimeSignature = mbTimeSignature;
    this.pbAbletonProgress = pbAbletonProgress;
    this.pbDuration = pbDuration;
    this.pbTempoChange = pbTempoChange;
    this.tvBeatsTrainerInfo = tvBeatsTrainerInfo;
    this.tvCount = tvCount;
    this.tvModifierInfo = tvModifierInfo;
    this.tvMuted = tvMuted;
    this.tvTempoChangeInfo = tvTempoChangeInfo;
    this.tvTotal = tvTotal;
    this.vAccent = vAccent;
    this.vGuideLine = vGuideLine;
  }

  /**
   * Satisfies ViewBinding by returning the root stored at construction, the same view that was
   * passed to bind.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is attached
   * nowhere. The caller must add it to a view tree itself.
   */
  @NonNull
  public static FragmentMetronomeComposeFoldBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater always gets false for attachToRoot, so parent only supplies layout params and the
   * inflater returns the layout root rather than the parent, which is what bind needs. Attaching
   * then happens here by hand. When attachToParent is true, parent must be non-null or addView
   * throws NullPointerException.
   */
  @NonNull
  public static FragmentMetronomeComposeFoldBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_metronome_compose_fold, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Performs no inflation, so it can also wrap a view tree inflated elsewhere, as long as that
   * tree contains all 28 ids and its root is a ConstraintLayout.
   */
  @NonNull
  public static FragmentMetronomeComposeFoldBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first missing view.
    int id;
    // Any failed check uses break to jump past the return to the error path below. The return at
    // the end of the block runs only after all 28 lookups succeed.
    missingId: {
      // id is set before each lookup rather than after it. For example, if clSongDuration and
      // flAbletonProgress are found but glB1End is not, id still equals R.id.glB1End at the throw.
      id = R.id.clSongDuration;
      // findChildViewById returns null for an absent id, and its generic result is assigned
      // straight to the declared type. A view of the wrong class under this id therefore fails
      // here with ClassCastException, not at the null check.
      ConstraintLayout clSongDuration = ViewBindings.findChildViewById(rootView, id);
      if (clSongDuration == null) {
        break missingId;
      }

      id = R.id.flAbletonProgress;
      FrameLayout flAbletonProgress = ViewBindings.findChildViewById(rootView, id);
      if (flAbletonProgress == null) {
        break missingId;
      }

      id = R.id.glB1End;
      Guideline glB1End = ViewBindings.findChildViewById(rootView, id);
      if (glB1End == null) {
        break missingId;
      }

      id = R.id.glB1Start;
      Guideline glB1Start = ViewBindings.findChildViewById(rootView, id);
      if (glB1Start == null) {
        break missingId;
      }

      id = R.id.glB2End;
      Guideline glB2End = ViewBindings.findChildViewById(rootView, id);
      if (glB2End == null) {
        break missingId;
      }

      id = R.id.glB2Start;
      Guideline glB2Start = ViewBindings.findChildViewById(rootView, id);
      if (glB2Start == null) {
        break missingId;
      }

      id = R.id.glB3End;
      Guideline glB3End = ViewBindings.findChildViewById(rootView, id);
      if (glB3End == null) {
        break missingId;
      }

      id = R.id.glB3Start;
      Guideline glB3Start = ViewBindings.findChildViewById(rootView, id);
      if (glB3Start == null) {
        break missingId;
      }

      id = R.id.glLeftMain;
      Guideline glLeftMain = ViewBindings.findChildViewById(rootView, id);
      if (glLeftMain == null) {
        break missingId;
      }

      id = R.id.glLogoEnd;
      Guideline glLogoEnd = ViewBindings.findChildViewById(rootView, id);
      if (glLogoEnd == null) {
        break missingId;
      }

      id = R.id.glLogoStart;
      Guideline glLogoStart = ViewBindings.findChildViewById(rootView, id);
      if (glLogoStart == null) {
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

      id = R.id.ivLogo;
      ImageView ivLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivLogo == null) {
        break missingId;
      }

      id = R.id.mbContextMenu;
      MetronomeContextButton mbContextMenu = ViewBindings.findChildViewById(rootView, id);
      if (mbContextMenu == null) {
        break missingId;
      }

      id = R.id.mbSubdivision;
      MetronomeButton mbSubdivision = ViewBindings.findChildViewById(rootView, id);
      if (mbSubdivision == null) {
        break missingId;
      }

      id = R.id.mbTimeSignature;
      MetronomeButton mbTimeSignature = ViewBindings.findChildViewById(rootView, id);
      if (mbTimeSignature == null) {
        break missingId;
      }

      id = R.id.pbAbletonProgress;
      AbletonProgressView pbAbletonProgress = ViewBindings.findChildViewById(rootView, id);
      if (pbAbletonProgress == null) {
        break missingId;
      }

      id = R.id.pbDuration;
      ProgressBar pbDuration = ViewBindings.findChildViewById(rootView, id);
      if (pbDuration == null) {
        break missingId;
      }

      id = R.id.pbTempoChange;
      ProgressBar pbTempoChange = ViewBindings.findChildViewById(rootView, id);
      if (pbTempoChange == null) {
        break missingId;
      }

      id = R.id.tvBeatsTrainerInfo;
      TextView tvBeatsTrainerInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvBeatsTrainerInfo == null) {
        break missingId;
      }

      id = R.id.tvCount;
      TextView tvCount = ViewBindings.findChildViewById(rootView, id);
      if (tvCount == null) {
        break missingId;
      }

      id = R.id.tvModifierInfo;
      TextView tvModifierInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvModifierInfo == null) {
        break missingId;
      }

      id = R.id.tvMuted;
      TextView tvMuted = ViewBindings.findChildViewById(rootView, id);
      if (tvMuted == null) {
        break missingId;
      }

      id = R.id.tvTempoChangeInfo;
      TextView tvTempoChangeInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvTempoChangeInfo == null) {
        break missingId;
      }

      id = R.id.tvTotal;
      TextView tvTotal = ViewBindings.findChildViewById(rootView, id);
      if (tvTotal == null) {
        break missingId;
      }

      id = R.id.vAccent;
      AccentsMarker vAccent = ViewBindings.findChildViewById(rootView, id);
      if (vAccent == null) {
        break missingId;
      }

      id = R.id.vGuideLine;
      // Declared as plain View, so any view class carrying this id passes; only its presence is
      // checked.
      View vGuideLine = ViewBindings.findChildViewById(rootView, id);
      if (vGuideLine == null) {
        break missingId;
      }

      // The root is cast rather than checked, so a root of another type throws ClassCastException
      // only after every lookup has succeeded.
      return new FragmentMetronomeComposeFoldBinding((ConstraintLayout) rootView, clSongDuration,
          flAbletonProgress, glB1End, glB1Start, glB2End, glB2Start, glB3End, glB3Start, glLeftMain,
          glLogoEnd, glLogoStart, glRightMain, glTopMain, ivLogo, mbContextMenu, mbSubdivision,
          mbTimeSignature, pbAbletonProgress, pbDuration, pbTempoChange, tvBeatsTrainerInfo, tvCount,
          tvModifierInfo, tvMuted, tvTempoChangeInfo, tvTotal, vAccent, vGuideLine);
    }
    // Reached only through a break. getResourceName turns the numeric id into its full
    // package:type/entry name, so the message names the missing view instead of printing a raw
    // number.
    String missingId = rootView.getResources().getResourceName(id);
    // No partial binding is ever returned: the caller gets either a fully populated instance or
    // this exception.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
