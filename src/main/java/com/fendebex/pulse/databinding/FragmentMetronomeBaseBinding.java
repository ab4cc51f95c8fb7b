/*
 * Binds the fragment_metronome_base layout to fourteen typed child views under a RelativeLayout
 * root. These are the BPM text and editor, the tap, play, previous and next buttons, the arrow
 * images, the preset pager and the wheel views. inflate creates the tree and forwards its root to
 * bind. bind resolves every child by id and builds the binding only when all are present;
 * otherwise it throws with the first missing id's resource name. Fields are final and set once, so
 * a binding always reflects the views of the tree it was built from.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.SmoothScrollViewPager;

import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.metronome.views.BPMEditText;
import com.fendebex.pulse.ui.metronome.views.MetronomeWheelAndButtonsViewGroup;
import com.fendebex.pulse.ui.metronome.views.SBWheelView;

public final class FragmentMetronomeBaseBinding implements ViewBinding {
  /**
   * Root of the inflated layout, returned by getRoot; bind casts the passed view to
   * RelativeLayout, so any other root type throws ClassCastException.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView bpmPrescalerView;

  @NonNull
  public final BPMEditText bpmValueView;

  @NonNull
  public final TextView bpmView;

  @NonNull
  public final TextView keepTappingView;

  @NonNull
  public final ImageView leftArrowView;

  @NonNull
  public final MetronomeWheelAndButtonsViewGroup metronomeWheelAndButtonsViewGroup;

  @NonNull
  public final ImageButton nextButton;

  @NonNull
  public final ImageButton playButton;

  @NonNull
  public final SmoothScrollViewPager presetPager;

  @NonNull
  public final ImageButton previousButton;

  @NonNull
  public final ImageView rightArrowView;

  @NonNull
  public final ImageButton tapButton;

  @NonNull
  public final ImageView tempBPMView;

  @NonNull
  public final SBWheelView wheelView;

  /**
   * Private: instances come only from bind, which has already checked that every argument is
   * non-null.
   */
  private FragmentMetronomeBaseBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView bpmPrescalerView, @NonNull BPMEditText bpmValueView,
      @NonNull TextView bpmView, @NonNull TextView keepTappingView,
      @NonNull ImageView leftArrowView,
      @NonNull MetronomeWheelAndButtonsViewGroup metronomeWheelAndButtonsViewGroup,
      @NonNull ImageButton nextButton, @NonNull ImageButton playButton,
      @NonNull SmoothScrollViewPager presetPager, @NonNull ImageButton previousButton,
      @NonNull ImageView rightArrowView, @NonNull ImageButton tapButton,
      @NonNull ImageView tempBPMView, @NonNull SBWheelView wheelView) {
    this.rootView = rootView;
    this.bpmPrescalerView = bpmPrescalerView;
    this.bpmValueView = bpmValueView;
    this.bpmView = bpmView;
    this.keepTappingView = keepTappingView;
    this.leftArrowView = leftArrowView;
    this.metronomeWheelAndButtonsViewGroup = metronomeWheelAndButtonsViewGroup;
    this.nextButton = nextButton;
    this.playButton = playButton;
    this.presetPager = presetPager;
    this.previousButton = previousButton;
    this.rightArrowView = rightArrowView;
    this.tapButton = tapButton;
    this.tempBPMView = tempBPMView;
    this.wheelView = wheelView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMetronomeBaseBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the inflater has no container to build layout params for the root, so the
    // caller supplies them when adding it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMetronomeBaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater create layout params for that
    // parent while still returning the layout root. attachToParent then decides whether addView is
    // called, and true requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_metronome_base, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMetronomeBaseBinding bind(@NonNull View rootView) {
    // id is updated before each lookup so that, on a break, it still names the view that failed;
    // checks run in field order and stop at the first missing one.
    int id;
    missingId: {
      id = R.id.bpmPrescalerView;
      TextView bpmPrescalerView = rootView.findViewById(id);
      if (bpmPrescalerView == null) {
        break missingId;
      }

      id = R.id.bpmValueView;
      BPMEditText bpmValueView = rootView.findViewById(id);
      if (bpmValueView == null) {
        break missingId;
      }

      id = R.id.bpmView;
      TextView bpmView = rootView.findViewById(id);
      if (bpmView == null) {
        break missingId;
      }

      id = R.id.keepTappingView;
      TextView keepTappingView = rootView.findViewById(id);
      if (keepTappingView == null) {
        break missingId;
      }

      id = R.id.leftArrowView;
      ImageView leftArrowView = rootView.findViewById(id);
      if (leftArrowView == null) {
        break missingId;
      }

      id = R.id.metronomeWheelAndButtonsViewGroup;
      // findViewById is generic, so the result is typed from the variable; a view with this id but
      // another class would throw ClassCastException.
      MetronomeWheelAndButtonsViewGroup metronomeWheelAndButtonsViewGroup = rootView.findViewById(id);
      if (metronomeWheelAndButtonsViewGroup == null) {
        break missingId;
      }

      id = R.id.nextButton;
      ImageButton nextButton = rootView.findViewById(id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.playButton;
      ImageButton playButton = rootView.findViewById(id);
      if (playButton == null) {
        break missingId;
      }

      id = R.id.presetPager;
      SmoothScrollViewPager presetPager = rootView.findViewById(id);
      if (presetPager == null) {
        break missingId;
      }

      id = R.id.previousButton;
      ImageButton previousButton = rootView.findViewById(id);
      if (previousButton == null) {
        break missingId;
      }

      id = R.id.rightArrowView;
      ImageView rightArrowView = rootView.findViewById(id);
      if (rightArrowView == null) {
        break missingId;
      }

      id = R.id.tapButton;
      ImageButton tapButton = rootView.findViewById(id);
      if (tapButton == null) {
        break missingId;
      }

      id = R.id.tempBPMView;
      ImageView tempBPMView = rootView.findViewById(id);
      if (tempBPMView == null) {
        break missingId;
      }

      id = R.id.wheelView;
      SBWheelView wheelView = rootView.findViewById(id);
      if (wheelView == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups succeeded.
      return new FragmentMetronomeBaseBinding((RelativeLayout) rootView, bpmPrescalerView,
          bpmValueView, bpmView, keepTappingView, leftArrowView, metronomeWheelAndButtonsViewGroup,
          nextButton, playButton, presetPager, previousButton, rightArrowView, tapButton,
          tempBPMView, wheelView);
    }
    // Example: if tapButton is absent, id equals R.id.tapButton here and the message ends with its
    // full resource name, such as package:id/tapButton.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
