/*
 * Runs the metronome's compose tab, which shows the rhythm's accent blocks, the time signature,
 * the subdivision and a context-menu button for the song-duration, stopwatch, tempo-change and
 * beats-trainer modifiers. It is the view half of a view–presenter pair: it builds a
 * ComposePresenter in onCreate and forwards lifecycle events, ticks and play-state changes to it,
 * and the presenter calls back through the ComposeContract.View methods to fill the info text,
 * progress bar and counts. Modifier state lives in the ContextMenuManager instance, which the
 * popup listener and every dialog listener read and write before asking the presenter to refresh.
 * Dialog openings, paywall requests and BPM reads and writes go up to the parent, cast to
 * MetronomeBaseFragment, and are skipped when there is no parent.
 */
package com.fendebex.pulse.ui.metronome;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.textview.MaterialTextView;
import com.fendebex.commons.util.ContextUtils;
import com.fendebex.commons.util.SharedPreferencesUtils;
import com.fendebex.devices.Rhythm;
import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.metronome.compose.ComposeContract;
import com.fendebex.pulse.ui.metronome.compose.ComposePresenter;
import com.fendebex.pulse.ui.metronome.compose.StringID;
import com.fendebex.pulse.ui.metronome.contextmenu.ContextMenuManager;
import com.fendebex.pulse.ui.metronome.contextmenu.ContextMenuPopup;
import com.fendebex.pulse.ui.metronome.contextmenu.dialog.BeatsTrainerDialog;
import com.fendebex.pulse.ui.metronome.contextmenu.dialog.SongDurationDialog;
import com.fendebex.pulse.ui.metronome.contextmenu.dialog.StopwatchDialog;
import com.fendebex.pulse.ui.metronome.contextmenu.dialog.TempoChangeDialog;
import com.fendebex.pulse.ui.metronome.contextmenu.enums.ContextMenuButtonState;
import com.fendebex.pulse.ui.metronome.contextmenu.enums.ContextMenuOption;
import com.fendebex.pulse.ui.metronome.contextmenu.enums.MetronomeModifierType;
import com.fendebex.pulse.ui.metronome.views.AccentViewLayout;
import com.fendebex.pulse.utilities.FontUtils;
import com.fendebex.pulse.utilities.MetronomeConfigChangeSource;
import com.fendebex.pulse.utilities.RhythmUtilities;
import com.fendebex.pulse.utilities.subscriptions.SbSubscriptionManager;

public class ComposeFragment extends Fragment implements View.OnClickListener, ComposeContract.View {

  /**
   * Sizes for the modifier info text, passed to TextView.setTextSize(float) and so taken as scaled
   * pixels; updateModifierInfoTextSize uses the larger one only for the stopwatch.
   */
  public static final int DEFAULT_MODIFIER_INFO_TEXT_SIZE = 14;
  public static final int STOPWATCH_COUNT_TEXT_SIZE = 18;

  /**
   * Bundle key under which newInstance stores the Rhythm parcelable and onCreate reads it back.
   */
  private static final String RHYTHM = "rhythm";

  private ImageButton timeSignatureButton;
  private ImageButton subdivisionButton;

  private MaterialTextView subdivisionTextView;
  private ImageButton contextMenuButton;
  private ImageView contextMenuIcon;
  private MaterialTextView timeSignatureTextView;

  private AccentViewLayout accentsView;

  /**
   * Values passed to informDialogIsClosed to say whose dialog closed; they are compared with its
   * viewId argument, not with view resource ids.
   */
  public static final int TIME_SIGNATURE = 1;
  public static final int SUBDIVISION = 0;
  public static final int CONTEXT_MENU = 2;
  /**
   * Tag every context-menu dialog is shown under; because it is shared, an earlier dialog with
   * this tag is found and removed before a new one is shown.
   */
  public static final String DIALOG_REQUEST_CODE = "dialog";

  /**
   * Rhythm this tab edits; onCreate never leaves it null, because a default Rhythm replaces a
   * missing or null argument.
   */
  private Rhythm composeRhythm;
  private View songDurationView;
  private TextView countTextView;
  private TextView modifierInfoTextView;
  private View mutedLabelView;
  private TextView totalTextView;
  private ProgressBar songDurationProgressBar;
  private ContextMenuManager contextMenuManager;
  private ComposeContract.Presenter presenter;

  /**
   * Puts the rhythm in the arguments bundle rather than a field, so it is still there when the
   * system recreates the fragment through its no-argument constructor.
   */
  public static ComposeFragment newInstance(Rhythm rhythm) {
    ComposeFragment fragment = new ComposeFragment();
    Bundle args = new Bundle();
    args.putParcelable(RHYTHM, rhythm);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      composeRhythm = getArguments().getParcelable(RHYTHM);
    }
    // Fallback so onCreateView and setTimeSignature can dereference composeRhythm even when no
    // rhythm was passed.
    if(composeRhythm == null) {
      composeRhythm = new Rhythm();
    }
    // Modifier type and per-modifier options are read from and written to this manager instead of
    // fields of this class.
    contextMenuManager = ContextMenuManager.Companion.getInstance();
    // Created before onCreateView, so presenter.onCreateView there has a target; onDestroy sets it
    // to null.
    presenter = new ComposePresenter(this);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_metronome_compose_tab, container, false);
    Typeface typeface = FontUtils.INSTANCE.getNoteTypeface(getContext());
    // Must run before the accent setup below, since it is what assigns accentsView.
    initView(view);
    if (composeRhythm != null) {
      // Accents and numerator come from stored preferences and override what the passed Rhythm
      // held; the numerator falls back to 4 when none was stored, while denominator and
      // subdivisions stay as the Rhythm had them.
      composeRhythm.setAccents(SharedPreferencesUtils.getAccents(getContext()));
      composeRhythm.setNumerator(SharedPreferencesUtils.getInt(getContext(), "last_set_time_signature_numerator", 4));
      accentsView.init(composeRhythm.getNumerator(), composeRhythm.getAccents());
      // A tap on an accent block is passed to the parent with the block index and new accent;
      // composeRhythm is not changed here.
      accentsView.setOnAccentChangeListener((tappedIndex, newAccent) -> {
        if (getParentFragment() != null) {
          ((MetronomeBaseFragment) getParentFragment()).onComposeAccentChanged(tappedIndex, newAccent);
        }
      });
      timeSignatureButton = view.findViewById(R.id.timeSignatureButton);
      timeSignatureTextView = view.findViewById(R.id.timeSignatureTextView);
      // For example, numerator 7 and denominator 8 give the label "7/8".
      String timeSignature = composeRhythm.getNumerator() + "/" + composeRhythm.getDenominator();
      timeSignatureTextView.setText(timeSignature);
      timeSignatureButton.setOnClickListener(this);
      subdivisionButton = view.findViewById(R.id.subdivisionButton);
      subdivisionTextView = view.findViewById(R.id.subdivisionTextView);
      // Only the first entry of the subdivisions array drives the label text and its size.
      setSubdivisionText(composeRhythm.getSubdivisions()[0], composeRhythm.getDenominator());
      subdivisionButton.setOnClickListener(this);
      subdivisionTextView.setTypeface(typeface);
      setSubdivisionTextSize(composeRhythm.getSubdivisions()[0]);
      contextMenuButton = view.findViewById(R.id.contextMenuButton);
      contextMenuIcon = view.findViewById(R.id.contextMenuIcon);
      contextMenuButton.setOnClickListener(this);
    }

    // Called once every view field is set, so presenter callbacks such as setModifierInfoText find
    // their views.
    presenter.onCreateView();

    return view;
  }

  /**
   * Looks up the views the presenter updates; the three buttons and their labels are found in
   * onCreateView instead.
   */
  private void initView(View view) {
    accentsView = view.findViewById(R.id.AccentsView);
    songDurationView = view.findViewById(R.id.songDurationView);
    songDurationProgressBar = view.findViewById(R.id.pbDuration);
    countTextView = view.findViewById(R.id.countTextView);
    totalTextView = view.findViewById(R.id.totalTextView);
    modifierInfoTextView = view.findViewById(R.id.modifierInfoTextView);
    mutedLabelView = view.findViewById(R.id.mutedLabelView);
  }

  /**
   * When a individual dialog is closed, return the buttons to its original form
   *
   * @param viewId The ID of the option that was open
   */
  public void informDialogIsClosed(int viewId) {
    // All three buttons lose their selected state whichever dialog closed.
    timeSignatureButton.setSelected(false);
    subdivisionButton.setSelected(false);
    contextMenuButton.setSelected(false);
    // Only the button whose dialog closed is passed on, because runFadeAnimation fades the other
    // controls relative to it.
    if (viewId == SUBDIVISION) {
      runFadeAnimation(false, subdivisionButton);
    } else if (viewId == TIME_SIGNATURE) {
      runFadeAnimation(false, timeSignatureButton);
    } else if (viewId == CONTEXT_MENU) {
      runFadeAnimation(false, contextMenuButton);
      // The icon and tint are recomputed from the manager, since a dialog may have switched the
      // modifier off; tint is NORMAL only when the type is NONE.
      updateContextButtonColor(contextMenuManager.getModifierType() == MetronomeModifierType.NONE ? ContextMenuButtonState.NORMAL : ContextMenuButtonState.SELECTED);
      updateContextMenuIcon(contextMenuManager.getModifierType());
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // The presenter is told first and then dropped; in the normal order onDestroyView has already
    // been forwarded to it.
    presenter.onDestroy();
    presenter = null;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    presenter.onDestroyView();
  }

  @Override
  public void onDetach() {
    super.onDetach();
  }

  @Override
  public void onClick(View view) {
    // Only the three buttons get this listener in onCreateView; each label id shares its button's
    // branch.
    switch (view.getId()) {
      case R.id.contextMenuButton:
        // Selected state is set before the popup opens and is cleared on ON_DISMISS or when a
        // dialog closes.
        contextMenuButton.setSelected(true);
        handleClickContextMenuButton(view);
        break;
      case R.id.subdivisionTextView:
      case R.id.subdivisionButton:
        // The parent opens the dialog; the other controls then play the fade-out animation while
        // it is open.
        if (getParentFragment() != null) {
          ((MetronomeBaseFragment) getParentFragment()).openSubdivisionDialog();
        }
        subdivisionButton.setSelected(true);
        // Paired with the fade-in that informDialogIsClosed runs for the same button when the
        // dialog closes.
        runFadeAnimation(true, (ImageButton) view);
        break;
      case R.id.timeSignatureTextView:
      case R.id.timeSignatureButton:
        if (getParentFragment() != null) {
          ((MetronomeBaseFragment) getParentFragment()).openTimeSignatureDialog();
        }
        timeSignatureButton.setSelected(true);
        runFadeAnimation(true, (ImageButton) view);
        break;
    }
  }

  /**
   * Animate the buttons for black-ish v.s. full colorful
   *
   * @param isHalfOut  indicate on going of which animation out or in
   * @param optionView the button which's selected.
   */
  private void runFadeAnimation(boolean isHalfOut, ImageButton optionView) {
    // Nothing runs when detached, since loading the animation needs the activity.
    if (!isAdded()) {
      return;
    }

    Animation fadeAnim;
    if (isHalfOut) {
      fadeAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.half_alpha_out);
    } else {
      fadeAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.half_alpha_in);
    }
    // The one animation goes to every button except the chosen one, so the chosen button keeps its
    // look; choosing subdivision fades the time-signature and context-menu buttons.
    if (optionView.equals(subdivisionButton)) {
      timeSignatureButton.startAnimation(fadeAnim);
      contextMenuButton.startAnimation(fadeAnim);
    } else if (optionView.equals(timeSignatureButton)) {
      subdivisionButton.startAnimation(fadeAnim);
      contextMenuButton.startAnimation(fadeAnim);
    } else {
      timeSignatureButton.startAnimation(fadeAnim);
      subdivisionButton.startAnimation(fadeAnim);
    }
    // The accent blocks are left alone only for the time-signature button and fade for the other
    // two; the logo view below fades in every case.
    if (!optionView.equals(timeSignatureButton) && getView() != null) {
      // Local lookup from the root view that hides the accentsView field of the same name.
      View accentsView = getView().findViewById(R.id.AccentsView);
      accentsView.startAnimation(fadeAnim);
    }

    if (getView() != null) {
      View logoView = getView().findViewById(R.id.logoView);
      logoView.startAnimation(fadeAnim);
    }
  }

  public void setTimeSignature(int numerator, int denominator) {
    // Stored accents are reset only when the numerator shrinks, for example 4 to 3; this runs
    // before setNumerator because it needs the old value. Growing from 3 to 5 keeps the stored
    // accents.
    if (numerator < composeRhythm.getNumerator()) {
      SharedPreferencesUtils.resetAccentsToStandardTactoneOnNumeratorChange(getContext(), numerator);
    }
    composeRhythm.setNumerator(numerator);
    composeRhythm.setDenominator(denominator);
    String timeSignature =
        composeRhythm.getNumerator() + "/" + composeRhythm.getDenominator();
    timeSignatureTextView.setText(timeSignature);
    // Only the numerator reaches the accent view; the denominator affects just the label.
    accentsView.setNumerator(numerator);
  }

  public void setAccentsInView(int[] accents) {
    accentsView.setAccents(accents);
  }

  /**
   * The label text comes from RhythmUtilities for the denominator and subdivision pair; both steps
   * check the view for null, so calling this before the view exists does nothing.
   */
  public void setSubdivisionText(int subdivisions, int denominator) {
    if (subdivisionTextView != null) {
      String subDivisionText = RhythmUtilities.getStringForDenominatorAndSubdivisionIdentifier(denominator, subdivisions);
      subdivisionTextView.setText(subDivisionText);
    }
    setSubdivisionTextSize(subdivisions);
  }

  private void setSubdivisionTextSize(int subDivision) {
    if (subdivisionTextView != null) {
      // The size comes back in pixels, so it is applied with COMPLEX_UNIT_PX rather than the
      // scaled-pixel default.
      float subDivisionSize = RhythmUtilities.getFontSizeForSubdivisionIdentifier(subDivision, getResources());
      subdivisionTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, subDivisionSize);
    }
  }

  public ImageButton getSubdivisionButton() {
    return subdivisionButton;
  }

  /**
   * Each tick lights a block in the accent view and feeds the presenter the block, abs and accent;
   * numTones goes only to the view.
   */
  public void tick(int tickingBlock, int accent, int numTones, int abs) {
    accentsView.tick(tickingBlock, accent, numTones);
    presenter.onTick(tickingBlock, abs, accent);

  }

  /**
   * Play state goes to the accent view and the presenter, and also drives the selected state of
   * the count and info texts, so their selected styling follows playback.
   */
  public void onSongPlayStatusChanged(boolean isPlaying) {
    accentsView.setPlay(isPlaying);

    presenter.onSongPlayStatusChanged(isPlaying);

    countTextView.setSelected(isPlaying);
    modifierInfoTextView.setSelected(isPlaying);
  }

  private void handleClickContextMenuButton(View view) {
    // The popup needs a context, so without one no popup or colour change happens.
    if (getContext() == null) {
      return;
    }

    if (getParentFragment() != null) {
      ((MetronomeBaseFragment) getParentFragment()).onClickContextMenuButton();
    }
    // FOCUSED tint marks the icon while the popup is open; ON_DISMISS restores NORMAL or SELECTED.
    updateContextButtonColor(ContextMenuButtonState.FOCUSED);
    // The popup gets the current modifier type; the listener is attached after showPopup and
    // receives every later action.
    ContextMenuPopup contextMenuPopup = new ContextMenuPopup(getContext(), view, contextMenuManager.getModifierType());
    contextMenuPopup.showPopup();

    // For each of the four modifiers the icon switches first, the other controls fade, and the
    // type is set from that modifier's option before its dialog opens: OFF gives NONE, anything
    // else gives the modifier. Choosing tempo change while its option is OFF shows the tempo icon
    // but leaves the type NONE.
    contextMenuPopup.setListener(contextMenuAction -> {
      switch (contextMenuAction) {
        case BEATS_TRAINER:
          updateContextMenuIcon(MetronomeModifierType.BEATS_TRAINER);
          runFadeAnimation(true, contextMenuButton);
          contextMenuManager.setModifierType(contextMenuManager.getBeatsTrainerOption() == ContextMenuOption.OFF ? MetronomeModifierType.NONE : MetronomeModifierType.BEATS_TRAINER);
          handleClickMutedBeatsTrainer();
          break;

        case TEMPO_CHANGE:
          updateContextMenuIcon(MetronomeModifierType.TEMPO_CHANGE);
          runFadeAnimation(true, contextMenuButton);
          contextMenuManager.setModifierType(contextMenuManager.getTempoChangeOption() == ContextMenuOption.OFF ? MetronomeModifierType.NONE : MetronomeModifierType.TEMPO_CHANGE);
          presenter.onTempoChangeMenuItemClicked();
          handleClickTempoChange();
          break;

        case STOP_WATCH:
          updateContextMenuIcon(MetronomeModifierType.STOPWATCH);
          runFadeAnimation(true, contextMenuButton);
          contextMenuManager.setModifierType(contextMenuManager.getStopwatchOption() == ContextMenuOption.OFF ? MetronomeModifierType.NONE : MetronomeModifierType.STOPWATCH);
          handleClickStopwatch();
          break;

        case SONG_DURATION:
          // Song duration also clears the count text's selected state before the dialog opens.
          countTextView.setSelected(false);
          updateContextMenuIcon(MetronomeModifierType.SONG_DURATION);
          runFadeAnimation(true, contextMenuButton);
          contextMenuManager.setModifierType(contextMenuManager.getSongDurationOption() == ContextMenuOption.OFF ? MetronomeModifierType.NONE : MetronomeModifierType.SONG_DURATION);
          handleClickSongDuration();
          break;

        // Turning off resets the icon to three dots and the tint to NORMAL, then offModifier
        // clears the manager state.
        case TURN_OFF_MODIFIER:
          updateContextMenuIcon(MetronomeModifierType.NONE);
          updateContextButtonColor(ContextMenuButtonState.NORMAL);
          contextMenuManager.offModifier();
          break;
        case ON_DISMISS:
          contextMenuButton.setSelected(false);
          updateContextButtonColor(contextMenuManager.getModifierType() == MetronomeModifierType.NONE ? ContextMenuButtonState.NORMAL : ContextMenuButtonState.SELECTED);
          break;
      }

      // Every action, dismiss included, ends with the presenter refreshing the modifier info; the
      // lambda returns null because the listener type expects a return value.
      presenter.handleUpdateModifierInfoView();
      return null;
    });
  }

  private void handleClickSongDuration() {
    if (!isAdded()) {
      return;
    }

    // Any dialog already under the shared tag is removed in its own committed transaction, added
    // to the back stack, before the new dialog is shown; when none exists nothing is committed.
    FragmentManager fragmentManager = getParentFragmentManager();
    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
    Fragment previousDialog = fragmentManager.findFragmentByTag(DIALOG_REQUEST_CODE);
    if (previousDialog != null) {
      fragmentTransaction.remove(previousDialog);
      fragmentTransaction.addToBackStack(null);
      fragmentTransaction.commit();
    }

    SongDurationDialog songDurationDialog = SongDurationDialog.newInstance();
    // Every change makes the presenter redraw the song-duration view from manager state; an option
    // change also sets the view's visibility directly.
    songDurationDialog.setDialogListener(new SongDurationDialog.SongDurationListener() {
      @Override
      public void onOptionChanged(ContextMenuOption option) {
        songDurationView.setVisibility(option == ContextMenuOption.OFF ? View.GONE : View.VISIBLE);
        presenter.handleUpdateSongDurationView();
      }

      @Override
      public void onBarChanged(int bar) {
        presenter.handleUpdateSongDurationView();
      }

      @Override
      public void onMinuteChanged(int minute) {
        presenter.handleUpdateSongDurationView();
      }

      @Override
      public void onSecondChanged(int second) {
        presenter.handleUpdateSongDurationView();
      }

      @Override
      public void onDismiss() {
        if (getParentFragment() != null) {
          ((MetronomeBaseFragment) getParentFragment()).onShowContextMenuDialog(false);
        }
        // A by-time duration of 0 minutes 0 seconds is not kept: type goes to NONE and option to
        // OFF, and the view is redrawn.
        if (contextMenuManager.getSongDurationOption() == ContextMenuOption.BY_TIME &&
            contextMenuManager.getDurationSeconds() == 0 && contextMenuManager.getDurationMinutes() == 0) {
          contextMenuManager.setModifierType(MetronomeModifierType.NONE);
          contextMenuManager.setSongDurationOption(ContextMenuOption.OFF);
          presenter.handleUpdateSongDurationView();
        }
        // Runs last, so the button icon and tint reflect the reset above.
        informDialogIsClosed(CONTEXT_MENU);
      }
    });
    FragmentManager fm = getParentFragmentManager();
    // The parent is told true once the dialog is shown and false again in onDismiss.
    songDurationDialog.show(fm, DIALOG_REQUEST_CODE);
    if (getParentFragment() != null) {
      ((MetronomeBaseFragment) getParentFragment()).onShowContextMenuDialog(true);
    }
  }

  private void handleClickStopwatch() {
    if (!isAdded()) {
      return;
    }

    FragmentManager fragmentManager = getParentFragmentManager();
    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
    Fragment previousDialog = fragmentManager.findFragmentByTag(DIALOG_REQUEST_CODE);
    if (previousDialog != null) {
      fragmentTransaction.remove(previousDialog);
      fragmentTransaction.addToBackStack(null);
      fragmentTransaction.commit();
    }

    StopwatchDialog stopwatchDialog = StopwatchDialog.newInstance();
    // Reset and option changes only make the presenter redraw the stopwatch count.
    stopwatchDialog.setDialogListener(new StopwatchDialog.StopwatchListener() {
      @Override
      public void onReset() {
        presenter.handleUpdateStopwatchCountView();
      }

      @Override
      public void onOptionChanged(ContextMenuOption option) {
        presenter.handleUpdateStopwatchCountView();
      }

      @Override
      public void onDismiss() {
        if (getParentFragment() != null) {
          ((MetronomeBaseFragment) getParentFragment()).onShowContextMenuDialog(false);
        }
        informDialogIsClosed(CONTEXT_MENU);
      }
    });
    FragmentManager fm = getParentFragmentManager();
    stopwatchDialog.show(fm, DIALOG_REQUEST_CODE);
    if (getParentFragment() != null) {
      ((MetronomeBaseFragment) getParentFragment()).onShowContextMenuDialog(true);
    }
  }

  private void handleClickTempoChange() {
    if (!isAdded()) {
      return;
    }

    FragmentManager fragmentManager = getParentFragmentManager();
    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
    Fragment previousDialog = fragmentManager.findFragmentByTag(DIALOG_REQUEST_CODE);
    if (previousDialog != null) {
      fragmentTransaction.remove(previousDialog);
      fragmentTransaction.addToBackStack(null);
      fragmentTransaction.commit();
    }

    TempoChangeDialog tempoChangeDialog = TempoChangeDialog.newInstance();
    // Option and value changes both make the presenter redraw the tempo-change info line.
    tempoChangeDialog.setDialogListener(new TempoChangeDialog.TempoChangeDialogListener() {
      @Override
      public void onOptionChanged(ContextMenuOption option) {
        presenter.handleUpdateTempoChangeInfoView();
      }

      @Override
      public void onOptionValueChanged() {
        presenter.handleUpdateTempoChangeInfoView();
      }

      @Override
      public void onPlusDoneButtonClicked() {
        if (getParentFragment() != null) {
          ((MetronomeBaseFragment) getParentFragment()).openPaywallScreen(5);
        }
      }

      @Override
      public void onDismiss() {
        // Without Fendebex Plus, tempo change cannot stay on past the dialog. Any option other
        // than OFF is switched off when the dialog closes, even if it was chosen inside it.
        if (!SbSubscriptionManager.INSTANCE.isFendebexPlus() && contextMenuManager.getTempoChangeOption() != ContextMenuOption.OFF) {
          contextMenuManager.offModifier();
          presenter.handleUpdateTempoChangeInfoView();
        }
        if (getParentFragment() != null) {
          ((MetronomeBaseFragment) getParentFragment()).onShowContextMenuDialog(false);
        }
        // Runs after the possible offModifier call, so the icon and tint return to the off state.
        informDialogIsClosed(CONTEXT_MENU);
      }
    });
    FragmentManager fragmentManager1 = getParentFragmentManager();
    tempoChangeDialog.show(fragmentManager1, DIALOG_REQUEST_CODE);
    if (getParentFragment() != null) {
      ((MetronomeBaseFragment) getParentFragment()).onShowContextMenuDialog(true);
    }

  }

  private void handleClickMutedBeatsTrainer() {
    if (!isAdded()) {
      return;
    }

    FragmentManager fragmentManager = getParentFragmentManager();
    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
    Fragment previousDialog = fragmentManager.findFragmentByTag(DIALOG_REQUEST_CODE);
    if (previousDialog != null) {
      fragmentTransaction.remove(previousDialog);
      fragmentTransaction.addToBackStack(null);
      fragmentTransaction.commit();
    }

    BeatsTrainerDialog beatsTrainerDialog = BeatsTrainerDialog.newInstance();
    // Option and value changes both make the presenter redraw the muted-beats info line.
    beatsTrainerDialog.setDialogListener(new BeatsTrainerDialog.BeatsTrainerDialogListener() {
      @Override
      public void onOptionChanged(ContextMenuOption option) {
        presenter.handleUpdateMutedBeatsInfoView();
      }

      @Override
      public void onOptionValueChanged() {
        presenter.handleUpdateMutedBeatsInfoView();
      }

      @Override
      public void onPlusDoneButtonClicked() {
        if (getParentFragment() != null) {
          ((MetronomeBaseFragment) getParentFragment()).openPaywallScreen(5);
        }
      }

      @Override
      public void onDismiss() {
        // Same rule as tempo change: a beats-trainer setting other than OFF is dropped on dismiss
        // for users without Fendebex Plus.
        if (!SbSubscriptionManager.INSTANCE.isFendebexPlus() && contextMenuManager.getBeatsTrainerOption() != ContextMenuOption.OFF) {
          contextMenuManager.offModifier();
          presenter.handleUpdateMutedBeatsInfoView();
        }
        if (getParentFragment() != null) {
          ((MetronomeBaseFragment) getParentFragment()).onShowContextMenuDialog(false);
        }
        // Runs after the possible offModifier call, so the button shows the modifier as it stands
        // after dismissal.
        informDialogIsClosed(CONTEXT_MENU);
      }
    });

    FragmentManager fragmentManager1 = getParentFragmentManager();
    beatsTrainerDialog.show(fragmentManager1, DIALOG_REQUEST_CODE);
    if (getParentFragment() != null) {
      ((MetronomeBaseFragment) getParentFragment()).onShowContextMenuDialog(true);
    }

  }


  @Override
  public boolean isViewAdded() {
    // Lets the presenter ask whether this fragment is attached.
    return isAdded();
  }

  @Override
  public void updateContextButton() {
    // The tint is SELECTED whenever the manager's type is anything other than NONE.
    updateContextMenuIcon(contextMenuManager.getModifierType());
    updateContextButtonColor(contextMenuManager.getModifierType() == MetronomeModifierType.NONE ? ContextMenuButtonState.NORMAL : ContextMenuButtonState.SELECTED);
  }

  @Override
  public void setModifierInfoTextViewVisible(boolean visible) {
    modifierInfoTextView.setVisibility(visible ? View.VISIBLE : View.GONE);
    // The size is re-chosen on each visibility change, since the modifier type may have changed
    // meanwhile.
    updateModifierInfoTextSize();
  }

  @Override
  public void setModifierInfoText(String text) {
    modifierInfoTextView.setText(text);
  }

  public void updateModifierInfoTextSize() {
    // Stopwatch gives 18, any other type including NONE gives 14.
    float textSize = contextMenuManager.getModifierType() == MetronomeModifierType.STOPWATCH ? STOPWATCH_COUNT_TEXT_SIZE : DEFAULT_MODIFIER_INFO_TEXT_SIZE;
    modifierInfoTextView.setTextSize(textSize);
  }

  @Override
  public void setMaxSongDurationProgressBar(int max) {
    // The progress-bar setters check for null, so presenter calls before the view exists are
    // ignored.
    if (songDurationProgressBar != null) {
      songDurationProgressBar.setMax(max);
    }
  }

  @Override
  public void setProgressSongDurationProgressBar(int progress) {
    if (songDurationProgressBar != null) {
      songDurationProgressBar.setProgress(progress);
    }
  }

  @Override
  public void setSongDurationViewVisible(boolean visible) {
    if (songDurationView != null) {
      songDurationView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
  }

  @Override
  public void updateTotalDurationView(String text) {
    totalTextView.setText(text);
  }

  @Override
  public void updateCountDurationView(String text) {
    countTextView.setText(text);
  }

  @Override
  public void onSongDurationComplete() {
    if (getParentFragment() != null) {
      ((MetronomeBaseFragment) getParentFragment()).onSongDurationComplete();
    }
  }

  @Override
  public void setBpm(float bpm) {
    if (getParentFragment() != null) {
      ((MetronomeBaseFragment) getParentFragment()).setBPM(bpm, MetronomeConfigChangeSource.FROM_VIEW);
    }
  }

  @Override
  public float getBpm() {
    // Without a parent, the presenter gets 120 bpm.
    if (getParentFragment() != null) {
      return ((MetronomeBaseFragment) getParentFragment()).getComposeBpm();
    }
    return 120F;
  }

  @Override
  public void handleMuted(boolean isMuted) {
    // The muted label shows and the accent view switches to its muted state together; unmuting
    // reverses both.
    mutedLabelView.setVisibility(isMuted ? View.VISIBLE : View.GONE);
    if (isMuted) {
      accentsView.muted();
    } else {
      accentsView.unmute();
    }
  }

  @Override
  public String getStringFromResource(StringID stringID) {
    String str;
    switch (stringID) {
      case PICKER_OPTION_ONE_BAR:
        str = getString(R.string.PICKER_OPTION_ONE_BAR);
        break;
      case PICKER_OPTION_BARS:
        str = getString(R.string.PICKER_OPTION_BARS);
        break;
      case MUTED_BEATS_BY_BAR_ENABLED_DESCRIPTION:
        str = getString(R.string.MUTED_BEATS_BY_BAR_ENABLED_DESCRIPTION);
        break;
      case TEMPO_CHANGE_DESCRIPTION:
        str = getString(R.string.TEMPO_CHANGE_DESCRIPTION);
        break;
      case METRONOME_TIMER_PICKER_OPTION_TIME_SEC:
        str = getString(R.string.METRONOME_TIMER_PICKER_OPTION_TIME_SEC);
        break;
      default:
        str = "";
    }
    return str;
  }

  @Override
  public boolean getMidiEnable() {
    // Read from preferences on each call, false when never stored.
    return SharedPreferencesUtils.getBoolean(getContext(), "midi_enabled", false);
  }

  /**
   * SELECTED uses a fixed colour resource, FOCUSED the theme's primary colour attribute, and
   * NORMAL the navigation text colour attribute; nothing happens when there is no context or the
   * icon is not found yet.
   */
  private void updateContextButtonColor(ContextMenuButtonState state) {
    if (getContext() == null || contextMenuIcon == null) {
      return;
    }

    int color;
    switch (state) {
      case SELECTED:
        color = ContextCompat.getColor(getContext(), R.color.SBTeal);
        break;
      case FOCUSED:
        color = ContextUtils.resolveColorAttr(getContext(), R.attr.SBPrimaryColor);
        break;
      default:
        color = ContextUtils.resolveColorAttr(getContext(), R.attr.navigation_view_text_color);
        break;
    }
    contextMenuIcon.setColorFilter(color);
  }

  /**
   * Each modifier has its own icon; NONE and any other type fall back to the three-dot icon.
   */
  private void updateContextMenuIcon(MetronomeModifierType type) {
    switch (type) {
      case SONG_DURATION:
        contextMenuIcon.setImageResource(R.drawable.ic_song_duration_50dp);
        break;
      case TEMPO_CHANGE:
        contextMenuIcon.setImageResource(R.drawable.ic_tempo_change_50dp);
        break;
      case STOPWATCH:
        contextMenuIcon.setImageResource(R.drawable.ic_stopwatch_50dp);
        break;
      case BEATS_TRAINER:
        contextMenuIcon.setImageResource(R.drawable.ic_muted_beats_50dp);
        break;
      default:
        contextMenuIcon.setImageResource(R.drawable.ic_three_dot_50dp);
        break;
    }
  }
}
