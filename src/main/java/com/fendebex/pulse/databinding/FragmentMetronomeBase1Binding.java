/*
 * Binds the views of the fragment_metronome_base1 layout into one object of typed, final fields,
 * so callers reach each widget without doing their own lookups. Callers either inflate the layout
 * through inflate, which hands the new root to bind, or pass an already inflated root straight to
 * bind. bind looks up each id under the root and fails fast with a NullPointerException naming the
 * first required id it cannot find. It leaves optional fields null when their ids are absent. The
 * MIDI sync overlay is wrapped in its own binding object, and the root itself doubles as clParent.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.common.views.SbDeviceStatusView;
import com.fendebex.pulse.ui.metronome.views.CreateLoadRadioButton;
import com.fendebex.pulse.ui.metronome.views.FocusedEditText;
import com.fendebex.pulse.ui.metronome.views.MetronomeButton;
import com.fendebex.pulse.ui.metronome.views.MetronomePlayButton;
import com.fendebex.pulse.ui.metronome.views.MetronomeWheelView;

/**
 * Holds only the view references captured when bind ran, so each separately inflated view tree
 * needs its own instance.
 */
public final class FragmentMetronomeBase1Binding implements ViewBinding {
  /**
   * The root passed to bind and returned by getRoot; it is the same object as clParent.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Not looked up by id: bind casts the root itself into this field, so it always refers to the
   * root layout.
   */
  @NonNull
  public final ConstraintLayout clParent;

  @NonNull
  public final FocusedEditText etBpm;

  @NonNull
  public final Guideline glBottomMain;

  /**
   * Nullable fields such as this one come from lookups that bind never checks. They are null
   * whenever the inflated tree has no view with that id, so test them before use.
   */
  @Nullable
  public final Guideline glBpmLine;

  @NonNull
  public final Guideline glBtnLeftEnd;

  @Nullable
  public final Guideline glBtnRightEnd;

  @Nullable
  public final Guideline glButtonBaseLine;

  @Nullable
  public final Guideline glCenterVertical;

  @NonNull
  public final Guideline glLeftMain;

  @Nullable
  public final Guideline glNextEnd;

  @Nullable
  public final Guideline glNextStart;

  @Nullable
  public final Guideline glPrevEnd;

  @Nullable
  public final Guideline glPrevStart;

  @NonNull
  public final Guideline glRightMain;

  @Nullable
  public final Guideline glSongLine;

  @NonNull
  public final Guideline glTopMain;

  @Nullable
  public final ImageView ivNextBtnGlow;

  @Nullable
  public final ImageView ivPlayBtnGlow;

  @Nullable
  public final ImageView ivPrevBtnGlow;

  /**
   * Exposes the overlay subtree through its own binding rather than as a bare view. bind requires
   * the overlay view to exist before wrapping it.
   */
  @NonNull
  public final LayoutMidiExternalSyncOverlayBinding layoutMidiExternalSyncOverlay;

  @NonNull
  public final MetronomeButton mbNextButton;

  @NonNull
  public final MetronomePlayButton mbPlayButton;

  @NonNull
  public final MetronomeButton mbPrevButton;

  @NonNull
  public final MetronomeButton mbTapBtn;

  @NonNull
  public final ComposeView metronomeModalTopBar;

  @NonNull
  public final CreateLoadRadioButton rbCreate;

  @NonNull
  public final CreateLoadRadioButton rbLoad;

  @NonNull
  public final RadioGroup rgCreateLoad;

  @NonNull
  public final SbDeviceStatusView svStatus;

  /**
   * Typed as a plain View, so whatever widget class carries this id fits here; a caller must know
   * the layout before casting.
   */
  @Nullable
  public final View tapButton;

  @NonNull
  public final ImageView tempBPMView;

  @Nullable
  public final View topButtons;

  /**
   * A separate field from tvBpm: the two ids differ only in letter case, and this one is optional
   * while tvBpm is required.
   */
  @Nullable
  public final TextView tvBPM;

  @NonNull
  public final TextView tvBpm;

  @NonNull
  public final TextView tvItalianTempo;

  @NonNull
  public final TextView tvKeepTappingView;

  @NonNull
  public final TextView tvPreScaler;

  @Nullable
  public final TextView tvTimer;

  @Nullable
  public final View vAccent;

  @NonNull
  public final View vLRightArrow;

  @NonNull
  public final View vLeftArrow;

  @NonNull
  public final MetronomeWheelView vWheel;

  @NonNull
  public final ViewPager2 vpMetronome;

  private FragmentMetronomeBase1Binding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clParent, @NonNull FocusedEditText etBpm,
      @NonNull Guideline glBottomMain, @Nullable Guideline glBpmLine, @NonNull Guideline glBtnLeftEnd,
      @Nullable Guideline glBtnRightEnd, @Nullable Guideline glButtonBaseLine,
      @Nullable Guideline glCenterVertical, @NonNull Guideline glLeftMain, @Nullable Guideline glNextEnd,
      @Nullable Guideline glNextStart, @Nullable Guideline glPrevEnd, @Nullable Guideline glPrevStart,
      @NonNull Guideline glRightMain, @Nullable Guideline glSongLine, @NonNull Guideline glTopMain,
      @Nullable ImageView ivNextBtnGlow, @Nullable ImageView ivPlayBtnGlow,
      @Nullable ImageView ivPrevBtnGlow,
      @NonNull LayoutMidiExternalSyncOverlayBinding layoutMidiExternalSyncOverlay,
      @NonNull MetronomeButton mbNextButton, @NonNull MetronomePlayButton mbPlayButton,
      @NonNull MetronomeButton mbPrevButton, @NonNull MetronomeButton mbTapBtn,
      @NonNull ComposeView metronomeModalTopBar, @NonNull CreateLoadRadioButton rbCreate,
      @NonNull CreateLoadRadioButton rbLoad, @NonNull RadioGroup rgCreateLoad,
      @NonNull SbDeviceStatusView svStatus, @Nullable View tapButton, @NonNull ImageView tempBPMView,
      @Nullable View topButtons, @Nullable TextView tvBPM, @NonNull TextView tvBpm,
      @NonNull TextView tvItalianTempo, @NonNull TextView tvKeepTappingView,
      @NonNull TextView tvPreScaler, @Nullable TextView tvTimer, @Nullable View vAccent,
      @NonNull View vLRightArrow, @NonNull View vLeftArrow, @NonNull MetronomeWheelView vWheel,
      @NonNull ViewPager2 vpMetronome) {
    this.rootView = rootView;
    this.clParent = clParent;
    this.etBpm = etBpm;
    this.glBottomMain = glBottomMain;
    this.glBpmLine = glBpmLine;
    this.glBtnLeftEnd = glBtnLeftEnd;
    this.glBtnRightEnd = glBtnRightEnd;
    this.glButtonBaseLine = glButtonBaseLine;
    this.glCenterVertical = glCenterVertical;
    this.glLeftMain = glLeftMain;
    this.glNextEnd = glNextEnd;
    this.glNextStart = glNextStart;
    this.glPrevEnd = glPrevEnd;
    this.glPrevStart = glPrevStart;
    this.glRightMain = glRightMain;
    this.glSongLine = glSongLine;
    this.glTopMain = glTopMain;
    this.ivNextBtnGlow = ivNextBtnGlow;
    this.ivPlayBtnGlow = ivPlayBtnGlow;
    this.ivPrevBtnGlow = ivPrevBtnGlow;
    this.layoutMidiExternalSyncOverlay = layoutMidiExternalSyncOverlay;
    this.mbNextButton = mbNextButton;
    this.mbPlayButton = mbPlayButton;
    this.mbPrevButton = mbPrevButton;
    this.mbTapBtn = mbTapBtn;
    this.metronomeModalTopBar = metronomeModalTopBar;
    this.rbCreate = rbCreate;
    this.rbLoad = rbLoad;
    this.rgCreateLoad = rgCreateLoad;
    this.svStatus = svStatus;
    this.tapButton = tapButton;
    this.tempBPMView = tempBPMView;
    this.topButtons = topButtons;
    this.tvBPM = tvBPM;
    this.tvBpm = tvBpm;
    this.tvItalianTempo = tvItalianTempo;
    this.tvKeepTappingView = tvKeepTappingView;
    this.tvPreScaler = tvPreScaler;
    this.tvTimer = tvTimer;
    this.vAccent = vAccent;
    this.vLRightArrow = vLRightArrow;
    this.vLeftArrow = vLeftArrow;
    this.vWheel = vWheel;
    this.vpMetronome = vpMetronome;
  }

  /**
   * Satisfies ViewBinding. The return type is narrowed to ConstraintLayout because bind has
   * already cast the root to that type.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container; this is the same
   * as passing null and false to the three-argument overload.
   */
  @NonNull
  public static FragmentMetronomeBase1Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflation and the optional attach happen here, while all view lookups are left to bind.
   */
  @NonNull
  public static FragmentMetronomeBase1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so inflate returns the layout's own root rather than
    // parent. A non-null parent still supplies the layout params.
    View root = inflater.inflate(R.layout.fragment_metronome_base1, parent, false);
    // With attachToParent true, parent must not be null, or addView throws a NullPointerException.
    // Attaching happens before bind, so a bind failure still leaves the root added to parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any root view already inflated from this layout, not only one produced by inflate.
   */
  @NonNull
  public static FragmentMetronomeBase1Binding bind(@NonNull View rootView) {
    // Breaking out of the block reports the id of the first missing required view.
    int id;
    // A failed required lookup jumps to the code after this block, which can only be reached that
    // way because the block otherwise ends in a return. Lookups run in the listed order, so if
    // several required views are missing, the earliest one is reported. For example, if both
    // mbTapBtn and vWheel are absent, the message names mbTapBtn.
    missingId: {
      // Unchecked cast: a root that is not a ConstraintLayout throws ClassCastException here,
      // before any id is checked.
      ConstraintLayout clParent = (ConstraintLayout) rootView;

      // id is set before each lookup so that, at a break, it still holds the id that just failed.
      id = R.id.etBpm;
      FocusedEditText etBpm = ViewBindings.findChildViewById(rootView, id);
      if (etBpm == null) {
        break missingId;
      }

      id = R.id.glBottomMain;
      Guideline glBottomMain = ViewBindings.findChildViewById(rootView, id);
      if (glBottomMain == null) {
        break missingId;
      }

      // Optional lookup with no null check, so a missing glBpmLine neither breaks out nor affects
      // which id is reported later.
      id = R.id.glBpmLine;
      Guideline glBpmLine = ViewBindings.findChildViewById(rootView, id);

      id = R.id.glBtnLeftEnd;
      Guideline glBtnLeftEnd = ViewBindings.findChildViewById(rootView, id);
      if (glBtnLeftEnd == null) {
        break missingId;
      }

      id = R.id.glBtnRightEnd;
      Guideline glBtnRightEnd = ViewBindings.findChildViewById(rootView, id);

      id = R.id.glButtonBaseLine;
      Guideline glButtonBaseLine = ViewBindings.findChildViewById(rootView, id);

      id = R.id.glCenterVertical;
      Guideline glCenterVertical = ViewBindings.findChildViewById(rootView, id);

      id = R.id.glLeftMain;
      Guideline glLeftMain = ViewBindings.findChildViewById(rootView, id);
      if (glLeftMain == null) {
        break missingId;
      }

      id = R.id.glNextEnd;
      Guideline glNextEnd = ViewBindings.findChildViewById(rootView, id);

      id = R.id.glNextStart;
      Guideline glNextStart = ViewBindings.findChildViewById(rootView, id);

      id = R.id.glPrevEnd;
      Guideline glPrevEnd = ViewBindings.findChildViewById(rootView, id);

      id = R.id.glPrevStart;
      Guideline glPrevStart = ViewBindings.findChildViewById(rootView, id);

      id = R.id.glRightMain;
      Guideline glRightMain = ViewBindings.findChildViewById(rootView, id);
      if (glRightMain == null) {
        break missingId;
      }

      id = R.id.glSongLine;
      Guideline glSongLine = ViewBindings.findChildViewById(rootView, id);

      id = R.id.glTopMain;
      Guideline glTopMain = ViewBindings.findChildViewById(rootView, id);
      if (glTopMain == null) {
        break missingId;
      }

      id = R.id.ivNextBtnGlow;
      ImageView ivNextBtnGlow = ViewBindings.findChildViewById(rootView, id);

      id = R.id.ivPlayBtnGlow;
      ImageView ivPlayBtnGlow = ViewBindings.findChildViewById(rootView, id);

      id = R.id.ivPrevBtnGlow;
      ImageView ivPrevBtnGlow = ViewBindings.findChildViewById(rootView, id);

      id = R.id.layoutMidiExternalSyncOverlay;
      // Looked up as a plain View because the overlay's own binding supplies the typed fields.
      View layoutMidiExternalSyncOverlay = ViewBindings.findChildViewById(rootView, id);
      if (layoutMidiExternalSyncOverlay == null) {
        break missingId;
      }
      // Reached only after the null check above, so the nested binding always receives a non-null
      // overlay view.
      LayoutMidiExternalSyncOverlayBinding binding_layoutMidiExternalSyncOverlay = LayoutMidiExternalSyncOverlayBinding.bind(layoutMidiExternalSyncOverlay);

      id = R.id.mbNextButton;
      MetronomeButton mbNextButton = ViewBindings.findChildViewById(rootView, id);
      if (mbNextButton == null) {
        break missingId;
      }

      id = R.id.mbPlayButton;
      MetronomePlayButton mbPlayButton = ViewBindings.findChildViewById(rootView, id);
      if (mbPlayButton == null) {
        break missingId;
      }

      id = R.id.mbPrevButton;
      MetronomeButton mbPrevButton = ViewBindings.findChildViewById(rootView, id);
      if (mbPrevButton == null) {
        break missingId;
      }

      id = R.id.mbTapBtn;
      MetronomeButton mbTapBtn = ViewBindings.findChildViewById(rootView, id);
      if (mbTapBtn == null) {
        break missingId;
      }

      id = R.id.metronomeModalTopBar;
      ComposeView metronomeModalTopBar = ViewBindings.findChildViewById(rootView, id);
      if (metronomeModalTopBar == null) {
        break missingId;
      }

      id = R.id.rbCreate;
      CreateLoadRadioButton rbCreate = ViewBindings.findChildViewById(rootView, id);
      if (rbCreate == null) {
        break missingId;
      }

      id = R.id.rbLoad;
      CreateLoadRadioButton rbLoad = ViewBindings.findChildViewById(rootView, id);
      if (rbLoad == null) {
        break missingId;
      }

      id = R.id.rgCreateLoad;
      RadioGroup rgCreateLoad = ViewBindings.findChildViewById(rootView, id);
      if (rgCreateLoad == null) {
        break missingId;
      }

      id = R.id.svStatus;
      SbDeviceStatusView svStatus = ViewBindings.findChildViewById(rootView, id);
      if (svStatus == null) {
        break missingId;
      }

      id = R.id.tapButton;
      View tapButton = ViewBindings.findChildViewById(rootView, id);

      id = R.id.tempBPMView;
      ImageView tempBPMView = ViewBindings.findChildViewById(rootView, id);
      if (tempBPMView == null) {
        break missingId;
      }

      id = R.id.topButtons;
      View topButtons = ViewBindings.findChildViewById(rootView, id);

      id = R.id.tvBPM;
      TextView tvBPM = ViewBindings.findChildViewById(rootView, id);

      // Checked here even though tvBPM above may be null; the two ids are independent lookups.
      id = R.id.tvBpm;
      TextView tvBpm = ViewBindings.findChildViewById(rootView, id);
      if (tvBpm == null) {
        break missingId;
      }

      id = R.id.tvItalianTempo;
      TextView tvItalianTempo = ViewBindings.findChildViewById(rootView, id);
      if (tvItalianTempo == null) {
        break missingId;
      }

      id = R.id.tvKeepTappingView;
      TextView tvKeepTappingView = ViewBindings.findChildViewById(rootView, id);
      if (tvKeepTappingView == null) {
        break missingId;
      }

      id = R.id.tvPreScaler;
      TextView tvPreScaler = ViewBindings.findChildViewById(rootView, id);
      if (tvPreScaler == null) {
        break missingId;
      }

      id = R.id.tvTimer;
      TextView tvTimer = ViewBindings.findChildViewById(rootView, id);

      id = R.id.vAccent;
      View vAccent = ViewBindings.findChildViewById(rootView, id);

      id = R.id.vLRightArrow;
      View vLRightArrow = ViewBindings.findChildViewById(rootView, id);
      if (vLRightArrow == null) {
        break missingId;
      }

      id = R.id.vLeftArrow;
      View vLeftArrow = ViewBindings.findChildViewById(rootView, id);
      if (vLeftArrow == null) {
        break missingId;
      }

      id = R.id.vWheel;
      MetronomeWheelView vWheel = ViewBindings.findChildViewById(rootView, id);
      if (vWheel == null) {
        break missingId;
      }

      id = R.id.vpMetronome;
      ViewPager2 vpMetronome = ViewBindings.findChildViewById(rootView, id);
      if (vpMetronome == null) {
        break missingId;
      }

      // The root is passed twice, as rootView and as clParent, so both fields point at the same
      // ConstraintLayout.
      return new FragmentMetronomeBase1Binding((ConstraintLayout) rootView, clParent, etBpm,
          glBottomMain, glBpmLine, glBtnLeftEnd, glBtnRightEnd, glButtonBaseLine, glCenterVertical,
          glLeftMain, glNextEnd, glNextStart, glPrevEnd, glPrevStart, glRightMain, glSongLine,
          glTopMain, ivNextBtnGlow, ivPlayBtnGlow, ivPrevBtnGlow,
          binding_layoutMidiExternalSyncOverlay, mbNextButton, mbPlayButton, mbPrevButton, mbTapBtn,
          metronomeModalTopBar, rbCreate, rbLoad, rgCreateLoad, svStatus, tapButton, tempBPMView,
          topButtons, tvBPM, tvBpm, tvItalianTempo, tvKeepTappingView, tvPreScaler, tvTimer, vAccent,
          vLRightArrow, vLeftArrow, vWheel, vpMetronome);
    }
    // Turns the numeric id into its full resource name for the message, such as
    // com.fendebex.pulse:id/vWheel. getResourceName throws Resources.NotFoundException if the id
    // is unknown to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    // Carries the resource name, so the failure shows which required id the inflated layout lacks,
    // rather than only a numeric id.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
