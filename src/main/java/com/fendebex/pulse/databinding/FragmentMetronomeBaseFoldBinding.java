/*
 * Gives typed access to the views of the fragment_metronome_base_fold layout. The inflate
 * overloads build the view tree from that layout and pass its root to bind, which looks up each
 * required child by resource ID and hands them all to the private constructor. The resulting
 * object holds only final references, each set once, and keeps no other state. bind checks the
 * children in a fixed order and throws at the first missing ID, so it never returns a partly
 * filled binding. The included overlay is wrapped in its own nested binding rather than kept as a
 * plain view.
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
 * The constructor is private, so instances come only from bind, directly or through inflate, and
 * every field is non-null once an instance exists.
 */
public final class FragmentMetronomeBaseFoldBinding implements ViewBinding {
  /**
   * Root of the inflated layout, returned by getRoot; bind passes this same object in again as
   * clParent.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clParent;

  @NonNull
  public final FocusedEditText etBpm;

  @NonNull
  public final Guideline glBottomMain;

  @NonNull
  public final Guideline glBtnLeftEnd;

  @NonNull
  public final Guideline glBtnRightEnd;

  @NonNull
  public final Guideline glCenterVertical;

  @NonNull
  public final Guideline glLeftMain;

  @NonNull
  public final Guideline glRightMain;

  @NonNull
  public final Guideline glTopMain;

  /**
   * Nested binding over the included overlay view, so the overlay's own children are reached
   * through this object rather than through the outer root.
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

  @NonNull
  public final ImageView tempBPMView;

  @NonNull
  public final TextView tvBpm;

  @NonNull
  public final TextView tvItalianTempo;

  @NonNull
  public final TextView tvKeepTappingView;

  @NonNull
  public final TextView tvPreScaler;

  @NonNull
  public final View vLRightArrow;

  @NonNull
  public final View vLeftArrow;

  @NonNull
  public final MetronomeWheelView vWheel;

  @NonNull
  public final ViewPager2 vpMetronome;

  /**
   * Only stores its arguments. All lookups and null checks have already been done in bind, which
   * passes the root twice, as rootView and as clParent.
   */
  private FragmentMetronomeBaseFoldBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clParent, @NonNull FocusedEditText etBpm,
      @NonNull Guideline glBottomMain, @NonNull Guideline glBtnLeftEnd,
      @NonNull Guideline glBtnRightEnd, @NonNull Guideline glCenterVertical,
      @NonNull Guideline glLeftMain, @NonNull Guideline glRightMain, @NonNull Guideline glTopMain,
      @NonNull LayoutMidiExternalSyncOverlayBinding layoutMidiExternalSyncOverlay,
      @NonNull MetronomeButton mbNextButton, @NonNull MetronomePlayButton mbPlayButton,
      @NonNull MetronomeButton mbPrevButton, @NonNull MetronomeButton mbTapBtn,
      @NonNull ComposeView metronomeModalTopBar, @NonNull CreateLoadRadioButton rbCreate,
      @NonNull CreateLoadRadioButton rbLoad, @NonNull RadioGroup rgCreateLoad,
      @NonNull SbDeviceStatusView svStatus, @NonNull ImageView tempBPMView, @NonNull TextView tvBpm,
      @NonNull TextView tvItalianTempo, @NonNull TextView tvKeepTappingView,
      @NonNull TextView tvPreScaler, @NonNull View vLRightArrow, @NonNull View vLeftArrow,
      @NonNull MetronomeWheelView vWheel, @NonNull ViewPager2 vpMetronome) {
    this.rootView = rootView;
    this.clParent = clParent;
    this.etBpm = etBpm;
    this.glBottomMain = glBottomMain;
    this.glBtnLeftEnd = glBtnLeftEnd;
    this.glBtnRightEnd = glBtnRightEnd;
    this.glCenterVertical = glCenterVertical;
    this.glLeftMain = glLeftMain;
    this.glRightMain = glRightMain;
    this.glTopMain = glTopMain;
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
    this.tempBPMView = tempBPMView;
    this.tvBpm = tvBpm;
    this.tvItalianTempo = tvItalianTempo;
    this.tvKeepTappingView = tvKeepTappingView;
    this.tvPreScaler = tvPreScaler;
    this.vLRightArrow = vLRightArrow;
    this.vLeftArrow = vLeftArrow;
    this.vWheel = vWheel;
    this.vpMetronome = vpMetronome;
  }

  /**
   * Satisfies ViewBinding by exposing the root object that bind was given. It cannot be null,
   * because bind builds no instance without it.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with a null parent and without attaching, so the root gets no layout params from a
   * parent at this point.
   */
  @NonNull
  public static FragmentMetronomeBaseFoldBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false, because the true path calls
   * parent.addView directly.
   */
  @NonNull
  public static FragmentMetronomeBaseFoldBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching, so it returns the layout's own root, which
    // bind needs, rather than parent. A non-null parent still supplies the root's layout params;
    // the attaching is done by hand just below.
    View root = inflater.inflate(R.layout.fragment_metronome_base_fold, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after attaching, so if a required view is missing the exception is thrown with
    // the root already added to parent.
    return bind(root);
  }

  /**
   * rootView must be a ConstraintLayout, or the first cast below throws ClassCastException before
   * any lookup is made. A normal return means every required child was found.
   */
  @NonNull
  public static FragmentMetronomeBaseFoldBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores its ID in id before searching, and a null result breaks out of this labeled
    // block, which skips the constructor. After the block, id therefore still names the first view
    // that was not found, and the code after the block builds the error from it.
    missingId: {
      // The root itself serves as clParent and is not looked up, because findChildViewById
      // searches only below the root, not the root itself.
      ConstraintLayout clParent = (ConstraintLayout) rootView;

      // The lookups run in this fixed order. If both etBpm and glTopMain were absent, only etBpm
      // would be reported, because the first break ends the search.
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

      id = R.id.glBtnLeftEnd;
      Guideline glBtnLeftEnd = ViewBindings.findChildViewById(rootView, id);
      if (glBtnLeftEnd == null) {
        break missingId;
      }

      id = R.id.glBtnRightEnd;
      Guideline glBtnRightEnd = ViewBindings.findChildViewById(rootView, id);
      if (glBtnRightEnd == null) {
        break missingId;
      }

      id = R.id.glCenterVertical;
      Guideline glCenterVertical = ViewBindings.findChildViewById(rootView, id);
      if (glCenterVertical == null) {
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

      // The overlay is found as a plain View and must be non-null before it is handed to the
      // nested bind below.
      id = R.id.layoutMidiExternalSyncOverlay;
      View layoutMidiExternalSyncOverlay = ViewBindings.findChildViewById(rootView, id);
      if (layoutMidiExternalSyncOverlay == null) {
        break missingId;
      }
      // The nested bind runs its own required-view checks on the overlay's children and throws on
      // its own if one is missing. That happens before any later view here, such as mbNextButton,
      // is checked.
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

      id = R.id.tempBPMView;
      ImageView tempBPMView = ViewBindings.findChildViewById(rootView, id);
      if (tempBPMView == null) {
        break missingId;
      }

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

      // Reached only when every lookup above returned non-null. rootView is cast again here for
      // the rootView field and is the same object as clParent.
      return new FragmentMetronomeBaseFoldBinding((ConstraintLayout) rootView, clParent, etBpm,
          glBottomMain, glBtnLeftEnd, glBtnRightEnd, glCenterVertical, glLeftMain, glRightMain,
          glTopMain, binding_layoutMidiExternalSyncOverlay, mbNextButton, mbPlayButton, mbPrevButton,
          mbTapBtn, metronomeModalTopBar, rbCreate, rbLoad, rgCreateLoad, svStatus, tempBPMView,
          tvBpm, tvItalianTempo, tvKeepTappingView, tvPreScaler, vLRightArrow, vLeftArrow,
          vWheel, vpMetronome);
    }
    // getResourceName turns the numeric id into its full resource name, for example one ending in
    // id/vpMetronome, so the message names the view rather than showing a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    // Nothing here catches this unchecked exception, so it reaches the caller of bind or inflate.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
