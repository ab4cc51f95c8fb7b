/*
 * Runs the metronome screen: a BPM wheel, an editable BPM field, tap and play buttons, and a
 * two-page pager whose page 0 composes a rhythm and page 1 plays songs from a loaded setlist.
 * Input from views, foot-pedal keys, local broadcasts and EventBus events goes through setBPM,
 * setTimeSignature, setSubdivision and the accent setters. These update composeRhythm/composeBpm
 * or loadRhythm/loadBpm depending on isOnLoadTab, save them to shared preferences and pass them to
 * the host activity through OnMetronomeBaseFragmentListener; changes marked FROM_DEVICE only
 * update the views. Tap tempo combines native tap calls with three Handlers that time the
 * keep-tapping message, a pre-start blink and an automatic start. The host must be a MainActivity
 * that implements the listener, and several UI setters re-post themselves every 200 ms until the
 * pager's child fragments exist.
 */
package com.fendebex.pulse.ui.metronome;

import static com.fendebex.pulse.utilities.MetronomeConfigChangeSource.FROM_DEVICE;
import static com.fendebex.pulse.utilities.MetronomeConfigChangeSource.FROM_VIEW;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.SmoothScrollViewPager;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.fendebex.analytics.SBAnalyticsUtils;
import com.fendebex.commons.constants.MetronomeConstants;
import com.fendebex.commons.util.ActivityUtils;
import com.fendebex.commons.util.ContextUtils;
import com.fendebex.commons.util.RhythmUtilities;
import com.fendebex.commons.util.SbLog;
import com.fendebex.commons.util.SharedPreferencesUtils;
import com.fendebex.commons.util.VersionUtils;
import com.fendebex.devices.Rhythm;
import com.fendebex.devices.SbDevice;
import com.fendebex.devices.utilities.LoadDevicesListener;
import com.fendebex.library.data.Library;
import com.fendebex.pulse.R;
import com.fendebex.pulse.data.model.parseobjects.LoadedParseSetlist;
import com.fendebex.pulse.data.model.parseobjects.Song;
import com.fendebex.pulse.data.model.parseobjects.SongSection;
import com.fendebex.pulse.ui.abletonlink.AbletonLinkConnectedEvent;
import com.fendebex.pulse.ui.base.BaseActivity;
import com.fendebex.pulse.ui.base.ManagerActivity;
import com.fendebex.pulse.ui.common.viewmodel.SbMainSettingsViewModel;
import com.fendebex.pulse.ui.common.views.SbDeviceStatusView;
import com.fendebex.pulse.ui.metronome.dialogs.SubdivisionDialog;
import com.fendebex.pulse.ui.metronome.dialogs.TimeSignatureDialog;
import com.fendebex.pulse.ui.metronome.eventbus.KeepTappingSBPTapEvent;
import com.fendebex.pulse.ui.metronome.eventbus.LoadSetlistInPlayerEvent;
import com.fendebex.pulse.ui.metronome.eventbus.MetronomeDataEvent;
import com.fendebex.pulse.ui.metronome.eventbus.MetronomeTabEvent;
import com.fendebex.pulse.ui.metronome.eventbus.SetPrerollPlayPauseState;
import com.fendebex.pulse.ui.metronome.eventbus.StartTapTimersEvent;
import com.fendebex.pulse.ui.metronome.views.BPMEditText;
import com.fendebex.pulse.ui.metronome.views.SBExternalSyncCardView;
import com.fendebex.pulse.ui.metronome.views.SBWheelView;
import com.fendebex.pulse.ui.midi.eventbus.MidiShowExtSyncUIEvent;
import com.fendebex.pulse.ui.settings.app.footpedal.FootPedalButton;
import com.fendebex.pulse.ui.settings.app.footpedal.FootPedalFunction;
import com.fendebex.pulse.ui.subscriptions.PaywallActivity;
import com.fendebex.pulse.utilities.Constants;
import com.fendebex.pulse.utilities.MetronomeConfigChangeSource;
import com.fendebex.pulse.utilities.SimpleAnimationUtils;
import com.fendebex.pulse.utilities.Utils;
import com.fendebex.pulse.utilities.datastore.ParseUtilities;
import com.fendebex.pulse.utilities.permissions.DefaultSbPermissionCompletionListener;
import com.fendebex.pulse.utilities.permissions.SbPermissionUtils;
import com.fendebex.pulse.utilities.sbpulse.eventbus.DevicesEvent;
import com.fendebex.pulse.utilities.subscriptions.SbSubscriptionManager;
import com.vmadalin.easypermissions.EasyPermissions;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registered as the touch listener for the tap button and both arrow views. It is also handed to
 * MainActivity as its MetronomeKeyboardListener, so hardware key events reach onKeyDown/onKeyUp
 * while the view exists.
 */
public class MetronomeBaseFragment extends Fragment implements View.OnTouchListener,
    MetronomeKeyboardListener {

  private static final String TAG = "MetronomeBaseFragment";

  /**
   * Request code that both dialogs receive through setTargetFragment.
   */
  public static final int DIALOG_FRAGMENT = 1;

  /**
   * Tag for the one metronome dialog kept in the parent fragment manager; opening a dialog first
   * removes any fragment already stored under this tag.
   */
  public static final String DIALOG_REQUEST_CODE = "dialog";

  /**
   * Pager page indices. isOnLoadTab is true exactly when the selected page equals
   * pagerOnLoadIndex, and restoreInitialMetronomeTab relies on these literal values 0 and 1.
   */
  private final int pagerOnComposeIndex = 0;

  private final int pagerOnLoadIndex = 1;

  /**
   * Step added to the displayed BPM (stored value times bpmPrescaler) per arrow press, compared
   * with 5 per foot-pedal INC_BPM/DEC_BPM press.
   */
  private static final int BPM_STEP_BY_VIEW = 1;

  private static final int BPM_STEP_BY_FOOT_PEDAL = 5;

  /**
   * Host activity, cast in onAttach and cleared in onDetach; most callbacks check it for null
   * because Handler tasks and broadcasts can arrive after detach.
   */
  private OnMetronomeBaseFragmentListener mListener;

  private SBWheelView wheelView;

  private LoadNavigationView loadNavigationView;

  private int metronomeColor;

  private int toolBarColor;

  private Toolbar toolbar;

  private boolean lightTheme;

  private TextView keepTappingView;

  private BPMEditText bpmView;

  private TextView bpmPrescalerView;

  private ImageButton tapButton;

  private ImageButton playButton;

  private SmoothScrollViewPager pager;

  private ImageView tempBPMView;

  private SBExternalSyncCardView externalSyncCardView;

  private ImageButton externalSyncCardImageButton;

  /**
   * composeRhythm is created in onCreate and filled from preferences by
   * restoreCustomMetronomeConfiguration. loadRhythm stays null until setPresetRhythm,
   * onSongSelected or a MetronomeDataEvent supplies one.
   */
  private Rhythm composeRhythm;

  private Rhythm loadRhythm;

  /**
   * Song last given to setPresetRhythm; when play starts its playedAt time is stamped and it is
   * pinned locally. Cleared in onDestroy.
   */
  private Song songToPlay;

  private SbDeviceStatusView statusView;

  /**
   * Set by the shake-reset dialog's show and dismiss listeners, so a shake while that dialog is
   * open does not open a second one.
   */
  boolean dialogIsShowing;

  private Handler metronomeExecutionHandler;

  /**
   * Tap-timer delays in milliseconds. StartTapTimersEvent and manageKeepTappingText recompute
   * them, so 2000 only holds until the first tap sequence.
   */
  private long blinkInterval = 2000;

  private long metronomeExecutionInterval = 2000;

  private long tapTimerInterval = 2000;

  /**
   * Delay used for the keep-tapping reset before enough taps exist to derive a beat length.
   */
  private static final int WAITING_TIME = 2000;

  private Handler blinkHandler;

  private int selectedColor;

  private int notSelectedColor;

  private ImageView leftArrowView;

  private ImageView rightArrowView;

  private ImageButton previousButton;

  private ImageButton nextButton;

  /**
   * BPM limits. DevicesEvent sets them to 30–300 when any connected device lacks floating-point
   * BPM support, and to 20–400 otherwise.
   */
  private int maximumBPM;

  private int minimumBPM;

  private Handler tapHandler;

  /**
   * Both BPMs are kept in core units, that is, the displayed value divided by bpmPrescaler. -1
   * marks an unset compose BPM, which restoreCustomMetronomeConfiguration reloads from
   * preferences.
   */
  private float composeBpm = -1f;

  private float loadBpm = -1f;

  /**
   * Number of taps in the current tap sequence. updateTapCounter zeroes it on reset, and beyond 3
   * beat visuals are muted and the screen flashes.
   */
  private int tapCounter = 0;

  /**
   * While true, TICK broadcasts no longer animate the wheel or the tab fragments, so tapping is
   * not mixed with beat flashes.
   */
  private boolean muteMetronomeBeatVisualsOnTapping = false;

  private boolean isOnLoadTab = false;

  private boolean isPlaying = false;

  /**
   * True during the 600 ms delay before a setlist from LoadSetlistInPlayerEvent is applied;
   * restoreMetronomeConfiguration then skips restoring the old preset rhythm.
   */
  private boolean isAboutToLoadASetlist = false;

  /**
   * Colour used for TICK broadcasts that carry the colour value -1000; it comes from a colour
   * resource, not from the theme.
   */
  @ColorInt
  private int tickColor = 0;

  /**
   * aPresetIsLoaded enables play and BPM display on the load tab. aPresetIsChanged records unsaved
   * edits to the loaded song; setTempMode shows the save icon only while a preset is loaded.
   */
  private boolean aPresetIsLoaded = false;

  private boolean aPresetIsChanged = false;

  /**
   * Set in onViewCreated; after that, MetronomeDataEvent only replaces loadRhythm and leaves the
   * other state alone.
   */
  private boolean initialised = false;

  private boolean hasDevice = false;

  private boolean shakeToReset = false;

  /**
   * True while a 500 ms wheel throttle window from setBPMFromWheelDelayedIfSBPisConnected is open;
   * the wheel listener does not open another one during that window.
   */
  private boolean wheelTimerIsRunning = false;

  /**
   * Last value from MidiShowExtSyncUIEvent. setIsPlayerInTheForeground shows or hides the
   * external-sync card only while this is true.
   */
  private boolean isMidiClockInputSyncConnected = false;

  /**
   * Device status rebuilt on every DevicesEvent. deviceAddress, isCharging and batteryLevel hold
   * the values of the last connected device found in that pass.
   */
  private int deviceCount = 0;

  private boolean isConnecting;

  private boolean isCharging;

  private int batteryLevel = 0;

  private String deviceAddress;

  /**
   * The bpm we display to users will be bpmPrescaler times the bpm in core.
   */
  private int bpmPrescaler = 1;

  /**
   * Minimum gap in milliseconds between two key-up events that trigger a foot-pedal function; a
   * faster release only resets the pressed look.
   */
  private static final long KEY_UP_INTERVAL = 200;

  private long onKeyUpLastTime = 0;

  /**
   * Read once in onCreate. When false, onKeyDown/onKeyUp still consume the six mapped keys but do
   * nothing with them.
   */
  private boolean footPedalEnable = false;

  /**
   * Songs counted in the standard library by countSongInBackground; isSongCountExceedLimit
   * compares it with the plan limit.
   */
  private int songCount = 0;

  public MetronomeBaseFragment() {
    // Required empty public constructor
  }

  /**
   * Stores the theme flag in the arguments so it survives re-creation; onCreateView reads it back
   * under the same "light_theme" key.
   */
  public static MetronomeBaseFragment newInstance(boolean lightTheme) {
    MetronomeBaseFragment fragment = new MetronomeBaseFragment();
    Bundle args = new Bundle();
    args.putBoolean("light_theme", lightTheme);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    composeRhythm = new Rhythm();
    // Restores the last BPMs: compose defaults to 120 and load defaults to 30 when nothing was
    // saved yet.
    composeBpm = SharedPreferencesUtils.getFloat(getContext(), "last_set_bpm", 120f);
    loadRhythm = null;

    loadBpm = SharedPreferencesUtils.getFloat(getContext(), "last_set_bpm_preset", 30f);
    minimumBPM = 20;
    maximumBPM = 400;

    // The TypedArray index of each getColor below matches the position of its attribute in this
    // array, so reordering the attributes means changing the indices too.
    TypedArray t = getActivity().obtainStyledAttributes(new int[]{
        R.attr.SBArrowColorOn,
        R.attr.SBArrowColorOff,
        R.attr.toolBarBackgroundColor,
        R.attr.SBMetronomeBackgroundColor,
        R.attr.tickColor
    });
    selectedColor = t.getColor(0, Color.BLACK);
    notSelectedColor = t.getColor(1, Color.BLACK);
    toolBarColor = t.getColor(2, Color.BLACK);
    metronomeColor = t.getColor(3, Color.BLACK);
    tickColor = getResources().getColor(R.color.SBTeal);
    // The TypedArray has to be recycled after the last read.
    t.recycle();

    // The status icon in the menu shows only once a device has ever been added; invalidateMenu
    // also sets this flag.
    hasDevice = SharedPreferencesUtils.getBoolean(getContext(), "device_added", false);
    shakeToReset = SharedPreferencesUtils.getBoolean(getContext(), "shake_to_reset", false);

    setHasOptionsMenu(true);

    footPedalEnable = SharedPreferencesUtils.getBoolean(getContext(), "foot_pedal_enabled", false);

  }

  /**
   * Marks that a device exists and asks the activity to rebuild the menu, which runs
   * onPrepareOptionsMenu again so the status view becomes visible.
   */
  public void invalidateMenu() {
    hasDevice = true;
    if (getActivity() != null) {
      getActivity().invalidateOptionsMenu();
    }
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.menu_main, menu);
    super.onCreateOptionsMenu(menu, inflater);
  }

  /**
   * Rebinds statusView to the new action view each time the menu is prepared, then draws it from
   * the device fields last written by DevicesEvent.
   */
  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    FrameLayout frameLayout = (FrameLayout) menu.findItem(R.id.menu_status).getActionView();
    statusView = (SbDeviceStatusView)
        frameLayout.findViewById(R.id.statusView);

    statusView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Tapping the status icon picks a destination. One connected device opens its page by
        // address; several connected, or none connected and none stored locally, open the device
        // list with null; none connected but some stored attempts to reconnect to the last used
        // device.
        ParseQuery query = ParseQuery.getQuery("devices");
        query.fromLocalDatastore();
        query.countInBackground((count, e) -> {
          if (mListener != null) {
            if (deviceCount == 1) {
              mListener.onDeviceNavigation(deviceAddress);
            } else if (deviceCount > 1) {
              mListener.onDeviceNavigation(null);
            } else if (count == 0) {
              mListener.onDeviceNavigation(null);
            } else {
              connectToLastUsedDevice();
            }
          }
        });
      }
    });

    // Same rules as the DevicesEvent handler: with no device connected the view shows connecting
    // or disconnected, one device shows its charging state and battery, and more show the device
    // count.
    if (hasDevice) {
      statusView.setVisibility(View.VISIBLE);
      if (deviceCount > 0) {
        if (deviceCount == 1) {
          statusView.setConnected(true, isCharging, batteryLevel);
        }

        if (deviceCount > 1) {
          statusView.setConnectedToMultiple(deviceCount);
        }
      } else {
        if (isConnecting) {
          statusView.setConnecting();
        } else {
          statusView.setConnected(false, false, 0);
        }
      }
    } else {
      statusView.setVisibility(View.GONE);
    }

  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    return super.onOptionsItemSelected(item);
  }

  /**
   * Builds the view, takes over the activity toolbar (colour plus the tab navigation view), wires
   * every input listener, creates the three tap Handlers and attaches the pager adapter.
   * composeBpm is read from preferences again because the fragment may have been kept while its
   * view was destroyed.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    // Inflate the layout for this fragment
    composeBpm = SharedPreferencesUtils.getFloat(getContext(), "last_set_bpm", 120f);

    View rv = inflater.inflate(R.layout.fragment_metronome_base, container, false);

    // Set Action Bar Invisible
    ActionBar actionBar = null;
    if (getActivity() != null) {
      actionBar = ((BaseActivity) getActivity()).getSupportActionBar();
    }

    if (actionBar != null) {
      actionBar.setDisplayShowTitleEnabled(false);
      actionBar.setDisplayHomeAsUpEnabled(false);
    }

    toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);

    leftArrowView = (ImageView) rv.findViewById(R.id.leftArrowView);
    rightArrowView = (ImageView) rv.findViewById(R.id.rightArrowView);

    wheelView = (SBWheelView) rv.findViewById(R.id.wheelView);
    bpmView = (BPMEditText) rv.findViewById(R.id.bpmValueView);
    bpmPrescalerView = (TextView) rv.findViewById(R.id.bpmPrescalerView);

    keepTappingView = (TextView) rv.findViewById(R.id.keepTappingView);
    tempBPMView = (ImageView) rv.findViewById(R.id.tempBPMView);
    playButton = (ImageButton) rv.findViewById(R.id.playButton);
    tapButton = (ImageButton) rv.findViewById(R.id.tapButton);

    // These two views are looked up only on Marshmallow and newer; on older versions they stay
    // null and setExternalSyncCardViewVisible skips them.
    if (VersionUtils.INSTANCE.isMarshmallowOrUp()){
      externalSyncCardView = rv.findViewById(R.id.externalSyncCardView);
      externalSyncCardImageButton = rv.findViewById(R.id.externalSyncCardImageButton);
    }

    toolbar.setBackgroundColor(metronomeColor);
    // Shared count of player views on the toolbar. onDestroyView uses it to choose between the
    // normal toolbar colour and the metronome colour.
    Utils.Companion.setCountPlayerTab(Utils.Companion.getCountPlayerTab() + 1);

    //Load Navigation View
    loadNavigationView = (LoadNavigationView) inflater.inflate(R.layout.preset_navigation, null);
    Toolbar.LayoutParams toolBarParams = new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT,
        Toolbar.LayoutParams.MATCH_PARENT);
    toolBarParams.gravity = Gravity.CENTER;

    loadNavigationView.setLayoutParams(toolBarParams);
    toolbar.addView(loadNavigationView);

    lightTheme = getArguments().getBoolean("light_theme");
    if (lightTheme) {
      if (VersionUtils.INSTANCE.isMarshmallowOrUp()) {
        int uiOptions = rv.getSystemUiVisibility();
        uiOptions |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        rv.setSystemUiVisibility(uiOptions);
      }
    }

    loadNavigationView.setVisibility(View.VISIBLE);
    // The navigation view's page buttons drive the pager; the page-change listener then runs
    // onMetronomeTabSelected.
    loadNavigationView.setPresetNavigationListener(page -> {
      pager.setCurrentItem(page, true);
    });

    leftArrowView.setColorFilter(notSelectedColor);
    rightArrowView.setColorFilter(notSelectedColor);

    leftArrowView.setOnTouchListener(this);
    rightArrowView.setOnTouchListener(this);

    wheelView.setMaximumBPM(maximumBPM);
    wheelView.setMinimumBPM(minimumBPM);

    // The wheel reports turn direction for the arrow highlight, a committed BPM, its stop, and
    // single and double taps that share tap-tempo state with the tap button.
    wheelView.setKnobListener(new SBWheelView.OnWheelListener() {
      @Override
      public void onWheelTurned(int direction) {
        setArrows(direction);
      }

      // Clamps the wheel value to the active limits, sets the prescaler from the raw value, then
      // stores the value divided by the prescaler in the BPM of the current tab. The 999 cap only
      // applies when isAbletonLinkConnected() lifts the normal maximum.
      @Override
      public void onBpmSet(int bpm) {

        // Adjustment to not go over the maximum and/or beneath the minimum BPM
        if (bpm <= minimumBPM) {
          bpm = minimumBPM;
          SbLog.log(TAG, "bpm adjustment for the wheelView: " + bpm);
        } else if (bpm >= maximumBPM && !((MainActivity) getActivity()).isAbletonLinkConnected()) {
          bpm = maximumBPM;
          SbLog.log(TAG, "bpm adjustment for the wheelView: " + bpm);
        } else if (bpm >= 999) {
          bpm = 999;
          SbLog.log(TAG, "bpm adjustment for the wheelView: " + bpm);
        }

        // Example with isAbletonLinkConnected() true: a wheel value of 600 sets the prescaler to
        // 2, so 300 is stored and shown next to "x 2". The division is on ints, so 601 also gives
        // 300.
        onSessionTempoChanged(bpm);
        bpm /= bpmPrescaler;

        // On the load tab a wheel change marks the preset as edited and shows the save icon.
        if (!isOnLoadTab) {
          final float lastBpm = composeBpm;
          final int lastprescaler = bpmPrescaler;
          composeBpm = bpm;
          SharedPreferencesUtils.setFloat(getContext(), "last_set_bpm", composeBpm);
        } else {
          final float lastBpm = loadBpm;
          final int lastprescaler = bpmPrescaler;
          loadBpm = bpm;
          aPresetIsChanged = true;
          setTempMode(true);
          SharedPreferencesUtils.setFloat(getContext(), "last_set_bpm_preset", loadBpm);
        }
        setBPMViewText(bpm);
        // Only the first change opens a throttle window; later changes during that window are
        // picked up when it closes.
        if (!wheelTimerIsRunning) {
          setBPMFromWheelDelayedIfSBPisConnected(bpm);
        }
      }

      @Override
      public void onWheelStopped() {
        resetArrows();
      }

      // Toggles play, then ends any tap sequence the same way mResetTapTask does. mListener is
      // dereferenced here without the null check used elsewhere.
      @Override
      public void onDoubleTap() {
        if (mListener != null) {
          mListener.play(!playButton.isSelected());
        }
        setPlaying(!playButton.isSelected());
        if (isOnLoadTab) {
          setTempMode(true);
          setBPMViewText(loadBpm);
        } else {
          setBPMViewText(composeBpm);
        }
        showKeepTappingMessage(false);
        nativeUpdateTapTimerState(false);
        updateTapCounter(false);
        mListener.onTappingSetSBPTappingFlag(false);
        SbLog.log("SBP", "Tap timer elapsed");
      }

      // A single wheel tap counts as a tap-tempo tap: the counter and message update, then the
      // native side gets the timestamp in milliseconds.
      @Override
      public void onSingleTap() {
        showKeepTappingSBPTap();
        nativeTap(System.currentTimeMillis(), 1);
      }

      // Cancels all three pending tap Handler tasks and zeroes the counter so a new sequence
      // starts from the beginning.
      @Override
      public void cancelAllTapTimers() {
        tapHandler.removeCallbacks(mResetTapTask);
        blinkHandler.removeCallbacks(mBlinkBeforeStart);
        metronomeExecutionHandler.removeCallbacks(mStartMetronomeExecution);
        nativeUpdateTapTimerState(false);
        tapCounter = 0;
      }
    });

    previousButton = (ImageButton) rv.findViewById(R.id.previousButton);
    nextButton = (ImageButton) rv.findViewById(R.id.nextButton);
    // Previous/next start invisible because the pager opens on the compose page; onPageScrolled
    // fades them in as the load page comes into view.
    previousButton.setAlpha(0f);
    nextButton.setAlpha(0f);

    previousButton.setOnClickListener(view -> loadPreviousSong());

    nextButton.setOnClickListener(view -> loadNextSong());

    // When the soft keyboard closes without Enter, focus moves off the field and the stored BPM of
    // the current tab replaces whatever was typed.
    bpmView.setOnKeyboardListener((editView, isKeyBoard) -> {
      if (!isKeyBoard) {
        rv.requestFocus();
        if (isOnLoadTab) {
          setBPMViewText(loadBpm);
        } else {
          setBPMViewText(composeBpm);
        }
      }
    });

    // Enter commits the typed value. It is clamped like the wheel value, with a bounce animation
    // whenever it was clamped, then applied through setBPM as a view change so it reaches the
    // metronome.
    bpmView.setOnKeyListener(new View.OnKeyListener() {
      @Override
      public boolean onKey(View view, int i, KeyEvent keyEvent) {
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && i == KeyEvent.KEYCODE_ENTER) {
          String s = bpmView.getText().toString();
          if (s != null) {
            try {
              float f = Float.parseFloat(s);

              // Adjustment to not go over the maximum and/or beneath the minimum BPM
              if (f <= minimumBPM) {
                f = minimumBPM;
                Animation bounceAnim =
                    AnimationUtils.loadAnimation(getContext(), R.anim.bounce_anim);
                bpmView.startAnimation(bounceAnim);
                setBPM(f, FROM_VIEW);
                hideSoftwareKeyboard();
              } else {
                if (f >= maximumBPM && !((MainActivity) getActivity()).isAbletonLinkConnected()) {
                  f = maximumBPM;
                  Animation bounceAnim =
                      AnimationUtils.loadAnimation(getContext(), R.anim.bounce_anim);
                  bpmView.startAnimation(bounceAnim);
                  setBPM(f, FROM_VIEW);
                  hideSoftwareKeyboard();
                } else {
                  // Only reached when isAbletonLinkConnected() lifted the normal maximum; 999
                  // remains the absolute cap.
                  if (f >= 999) {
                    Animation bounceAnim =
                        AnimationUtils.loadAnimation(getContext(), R.anim.bounce_anim);
                    bpmView.startAnimation(bounceAnim);
                    setBPM(999, FROM_VIEW);
                    hideSoftwareKeyboard();
                  } else {
                    setBPM(f, FROM_VIEW);
                    hideSoftwareKeyboard();
                    if (isOnLoadTab) {
                      setTempMode(true);
                    }
                  }
                }
              }

              wheelView.getBPM();
            } catch (NumberFormatException e) {
              SbLog.logToCloudNonFatalIssue("bpmView NumberFormatException: " + e.toString());
            }
            // Returns false in every case, so Enter is not consumed here. A non-numeric entry is
            // only logged.
            return false;
          }
        }
        return false;
      }
    });

    // Losing focus shows the stored BPM again, dropping any value that was typed but never
    // committed.
    bpmView.setOnFocusChangeListener((v, hasFocus) -> {
      if (!hasFocus) {
        if (isOnLoadTab) {
          setBPMViewText(loadBpm);
        } else {
          setBPMViewText(composeBpm);
        }
      }
    });

    pager = (SmoothScrollViewPager) rv.findViewById(R.id.presetPager);
    MetronomeBaseTabsPagerAdapter metronomeBaseTabsPagerAdapter =
        new MetronomeBaseTabsPagerAdapter(getChildFragmentManager(), composeRhythm);
    pager.setAdapter(metronomeBaseTabsPagerAdapter);

    // The save icon on the load tab asks to save the edited rhythm into the loaded song. If the
    // song count is over the plan limit, the paywall opens instead of saving.
    tempBPMView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (isOnLoadTab && getActivity() != null) {
          AlertDialogWrapper.Builder builder = new AlertDialogWrapper.Builder(getActivity());
          builder.setTitle(
              getResources().getString(R.string.METRONOME_LOAD_ALERT_TITLE_SAVE_RHYTHM_CHANGES));
          builder.setMessage(
              getResources().getString(R.string.METRONOME_LOAD_ALERT_MESSAGE_SAVE_RHYTHM));
          builder.setPositiveButton(R.string.METRONOME_LOAD_ALERT_SAVE_RHYTHM_AFFIRMATIVE,
              new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  if (isSongCountExceedLimit()) {
                    openPaywallScreen();
                  } else {
                    LoadFragment fragment =
                        (LoadFragment) getFragmentFromViewPagerAdapter(pagerOnLoadIndex);
                    if (fragment != null) {
                      fragment.saveChanges(loadRhythm);
                    }
                    setTempMode(false);
                  }
                }
              });
          builder.setNegativeButton(R.string.METRONOME_LOAD_ALERT_SAVE_RHYTHM_DECLINE, null);

          builder.create().show();
        }
      }
    });

    // The Handlers are created here on the main thread. onDetach removes their callbacks, so it
    // expects onCreateView to have run.
    tapButton.setOnTouchListener(this);
    tapHandler = new Handler();
    blinkHandler = new Handler();
    metronomeExecutionHandler = new Handler();
    playButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        handleClickPlayButton(view);
      }
    });

    // Restores the play state that MetronomeDataEvent may have set before the view existed.
    if (isPlaying) {
      playButton.setSelected(true);
    }

    countSongInBackground();

    return rv;
  }

  /**
   * Does nothing on the load tab until a preset is loaded. Otherwise it toggles the selected state
   * and play on the listener; on start it stamps and pins the song. Tap state is reset and the
   * compose fragment is told afterwards because both read the new selected state.
   */
  private void handleClickPlayButton(View button) {
    if (aPresetIsLoaded || !isOnLoadTab) {
      if (button.isSelected()) {
        button.setSelected(false);
        if (mListener != null) {
          mListener.play(false);
        }
      } else {
        button.setSelected(true);
        if (songToPlay != null) {
          songToPlay.setPlayedAt(new Date());
          try {
            // pin() is the synchronous Parse call; a ParseException is only printed, and playback
            // starts anyway.
            songToPlay.pin();
          } catch (ParseException e) {
            e.printStackTrace();
          }
        }
        if (mListener != null) {
          mListener.play(true);
        }

        if (aPresetIsLoaded) {
          SBAnalyticsUtils.INSTANCE.trackLibraryUser();
        }
      }

      // Please note the following code blocks should be executed after updating the `isSelect` properties of "player" button.

      resetTappingParameters();
      notifySongPlayChange(button.isSelected());
    }
  }

  /**
   * Fetches the child fragment for a page from the adapter using the pager's id; returns null
   * before the pager or adapter exist, or while the fragment has not been created.
   */
  @Nullable
  private Fragment getFragmentFromViewPagerAdapter(int page) {
    if (pager != null && pager.getAdapter() != null) {
      return ((MetronomeBaseTabsPagerAdapter) pager.getAdapter()).getFragment(page, pager.getId());
    }
    return null;
  }

  /**
   * Central tab switch. It records the tab, posts the sticky tab event when needed, stops
   * playback, switches song navigation on or off and finally re-sends the rhythm of the new tab to
   * the metronome.
   */
  private void onMetronomeTabSelected(int newPage, boolean alwaysPostEvent, boolean isSmoothScrolled) {

    hideSoftwareKeyboard();
    isOnLoadTab = newPage == pagerOnLoadIndex;
    // When the pager's page already matches, the event is posted only if alwaysPostEvent is set;
    // onPageSelected passes true because the pager has already moved by then.
    if (newPage != pager.getCurrentItem() || alwaysPostEvent) {
      EventBus.getDefault().postSticky(new MetronomeTabEvent(isOnLoadTab, false));
    }

    setMixpanelTrackingForNumberOfSongsSelected();

    // Without a listener only the tab flag and sticky event change; pager, buttons and restore are
    // left alone.
    if (mListener == null) {
      return;
    }

    pager.setCurrentItem(newPage, isSmoothScrolled);
    loadNavigationView.setPosition(newPage);

    // Switching tabs always stops playback, because each tab drives its own rhythm.
    if (playButton.isSelected()) {
      playButton.setSelected(false);
      if (mListener != null) {
        mListener.play(false);
      }
      notifySongPlayChange(false);
    }
    if (isOnLoadTab) {
      if (mListener != null) {
        mListener.onPresetNavigation(true);
      }
      previousButton.setEnabled(true);
      nextButton.setEnabled(true);

      // On the load tab with no song loaded yet there is nothing to show, so the BPM text and the
      // keep-tapping text are hidden.
      if (!aPresetIsLoaded) {
        bpmView.setVisibility(View.INVISIBLE);
        keepTappingView.setVisibility(View.GONE);
      }
    } else {
      if (mListener != null) {
        mListener.onPresetNavigation(false);
      }
      previousButton.setEnabled(false);
      nextButton.setEnabled(false);
      bpmView.setVisibility(View.VISIBLE);
    }

    // Pushes the configuration of the newly selected tab (BPM, time signature, accents) to the
    // listener.
    restoreMetronomeConfiguration();
  }

  /**
   * Reports 0 songs on the compose tab, and on the load tab the list size of the LoadFragment when
   * it exists.
   */
  private void setMixpanelTrackingForNumberOfSongsSelected() {
    if (!isOnLoadTab) {
      SBAnalyticsUtils.INSTANCE.setNumberOfSongsLoaded(0);
    } else {
      LoadFragment loadFragment =
          (LoadFragment) getFragmentFromViewPagerAdapter(pagerOnLoadIndex);
      if (loadFragment != null) {
        SBAnalyticsUtils.INSTANCE.setNumberOfSongsLoaded(loadFragment.getListOfSongsInView());
      }
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState){
    super.onViewCreated(view, savedInstanceState);

    // initialised is set before registering, so sticky MetronomeDataEvent deliveries from here on
    // only replace loadRhythm.
    initialised = true;
    EventBus.getDefault().register(this);

    // Restores the tab chosen before, read from the sticky MetronomeTabEvent; null falls back to
    // the compose tab.
    final MetronomeTabEvent event = EventBus.getDefault().getStickyEvent(MetronomeTabEvent.class);
    restoreInitialMetronomeTab(event);

    if (mListener != null) {
      mListener.onMetronomeBaseFragmentLoaded();
    }
  }

  /**
   * Observes the shared settings model on the view lifecycle and registers the keyboard listener.
   * onDestroyView clears the listener again.
   */
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    if (getActivity() != null) {
      SbMainSettingsViewModel model = ((MainActivity) getActivity()).obtainSBViewModel();
      subscribeToModel(model);
      ((MainActivity) getActivity()).setMetronomeKeyboardListener(this);
    }
  }

  /**
   * Passes devices loaded from Parse to the listener. The connected-devices observer only builds a
   * local map keyed by MAC address, on the UI thread.
   */
  private void subscribeToModel(SbMainSettingsViewModel model) {
    model.getObservableSbDevicesInParse().observe(getViewLifecycleOwner(), sbDevices -> {
      if (mListener != null && sbDevices != null) {
        mListener.onDevicesLoaded((ArrayList) sbDevices);
      }
    });

    model.getObservableConnectedSbDevices().observe(getViewLifecycleOwner(), connectedSbDevices -> {
      if (getActivity() != null) {
        getActivity().runOnUiThread(() -> {

          if (connectedSbDevices != null) {

            HashMap<String, SbDevice> connectedSbDeviceMap = new HashMap<String, SbDevice>();
            for (int i = 0; i < connectedSbDevices.size(); i++) {
              connectedSbDeviceMap.put(connectedSbDevices.get(i).getMacAddress(), (SbDevice) connectedSbDevices.get(i));
            }
          }
        });
      }

    });
  }

  /**
   * Re-registers for events if onStop unregistered, listens for service broadcasts, re-sends the
   * current configuration and syncs the play button with the service's real state.
   */
  @Override
  public void onStart() {
    super.onStart();
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }

    ContextUtils.registerToLocalReceiver(getActivity(), bReceiver, makeIntentFilter());
    restoreMetronomeConfiguration();
    boolean status = ((MainActivity) getActivity()).getMetronomePlayingFromSBService();
    setPlaying(status);
    setAbletonLinkConnected(((MainActivity) getActivity()).isAbletonLinkConnected());
  }

  @Override
  public void onResume() {
    super.onResume();
    // The page-change listener is attached only while resumed. Pages selected while paused do not
    // run onMetronomeTabSelected through this path.
    pager.addOnPageChangeListener(onPageChangeListener);
    // The wheel is drawn as connected only when the wheel preference (default on) is set and the
    // user has a paired wearable.
    boolean onSbWheel = SharedPreferencesUtils.getBoolean(getActivity(), "fendebex_wheel", true);
    boolean hasPairedWearable = ParseUtilities.INSTANCE.isAnyWearableUserFlag();

    wheelView.setConnected(onSbWheel && hasPairedWearable);
  }

  @Override
  public void onPause() {
    super.onPause();
    pager.removeOnPageChangeListener(onPageChangeListener);
  }

  /**
   * Stops both EventBus events and local broadcasts, so ticks and device changes while stopped are
   * missed. onStart replays the state through restore and sticky events.
   */
  @Override
  public void onStop() {
    super.onStop();
    if (EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().unregister(this);
    }

    ContextUtils.unregisterFromLocalReceiver(getActivity(), bReceiver);
  }

  /**
   * Undoes the toolbar changes from onCreateView, clears the light status-bar flag, drops the
   * activity's keyboard listener and notifies the host.
   */
  @Override
  public void onDestroyView() {

    hideSoftwareKeyboard();

    loadNavigationView.setVisibility(View.GONE);
    loadNavigationView.setAlpha(0f);
    toolbar.removeView(loadNavigationView);
    toolbar.setBackgroundColor(toolBarColor);
    // A count of 1 means this was the only player view, so the normal toolbar colour comes back
    // and the count is reset. Otherwise another player view is active, so the metronome colour is
    // kept and the count drops to 1.
    if (Utils.Companion.getCountPlayerTab() == 1) {
      toolbar.setBackgroundColor(toolBarColor);
      Utils.Companion.setCountPlayerTab(0);
    } else {
      toolbar.setBackgroundColor(metronomeColor);
      Utils.Companion.setCountPlayerTab(1);
    }

    if (VersionUtils.INSTANCE.isMarshmallowOrUp()) {
      int uiOptions = getView().getSystemUiVisibility();
      uiOptions &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
      getView().setSystemUiVisibility(uiOptions);
    }

    if (getActivity() != null) {
      ((MainActivity) getActivity()).setMetronomeKeyboardListener(null);
    }

    if (mListener != null) {
      mListener.onMetronomeBaseFragmentDestroyed();
    }

    super.onDestroyView();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    songToPlay = null;
    if (EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().unregister(this);
    }
  }

  /**
   * Stops pending tap tasks before the listener is dropped, so none fires into a detached
   * fragment.
   */
  @Override
  public void onDetach() {
    super.onDetach();
    tapHandler.removeCallbacks(mResetTapTask);
    blinkHandler.removeCallbacks(mBlinkBeforeStart);
    metronomeExecutionHandler.removeCallbacks(mStartMetronomeExecution);
    mListener = null;
  }

  /**
   * A host that does not implement the listener is reported through Utils.throwClassCastException.
   */
  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    try {
      mListener = (OnMetronomeBaseFragmentListener) getActivity();
    } catch (ClassCastException e) {
      Utils.throwClassCastException(getActivity(), "must implement OnMetronomeBaseFragmentListener");
    }
  }

  /**
   * Called once the metronome service is connected, so the stored configuration can be sent to it.
   */
  void onSbServiceConnected() {
    restoreMetronomeConfiguration();
  }

  /**
   * Local broadcast actions handled by bReceiver: playback state, ticks, settings echoed from
   * devices, song navigation and connection status. The GATT actions are registered but have no
   * case in the switch.
   */
  private static IntentFilter makeIntentFilter() {
    final IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("com.fendebex.pulse.ACTION_METRONOME_ON_OFF");
    intentFilter.addAction("com.fendebex.pulse.TICK");
    intentFilter.addAction("com.fendebex.pulse.BPM_RECEIVED");
    intentFilter.addAction("com.fendebex.pulse.TIMESIGNATURE_RECEIVED");
    intentFilter.addAction("com.fendebex.pulse.SUBDIVISIONS_RECEIVED");
    intentFilter.addAction("com.fendebex.pulse.ACCENTS_RECEIVED");
    intentFilter.addAction("com.fendebex.pulse.SONG_RECEIVED");
    intentFilter.addAction("com.fendebex.pulse.ACTION_GATT_CONNECTED");
    intentFilter.addAction("com.fendebex.pulse.ACTION_GATT_SEARCHING_STARTED");
    intentFilter.addAction("com.fendebex.pulse.ACTION_GATT_SETTING_UP");
    intentFilter.addAction("com.fendebex.pulse.ACTION_GATT_DISCONNECTED");
    intentFilter.addAction("com.fendebex.pulse.ACTION_GATT_DEVICE_CONNECTING");
    intentFilter.addAction("com.fendebex.pulse.ACTION_GATT_POWER_STATUS_CHANGED");

    return intentFilter;
  }

  /**
   * Applies settings reported by the service or a device with FROM_DEVICE so they are not sent
   * back, and runs a tick animation for each TICK broadcast.
   */
  private final BroadcastReceiver bReceiver = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, Intent intent) {

      String action = intent.getAction();

      switch (action) {
        case "com.fendebex.pulse.BPM_RECEIVED":
          float newBPM =
              intent.getFloatExtra("com.fendebex.pulse.BPM_CHANGE", 120f);
          setBPM(newBPM, FROM_DEVICE);
          break;
        case "com.fendebex.pulse.TIMESIGNATURE_RECEIVED":
          int numerator = intent
              .getIntExtra("com.fendebex.pulse.NUMERATOR_CHANGE", 4);

          int denominator = intent
              .getIntExtra("com.fendebex.pulse.DENOMINATOR_CHANGE", 4);

          setTimeSignature(numerator, denominator, FROM_DEVICE);
          break;
        case "com.fendebex.pulse.SUBDIVISIONS_RECEIVED":
          int[] subdivisionChange = intent
              .getIntArrayExtra("com.fendebex.pulse.SUBDIVISIONS_CHANGE");
          // Only the first subdivision value is applied.
          setSubdivision(subdivisionChange[0], FROM_DEVICE);
          break;
        case "com.fendebex.pulse.ACCENTS_RECEIVED":
          int[] accentsChange =
              intent.getIntArrayExtra("com.fendebex.pulse.ACCENTS_CHANGE");
          setAccentsInViewFromSbDevice(accentsChange);
          break;
        // When playback stops from outside, any running tap sequence is cleared along with the
        // button state.
        case "com.fendebex.pulse.ACTION_METRONOME_ON_OFF":
          boolean isPlaying = intent.getBooleanExtra("com.fendebex.pulse.METRONOME_ON_OFF", false);
          setPlaying(isPlaying);
          if (!isPlaying) {
            resetTappingParameters();
          }
          break;
        case "com.fendebex.pulse.TICK":
          int duration =
              intent.getIntExtra("com.fendebex.pulse.DURATION", 1);
          int measure = intent.getIntExtra("com.fendebex.pulse.MEASURE", 1);
          int color =
              intent.getIntExtra("com.fendebex.pulse.COLOR", 3);
          int defaultColor = intent.getIntExtra("com.fendebex.pulse.DEFAULT_COLOR", 3);
          Boolean accentStatus = intent.getBooleanExtra("com.fendebex.pulse.ACCENT_STATUS", true);

          // Tick visuals are dropped while taps mute them and while the listener reports a
          // count-in. With accent status false, the tick keeps its default colour and the accent
          // colour is replaced by TICK_COLOR_NULL.
          if (!muteMetronomeBeatVisualsOnTapping) {
            if (!mListener.onCountInStateAsked()) {
              if (accentStatus) {
                tick(duration, measure, color, defaultColor);
              } else {
                tick(duration, measure, Constants.TICK_COLOR_NULL, defaultColor);
              }
            }
          }
          break;
        // Song navigation from a device works only on the load tab. Playback is stopped first,
        // then 1 loads the next song and 2 the previous one, and the listener is told using the
        // last connected address; other values only stop playback.
        case "com.fendebex.pulse.SONG_RECEIVED":
          byte song =
              intent.getByteExtra("com.fendebex.pulse.SONG_CHANGE", (byte) 0);
          if (isOnLoadTab) {
            if (mListener != null) {
              mListener.play(false);
              playButton.setSelected(false);
              notifySongPlayChange(false);
              if (song == 1) {
                loadNextSong();
                mListener.onNextSongSuccessfullyChanged(deviceAddress);
              } else if (song == 2) {
                loadPreviousSong();
                mListener.onPreviousSongSuccessfullyChanged(deviceAddress);
              }
            }

          }
          break;
        default:
          break;
      }
    }
  };

  /**
   * Opens the time signature dialog above the pager. It first clears any dialog stored under the
   * shared tag, and dims the toolbar controls while it is open.
   */
  public void openTimeSignatureDialog() {

    hideSoftwareKeyboard();

    if (!isAdded()) {
      return;
    }

    FragmentManager fm = getParentFragmentManager();
    if (fm != null) {
      FragmentTransaction transaction = fm.beginTransaction();

      // Removes a dialog still stored under the same tag and commits that removal as its own
      // back-stack entry before the new dialog is shown.
      Fragment prev = fm.findFragmentByTag(DIALOG_REQUEST_CODE);
      if (prev != null) {
        transaction.remove(prev);
      }
      transaction.addToBackStack(null);
      transaction.commit();

      // The height passed is the space above the pager (view height minus pager height).
      TimeSignatureDialog dialog = TimeSignatureDialog.newInstance(
          composeRhythm.getNumerator(),
          composeRhythm.getDenominator(),
          getView().getHeight() - pager.getHeight());
      dialog.setOnDialogClosedListener(new TimeSignatureDialog.OnTimeSignatureDismissedListener() {
        @Override
        public void onDismiss() {

          ComposeFragment composeFragment =
              (ComposeFragment) getFragmentFromViewPagerAdapter(pagerOnComposeIndex);
          if (composeFragment != null) {
            composeFragment.informDialogIsClosed(1);
          }

          dialogOpened(false);
        }

        @Override
        public void onTimeSignatureSet(int numerator, int denominator) {
          // The stored denominator defaults to the new one, so the very first choice never counts
          // as a change. For example, going from 4/4 to 6/8 changes it and re-applies the saved
          // subdivision.
          int lastSetDenominator = SharedPreferencesUtils.getInt(getContext(),
              "last_set_time_signature_denominator", denominator);

          final boolean denominatorChangedByUser = lastSetDenominator != denominator;

          SharedPreferencesUtils.setInt(getContext(), "last_set_time_signature_numerator", numerator);
          SharedPreferencesUtils
              .setInt(getContext(), "last_set_time_signature_denominator", denominator);

          setTimeSignature(numerator, denominator, FROM_VIEW);

          if (denominatorChangedByUser) {
            int subdivision = SharedPreferencesUtils
                .getInt(getContext(), "last_set_subdivision", 1);
            setSubdivision(subdivision, FROM_VIEW);
          }
        }
      });
      dialog.setTargetFragment(this, DIALOG_FRAGMENT);

      // The dialog is shown with a new transaction on the parent manager under the shared tag,
      // which lets the next open find and remove it.
      dialog.show(getParentFragmentManager().beginTransaction(), DIALOG_REQUEST_CODE);

      dialogOpened(true);
    }
  }

  /**
   * Same flow as the time signature dialog, starting from the compose rhythm's first subdivision
   * and its denominator.
   */
  public void openSubdivisionDialog() {

    hideSoftwareKeyboard();

    if (!isAdded()) {
      return;
    }

    FragmentManager fm = getParentFragmentManager();
    if (fm != null) {
      FragmentTransaction transaction = fm.beginTransaction();

      Fragment prev = fm.findFragmentByTag(DIALOG_REQUEST_CODE);
      if (prev != null) {
        transaction.remove(prev);
      }
      transaction.addToBackStack(null);
      transaction.commit();

      final int subdivision = composeRhythm.getSubdivisions()[0];
      final int denominator = composeRhythm.getDenominator();

      SubdivisionDialog dialog = SubdivisionDialog
          .newInstance(subdivision, getView().getHeight() - pager.getHeight(), denominator);
      dialog.setOnDialogClosedListener(new SubdivisionDialog.OnSubdivisionSetListener() {
        @Override
        public void onDismiss() {

          ComposeFragment composeFragment =
              (ComposeFragment) ((MetronomeBaseTabsPagerAdapter) pager.getAdapter())
                  .getFragment(pagerOnComposeIndex, pager.getId());
          if (composeFragment != null) {
            composeFragment.informDialogIsClosed(0);
          }

          dialogOpened(false);
        }

        @Override
        public void onSubdivisionSet(int newSubdivision) {
          // Values outside 0–15 are ignored, the same range that
          // restoreCustomMetronomeConfiguration accepts from preferences.
          if (newSubdivision < 0 || newSubdivision > 15) {
            return;
          }

          SharedPreferencesUtils
                  .setInt(getContext(), "last_set_subdivision", newSubdivision);
          setSubdivision(newSubdivision, FROM_VIEW);
        }
      });
      dialog.setTargetFragment(this, DIALOG_FRAGMENT);

      dialog.show(getParentFragmentManager().beginTransaction(), DIALOG_REQUEST_CODE);

      dialogOpened(true);
    }
  }

  /**
   * Fades the toolbar navigation and status views to half opacity while a dialog is open and back
   * when it closes; skipped when not added because the animations need the activity.
   */
  private void dialogOpened(boolean open) {
    if (isAdded()) {
      Animation anim;
      if (open) {
        anim = AnimationUtils.loadAnimation(getActivity(), R.anim.half_alpha_out);
      } else {
        anim = AnimationUtils.loadAnimation(getActivity(), R.anim.half_alpha_in);
      }
      if (loadNavigationView != null) {
        loadNavigationView.startAnimation(anim);
      }
      if (statusView != null) {
        statusView.startAnimation(anim);
      }
    }
  }

  /**
   * Auto-start at the end of tap tempo. It starts playback only if the native metronome reports it
   * is not already running.
   */
  Runnable mStartMetronomeExecution = new Runnable() {
    @Override
    public void run() {
      if (!nativeGetMetronomeState()) {
        if (mListener != null) {
          mListener.play(true);
          setPlaying(true);
        }
      }
      SbLog.log("SBP", "START THE METRONOME !!!!!!!!!!! ON TAPPING");
    }
  };

  /**
   * Pre-start cue posted by StartTapTimersEvent: flash, one vibration, and the tapping flag set on
   * the listener.
   */
  Runnable mBlinkBeforeStart = new Runnable() {
    @Override
    public void run() {
      if (mListener != null) {
        mListener.onTappingFlashScreen();
        mListener.onTappingSBPSingleVibration();
        mListener.onTappingSetSBPTappingFlag(true);
      }
    }
  };

  /**
   * Marks the preset as loaded and clean, copies the selected song's first section into loadRhythm
   * (creating it if needed) and saves its BPM, then loads the whole setlist.
   */
  private void onSongSelected(LoadedParseSetlist loadedParseSetlist) {

    aPresetIsChanged = false;
    aPresetIsLoaded = true;

    if (loadedParseSetlist != null) {
      // getSongs().get(getSelectedIndex()) is evaluated before the null check on the element, so
      // an index outside the list throws rather than skipping.
      if (loadedParseSetlist.getSongs() != null && loadedParseSetlist.getSongs()
          .get(loadedParseSetlist.getSelectedIndex()) != null) {
        Song song = (Song) loadedParseSetlist.getSongs().get(loadedParseSetlist.getSelectedIndex());
        ArrayList<SongSection> sections = song.getSections();
        if (sections.size() > 0) {
          if (loadRhythm == null) {
            loadRhythm = new Rhythm();
          }

          SongSection firstSection = sections.get(0);
          if (firstSection != null) {
            loadRhythm.setBpm((float) firstSection.getBpm());
            loadBpm = (float) loadRhythm.getBpm();
            SbLog.log(TAG, "onSongSelected with a BPM of: " + loadBpm);
            SharedPreferencesUtils.setFloat(getActivity(), "last_set_bpm_preset", loadBpm);
            loadRhythm.setNumerator(firstSection.getNumerator());
            loadRhythm.setDenominator(firstSection.getDenominator());
            loadRhythm.setSubdivisions(firstSection.getSubdivisions());
            loadRhythm.setAccents(firstSection.getAccents());
          }

          loadSetlist(loadedParseSetlist);

        }
      }
    }
  }

  /**
   * Sends the accent to the metronome, marks the preset edited and shows the save icon. loadRhythm
   * must be non-null here.
   */
  public void onPresetAccentChanged(int beat, int newAccent) {
    mListener.onAccentsChange(beat, newAccent);
    aPresetIsChanged = true;
    setTempMode(true);
    loadRhythm.setAccent(beat, newAccent);
  }

  /**
   * Compose accents go to the metronome, composeRhythm and preferences, so
   * restoreCustomMetronomeConfiguration finds them later.
   */
  public void onComposeAccentChanged(int beat, int newAccent) {
    setAccentToMemoryAndMetronomeFromView(beat, newAccent);

    SharedPreferencesUtils.setAccent(getContext(), beat, newAccent);
  }

  /**
   * Moves the wheel and derives bpmPrescaler from the raw displayed value. Up to 400 it is 1.
   * Above 400 it is 2 up to 800 and 4 beyond, but only when isAbletonLinkConnected(); without it
   * the prescaler goes back to 1.
   */
  public void onSessionTempoChanged(float newBPM) {
    if (wheelView != null) {
      wheelView.setBPM(newBPM);
    }

    if (newBPM <= 400) {
      bpmPrescaler = 1;
      bpmPrescalerView.setVisibility(View.GONE);
    } else if (((MainActivity)getActivity()).isAbletonLinkConnected()) {
      if (newBPM > 400 && newBPM <= 800) {
        bpmPrescaler = 2;
      } else if (newBPM > 800) {
        bpmPrescaler = 4;
      }

      bpmPrescalerView.setVisibility(View.VISIBLE);
      bpmPrescalerView.setText(String.format("x %d", bpmPrescaler));
    } else {
      bpmPrescaler = 1;
      bpmPrescalerView.setVisibility(View.GONE);
    }

    SbLog.log(TAG, "onSessionTempoChanged, prescaler: " + bpmPrescaler);
  }

  /**
   * The event may be posted from any thread, so the button image is swapped on the UI thread:
   * preroll or normal icon, light or dark variant.
   */
  @Subscribe
  public void onEvent(final SetPrerollPlayPauseState event) {
    getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (event.getPreroll()) {
          if (lightTheme) {
            playButton.setImageDrawable(
                ContextCompat.getDrawable(getContext(), R.drawable.ic_play_preroll_light));
          } else {
            playButton.setImageDrawable(
                ContextCompat.getDrawable(getContext(), R.drawable.ic_play_preroll_dark));
          }

        } else {
          if (lightTheme) {
            playButton.setImageDrawable(
                ContextCompat.getDrawable(getContext(), R.drawable.play_button_light));
          } else {
            playButton.setImageDrawable(
                ContextCompat.getDrawable(getContext(), R.drawable.play_button_dark));
          }
        }
      }
    });
  }

  @Subscribe
  public void onEvent(KeepTappingSBPTapEvent event) {
    showKeepTappingSBPTap();
  }

  @Subscribe
  public void onEvent(StartTapTimersEvent event) {
    // 60 ms are taken off the event's interval. Example: 500 ms gives a blink after 440 ms and
    // auto-start after 880 ms, which is two reduced beats.
    Long fixedValueToCompensateAndroidTapInaccuracy = (long) 60;
    blinkInterval = (event.getTimerInterval() - fixedValueToCompensateAndroidTapInaccuracy);
    metronomeExecutionInterval = (blinkInterval * 2);

    SbLog.log("SBP", "start tap timer event broadcast received on metronome fragment, with interval: " + blinkInterval);
    SbLog.log("SBP", "start tap timer event broadcast received on metronome fragment, with execution: " + metronomeExecutionInterval);

    // Timers are armed only during the first taps of a sequence (counter at most 3) and only if
    // the reduced interval is still positive.
    if (blinkInterval > 0 && tapCounter <= 3) {
      blinkHandler.postDelayed(mBlinkBeforeStart, blinkInterval);
      metronomeExecutionHandler.postDelayed(mStartMetronomeExecution, metronomeExecutionInterval);
    }
  }

  /**
   * Sticky and on the main thread: the latest external-sync state is applied on registration and
   * locks the BPM inputs while external sync is shown.
   */
  @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
  public void onEvent(MidiShowExtSyncUIEvent event) {
    isMidiClockInputSyncConnected = event.getShowUILocker();
    setExternalSyncCardViewVisible(event.getShowUILocker());
  }

  /**
   * The tap button reacts on press and returns false so its normal press handling continues. Arrow
   * views highlight on press, change the BPM by 1 and return true so the release reaches them,
   * then clear the highlight on release.
   */
  @Override
  public boolean onTouch(View view, MotionEvent motionEvent) {

    // Stops the parent (the pager and its ancestors) from taking the gesture as a swipe.
    view.getParent().requestDisallowInterceptTouchEvent(true);

    if (view.getId() == R.id.tapButton) {

      if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
        handleTouchTapButton();
        return false;
      }

    } else {
      switch (motionEvent.getAction()) {
        case MotionEvent.ACTION_DOWN:

          ((ImageView) view).setColorFilter(selectedColor);
          if (view.getId() == R.id.leftArrowView) {
            handleChangeBpmByFootPedal(-BPM_STEP_BY_VIEW);
          } else if (view.getId() == R.id.rightArrowView) {
            handleChangeBpmByFootPedal(BPM_STEP_BY_VIEW);
          }

          return true;
        case MotionEvent.ACTION_UP:

          ((ImageView) view).setColorFilter(notSelectedColor);
          return false;
        default:
          break;
      }
    }
    return false;
  }

  /**
   * Button tap: timestamp to native code, counter up, then the keep-tapping text as seen from the
   * player (entry point 1).
   */
  private void handleTouchTapButton() {
    nativeTap(System.currentTimeMillis(), 1);
    updateTapCounter(true);
    manageKeepTappingText(1);
  }

  /**
   * Adds the step to the displayed BPM of the active rhythm; the load BPM is used only if a preset
   * is loaded. Example: compose BPM 225 with prescaler 4 and INC_BPM gives 900 + 5 = 905, which
   * setBPM stores as 226.25.
   */
  private void handleChangeBpmByFootPedal(int inc) {
    float newBpm;
    if (isOnLoadTab && aPresetIsLoaded) {
      newBpm = (loadBpm * bpmPrescaler) + inc;
      setTempMode(true);
    } else {
      newBpm = (composeBpm * bpmPrescaler) + inc;
      onSessionTempoChanged(newBpm);
    }

    // The function returns early when the computed value is exactly -1.
    if (newBpm == -1) {
      return;
    }

    setBPM(newBpm, FROM_VIEW);
  }

  /**
   * Sticky state from elsewhere in the app. loadRhythm is always taken; play state, tab and both
   * rhythms only while initialised is false, and that branch needs both rhythms to be non-null.
   */
  @Subscribe(sticky = true)
  public void onEvent(MetronomeDataEvent event) {
    loadRhythm = event.loadRhythm;
    if (!initialised) {
      this.isPlaying = event.isPlaying;
      if (playButton != null) {
        playButton.setSelected(isPlaying);
      }
      this.isOnLoadTab = event.isOnPreset;
      composeRhythm = event.composeRhythm;
      loadRhythm = event.loadRhythm;
      composeBpm = composeRhythm.getBpm();
      loadBpm = loadRhythm.getBpm();
      initialised = true;
    }
  }

  /**
   * Restore the Metronome tab (Compose/Load).
   *
   * @param metronomeTabEvent the event with the selected tab
   */
  public void restoreInitialMetronomeTab(MetronomeTabEvent metronomeTabEvent) {
    final boolean smoothPageScroll = metronomeTabEvent != null && metronomeTabEvent.getSmoothPageScroll();
    // Page 1 is the load tab; anything other than an event saying so, null included, means page 0.
    final int newPage = (metronomeTabEvent != null && metronomeTabEvent.isOnLoadTab()) ? 1 : 0;
    final int currentPage = (pager.getCurrentItem() == 1) ? 1 : 0;

    if (currentPage != newPage) {
      onMetronomeTabSelected(newPage, false, smoothPageScroll);
    }
  }

  /**
   * Recounts devices on each event. State 4 counts as connected and records address, charging and
   * battery; any other non-zero state marks connecting. Null entries are skipped.
   */
  @Subscribe(sticky = true)
  public void onEvent(DevicesEvent event) {

    deviceCount = 0;
    isConnecting = false;

    boolean floatingPointBPMAllowed = true;

    for (final String deviceAddress : event.devices.keySet()) {

      SbDevice device = event.devices.get(deviceAddress);

      if (device == null) {
        continue;
      }

      if (device.getConnectionState() == 4) {
        deviceCount++;
        this.deviceAddress = device.getMacAddress();
        this.isCharging = device.isCharging();
        this.batteryLevel = device.getBatteryPercentage();
        if (!device.getSupportsFloatingPointBPM()) {
          floatingPointBPMAllowed = false;
        }
      } else if (device.getConnectionState() != 0) {
        isConnecting = true;
      }
    }

    // The status view shows connecting first of all; otherwise it shows disconnected, the single
    // device's state, or the count of connected devices.
    if (getActivity() != null && statusView != null) {

      if (isConnecting) {
        getActivity().runOnUiThread(() -> statusView.setConnecting());
      } else if (deviceCount == 0) {
        getActivity().runOnUiThread(() -> statusView.setConnected(false, false, 0));
      } else if (deviceCount == 1) {
        getActivity().runOnUiThread(() -> statusView.setConnected(true, isCharging, batteryLevel));
      } else {
        getActivity().runOnUiThread(() -> statusView.setConnectedToMultiple(deviceCount));
      }

    }

    // adjust BPM max/min according to the devices
    if (!floatingPointBPMAllowed) {
      // One connected device without floating-point BPM support narrows the range for all of them.
      minimumBPM = 30;
      maximumBPM = 300;
    } else {
      minimumBPM = 20;
      maximumBPM = 400;
    }

    if (wheelView != null) {
      wheelView.setMinimumBPM(minimumBPM);
      wheelView.setMaximumBPM(maximumBPM);

      // An overflow (for example a stored 350 after the maximum drops to 300) is re-sent with
      // FROM_VIEW, so the clamped value reaches the metronome. Otherwise FROM_DEVICE only
      // refreshes the views.
      final boolean hasBPMOverflow = !floatingPointBPMAllowed && ((isOnLoadTab) ? loadBpm > maximumBPM : composeBpm > maximumBPM);
      final MetronomeConfigChangeSource changeSource = (hasBPMOverflow)
              ? MetronomeConfigChangeSource.FROM_VIEW
              : MetronomeConfigChangeSource.FROM_DEVICE;

      if (getActivity() != null && isAdded()) {
        getActivity().runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if (isOnLoadTab) {
              setBPM(loadBpm, changeSource);
            } else {
              setBPM(composeBpm, changeSource);
            }
          }
        });
      }
    }
  }

  @Subscribe(sticky = true)
  public void onEvent(LoadSetlistInPlayerEvent loadSetlistInPlayerEvent) {
    onLoadSetlistInPlayerEvent(loadSetlistInPlayerEvent);
  }

  /**
   * Sets isAboutToLoadASetlist at once, then waits 600 ms before applying the setlist. After that
   * the flag is cleared and the sticky event removed, so a later registration does not load it
   * again.
   */
  private void onLoadSetlistInPlayerEvent(LoadSetlistInPlayerEvent loadSetlistInPlayerEvent) {

    if (loadSetlistInPlayerEvent != null && loadSetlistInPlayerEvent.getSetlist() != null) {
      SbLog.log(TAG, "onLoadSetlistInPlayerEvent() called");

      final boolean hasSetlist = (loadSetlistInPlayerEvent.getSetlist() != null);
      if (hasSetlist) {
        isAboutToLoadASetlist = true;
      }

      new Handler().postDelayed(() -> {

        if (hasSetlist) {
          onSongSelected(loadSetlistInPlayerEvent.getSetlist());
          isAboutToLoadASetlist = false;
          EventBus.getDefault().removeStickyEvent(loadSetlistInPlayerEvent);
        }
      }, 600);

    }
  }

  @Subscribe
  public void onEvent(AbletonLinkConnectedEvent event) {
    setAbletonLinkConnected(event.getConnected());
  }

  /**
   * With isAbletonLinkConnected() the wheel may go up to 999; without it the wheel uses the
   * device-dependent maximum.
   */
  private void setAbletonLinkConnected(boolean connected) {
    if (wheelView != null) {
      if (connected) {
        wheelView.setMaximumBPM(999);
      } else {
        wheelView.setMaximumBPM(maximumBPM);
      }
    }
  }

  /**
   * Updates the button and the isPlaying flag together; updateTapCounter uses the flag for its
   * flash threshold.
   */
  public void setPlaying(boolean playing) {
    playButton.setSelected(playing);
    isPlaying = playing;
  }

  /**
   * The save icon shows only when asked for and a preset is loaded; every other case hides it
   * while keeping its layout space.
   */
  public void setTempMode(boolean yes) {
    if (yes && aPresetIsLoaded) {
      tempBPMView.setVisibility(View.VISIBLE);
    } else {
      tempBPMView.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * Builds loadRhythm from the first section of the song, refreshed from the local datastore; if
   * that fetch fails the method stops and leaves the previous rhythm. The listener gets the
   * preset, the BPM is saved, and the preset is marked loaded and clean.
   */
  public void setPresetRhythm(Song song) {

    songToPlay = song;

    SongSection songSection = (SongSection) song.getSections().get(0);
    try {
      songSection.fetchFromLocalDatastore();
    } catch (Exception e) {
      SbLog.loge("Error while fetching section");
      return;
    }
    float bpm = (float) songSection.getBpm();
    int numerator = songSection.getNumerator();
    int denominator = songSection.getDenominator();
    int[] accents = Utils.Companion.convertArray(songSection.getAccents());
    int[] subdivisions = Utils.Companion.convertArray(songSection.getSubdivisions());

    Rhythm rhythm = new Rhythm(bpm, numerator, denominator, accents, subdivisions);
    loadBpm = bpm;
    loadRhythm = rhythm;

    if (mListener != null) {
      mListener.onLoadPreset(loadRhythm, isOnLoadTab);
    }

    SharedPreferencesUtils.setFloat(getContext(), "last_set_bpm_preset", loadBpm);

    informSetlistIsLoaded();
  }

  /**
   * Shared BPM setter for both tabs. It derives the prescaler from the raw value, clamps to the
   * limits unless isAbletonLinkConnected() lifts the maximum, stores value divided by prescaler,
   * updates the text and saves it. Any source other than FROM_DEVICE also sends value times
   * prescaler to the listener.
   */
  public void setBPM(float newBPM, MetronomeConfigChangeSource changeSource) {

    onSessionTempoChanged(newBPM);

    // Examples: 450 without isAbletonLinkConnected() gives prescaler 1 and is stored as 400. 900
    // with it gives prescaler 4, is stored as 225, and 900 is sent. Clamped minimum and maximum
    // values are stored without dividing by the prescaler.
    if (!isOnLoadTab) {
      // Adjustment to not go over the maximum and/or beneath the minimum BPM
      if (newBPM <= minimumBPM) {
        composeBpm = minimumBPM;
      } else if (newBPM >= maximumBPM && getActivity() != null && !((MainActivity) getActivity())
          .isAbletonLinkConnected()) {
        composeBpm = maximumBPM;
      } else {
        composeBpm = newBPM / bpmPrescaler;
      }

      setBPMViewText(composeBpm);
      if (changeSource != FROM_DEVICE) {
        if (mListener != null) {
          mListener.onBpmSet(composeBpm * bpmPrescaler, false);
        }
      }

      SharedPreferencesUtils.setFloat(getContext(), "last_set_bpm", composeBpm);
    } else { // Same behavior for isOnPresetTab
      // Adjustment to not go over the maximum and/or beneath the minimum BPM
      if (newBPM <= minimumBPM) {
        loadBpm = minimumBPM;
      } else if (newBPM >= maximumBPM && !((MainActivity) getActivity()).isAbletonLinkConnected()) {
        loadBpm = maximumBPM;
      } else {
        loadBpm = newBPM / bpmPrescaler;
      }

      setBPMViewText(loadBpm);
      if (changeSource != FROM_DEVICE) {
        if (mListener != null) {
          mListener.onBpmSet(loadBpm * bpmPrescaler, false);
        }
      }

      SharedPreferencesUtils.setFloat(getContext(), "last_set_bpm_preset", loadBpm);
    }

    // Focus goes back to the root view so the BPM field loses focus and shows the committed value.
    if (getView() != null) {
      getView().requestFocus();
    }
  }

  /**
   * Shows the BPM rounded to one decimal. A hidden field is made visible again, unless the
   * keep-tapping text is the one taking its place.
   */
  public void setBPMViewText(final float bpm) {
    if (bpmView != null && isAdded()) {
      if (bpmView.getVisibility() != View.VISIBLE && keepTappingView.getVisibility() != View.VISIBLE) {
        bpmView.setVisibility(View.VISIBLE);
      }

      float bpmRoundedToOneDecimalPoint = RhythmUtilities.getBpmWithOnlyOneDecimalPoint(bpm);

      bpmView.setText(RhythmUtilities.getBpmAsPresentableString(bpmRoundedToOneDecimalPoint));

      SbLog.log(TAG, "setBPMViewText: " + bpm);
    }
  }

  public void setLoadRhythmBpmViewText() {
    setBPMViewText(loadBpm);
  }

  /**
   * Set accents to the LoadFragment view
   */
  public void setLoadRhythmAccentsInView() {
    // Logs a warning and returns when either the load page fragment or loadRhythm is missing;
    // nothing is retried.
    LoadFragment loadFragment = (LoadFragment) getFragmentFromViewPagerAdapter(pagerOnLoadIndex);
    if (loadFragment == null || loadRhythm == null) {
      SbLog.logw(TAG,  "Can't setup accents for load tab, either the LoadFragment or LoadRhythm are null!");
      return;
    }

    int[]  accentList = loadRhythm.getAccents();
    loadFragment.setAccentsInView(loadRhythm.getNumerator(),  accentList);
  }

  /**
   * Without a connected peripheral the value goes straight to the listener. With one, the value is
   * sent only when a 500 ms window closes, and only if the BPM changed in that window; a change
   * opens another window. Example: the window opens at 120, the wheel reaches 126, so 126 is sent
   * and a new window opens at 126.
   */
  public void setBPMFromWheelDelayedIfSBPisConnected(final float newBPM) {

    if (getActivity() == null) {
      return;
    }

    if (((MainActivity) getActivity()).isAnyPulsePeripheralConnected()) {

      wheelTimerIsRunning = true;
      final boolean wheelIsOnPreset = isOnLoadTab;
      final float wheelBPM = newBPM * bpmPrescaler;

      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          // If the tab changed during the window, nothing is sent, because the captured value
          // belongs to the other rhythm.
          if (wheelIsOnPreset == isOnLoadTab) {
            final float currentBPM = (isOnLoadTab) ? loadBpm * bpmPrescaler : composeBpm * bpmPrescaler;
            if (wheelBPM != currentBPM) {
              if (mListener != null) {
                mListener.onBpmSet(currentBPM, false);
              }
              setBPMFromWheelDelayedIfSBPisConnected(currentBPM);
            }
          }
          wheelTimerIsRunning = false;
        }
      }, 500);
    } else {
      if (mListener != null) {
        mListener.onBpmSet(newBPM, false);
      }
    }
  }

  /**
   * Re-posts itself every 200 ms until the compose fragment and its subdivision button exist. Then
   * it updates the label using the saved denominator, sends the value unless it came from a
   * device, and stores it in composeRhythm.
   */
  void setSubdivision(final int newSubdivision, final MetronomeConfigChangeSource changeSource) {
    ComposeFragment composeFragment =
            (ComposeFragment) getFragmentFromViewPagerAdapter(pagerOnComposeIndex);
    if (composeFragment == null) {
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          setSubdivision(newSubdivision, changeSource);
        }
      }, 200);
    } else if (composeFragment.getSubdivisionButton() != null) {
      composeFragment.setSubdivisionText(newSubdivision,
              SharedPreferencesUtils.getInt(getContext(), "last_set_time_signature_denominator", 4));
      if (changeSource != FROM_DEVICE) {
        if (mListener != null) {
          mListener.onSubdivisionSet(newSubdivision);
        }
      }
      if (composeRhythm != null) {
        composeRhythm.setSubdivision(newSubdivision);
      }
    } else {
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          setSubdivision(newSubdivision, changeSource);
        }
      }, 200);
    }
  }

  /**
   * Like setSubdivision but only updates the label, with the denominator given; used when
   * restoring from preferences, where the metronome already got the full rhythm.
   */
  private void setSubdivisionUI(final int newSubdivision, final int newDenominator) { // used for onViewCreated method

    ComposeFragment composeFragment =
            (ComposeFragment) getFragmentFromViewPagerAdapter(pagerOnComposeIndex);

    if (composeFragment == null) {
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          setSubdivisionUI(newSubdivision, newDenominator);
        }
      }, 200);
    } else if (composeFragment.getSubdivisionButton() != null) {
      composeFragment.setSubdivisionText(newSubdivision, newDenominator);
    } else {
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          setSubdivisionUI(newSubdivision, newDenominator);
        }
      }, 200);
    }
  }

  /**
   * Retries every 200 ms until the compose fragment exists (its subdivision button is not needed).
   * Then it updates the view and composeRhythm, and notifies the listener unless the source is a
   * device.
   */
  void setTimeSignature(final int newNumerator, final int newDenominator, final MetronomeConfigChangeSource changeSource) {
    ComposeFragment composeFragment =
            (ComposeFragment) getFragmentFromViewPagerAdapter(pagerOnComposeIndex);
    if (composeFragment == null) {
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          setTimeSignature(newNumerator, newDenominator, changeSource);
        }
      }, 200);
      return;
    }

    composeFragment.setTimeSignature(newNumerator, newDenominator);
    if (composeRhythm != null) {
      composeRhythm.setNumerator(newNumerator);
      composeRhythm.setDenominator(newDenominator);
    }
    if (changeSource != FROM_DEVICE) {
      if (mListener != null) {
        mListener.onTimeSignatureChange(newNumerator, newDenominator);
      }
    }
  }

  /**
   * Updates time signature and subdivision text together, retrying every 200 ms until the compose
   * fragment and its subdivision button both exist.
   */
  private void setTimeSignatureUI(final int newNumerator, final int newDenominator, final int subdivision) { // used for onViewCreated method
    ComposeFragment composeFragment =
            (ComposeFragment) getFragmentFromViewPagerAdapter(pagerOnComposeIndex);
    if (composeFragment != null && composeFragment.getSubdivisionButton() != null) {
      composeFragment.setTimeSignature(newNumerator, newDenominator);
      composeFragment.setSubdivisionText(subdivision, newDenominator);
    } else {
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          setTimeSignatureUI(newNumerator, newDenominator, subdivision);
        }
      }, 200);
    }
  }

  /**
   * Direction 1 highlights the left arrow; any other value highlights the right one.
   */
  private void setArrows(int direction) {
    if (direction == 1) {
      leftArrowView.setColorFilter(selectedColor);
      rightArrowView.setColorFilter(notSelectedColor);
    } else {
      rightArrowView.setColorFilter(selectedColor);
      leftArrowView.setColorFilter(notSelectedColor);
    }
  }

  /**
   * Only matters while external MIDI clock sync is active: the sync card follows whether the
   * player is in the foreground.
   */
  public void setIsPlayerInTheForeground(final boolean isPlayerInForeground) {

    if (getActivity() != null) {
      getActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          if (isMidiClockInputSyncConnected) {
            setExternalSyncCardViewVisible(isPlayerInForeground);
          }
        }
      });

    }

  }

  /**
   * Disables every BPM and playback input while the card is shown and enables them when it is
   * hidden. The card slides only when the activity's parentLayout exists.
   */
  private void setExternalSyncCardViewVisible(boolean isShowed) {
    final boolean enable = !isShowed;

    // Setting enable status of inputs
    if (bpmView != null) bpmView.setEnabled(enable);
    if (wheelView != null) wheelView.setEnabled(enable);
    if (tapButton != null) tapButton.setEnabled(enable);
    if (playButton != null) playButton.setEnabled(enable);
    if (tempBPMView != null) tempBPMView.setEnabled(enable);
    if (leftArrowView != null) leftArrowView.setEnabled(enable);
    if (rightArrowView != null) rightArrowView.setEnabled(enable);

    // Input enabling also happens when detached; the card animation and the click listener need an
    // attached activity.
    if (getActivity() == null || !isAdded()) {
      return;
    }

    if (isShowed) {

      if (externalSyncCardImageButton != null) {
        externalSyncCardImageButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            ((MainActivity) getActivity()).onFragmentInteraction(53);
          }
        });
      }

      if (externalSyncCardView != null) {
        if (getActivity() != null && ((BaseActivity) getActivity()).parentLayout != null) {
          SimpleAnimationUtils.Companion.slideInUpwards(externalSyncCardView);
        }
      }
    } else {
      if (externalSyncCardView != null) {
        if (((BaseActivity) getActivity()).parentLayout != null) {
          SimpleAnimationUtils.Companion.slideOutDownwards(externalSyncCardView);
        }
      }
    }
  }

  /**
   * Null until the pager exists or while the compose page fragment is not created.
   */
  private ComposeFragment getComposeFragment() {
    ComposeFragment composeFragment = null;
    if (pager != null) {
      composeFragment =
          (ComposeFragment) getFragmentFromViewPagerAdapter(pagerOnComposeIndex);
    }
    return composeFragment;
  }

  /**
   * Does nothing on the load tab without a loaded song. Otherwise the keep-tapping text and the
   * BPM field swap visibility on the UI thread, because tap events may arrive on other threads.
   */
  public void showKeepTappingMessage(final boolean isShowed) {
    if (isOnLoadTab && !aPresetIsLoaded) {
      return;
    }
    getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (isShowed) {
          keepTappingView.setVisibility(View.VISIBLE);
          bpmView.setVisibility(View.INVISIBLE);
        } else {
          keepTappingView.setVisibility(View.GONE);
          bpmView.setVisibility(View.VISIBLE);
        }
      }
    });
  }

  /**
   * Tap coming from a connected device. The message logic starts only from the second tap, through
   * entry point 0.
   */
  public void showKeepTappingSBPTap() {
    updateTapCounter(true);
    if (tapCounter > 1) {
      SbLog.log("SBP", "Tap received from pulse, showUiLocker keep tapping");
      manageKeepTappingText(0);
    }
  }

  /**
   * Counter rules: over 3 taps, beat visuals are muted once and the tapping flag is sent. The
   * screen flashes on each further tap once the count is over 3 while playing, or over 4 while
   * stopped. At 3 or fewer taps the mute is lifted.
   */
  public void updateTapCounter(boolean increase) {
    if (increase) {
      tapCounter++;
    } else {
      tapCounter = 0;
    }

    if (tapCounter > 3) {
      if (!muteMetronomeBeatVisualsOnTapping) {
        muteMetronomeBeatVisualsOnTapping = true;
        mListener.onTappingSetSBPTappingFlag(true);
      }
      if ((tapCounter > 3 && isPlaying) || (tapCounter > 4 && !isPlaying)) {
        mListener.onTappingFlashScreen();
      }
    } else {
      muteMetronomeBeatVisualsOnTapping = false;
    }

  }

  /**
   * Entry point 1 (player) shows the message for taps 1–3; entry point 0 (device) shows it only at
   * exactly 3. Both arm the native tap timer and restart the reset task.
   */
  public void manageKeepTappingText(int entryPoint) {

    if (entryPoint == 1) { //Showing Keep Tapping Message from Android Player
      showKeepTappingMessage(tapCounter <= 3);
    } else if (entryPoint == 0) {
      showKeepTappingMessage(tapCounter > 2 && tapCounter < 4);
    }

    nativeUpdateTapTimerState(true);

    tapHandler.removeCallbacks(mResetTapTask);
    if (tapCounter > 2) {
      // After more than two taps the wait is one compose beat: at 120 BPM, 60 / 120 × 1000 = 500
      // ms. Before that it is 2000 ms.
      tapTimerInterval = (long) (60.0 / (double) composeBpm * 1000);
    } else {
      tapTimerInterval = WAITING_TIME;
    }
    // The reset runs 25 % after the expected next tap (625 ms at 120 BPM, 2500 ms at the start),
    // so a missed beat ends the sequence.
    tapHandler.postDelayed(mResetTapTask,
        (long) ((double) tapTimerInterval * 1.25));
  }

  /**
   * Clears the counter, the mute, the message, the native timer flag and all three pending Handler
   * tasks; used on play toggles and when playback stops from outside.
   */
  public void resetTappingParameters() {
    updateTapCounter(false);
    muteMetronomeBeatVisualsOnTapping = false;
    showKeepTappingMessage(false);
    nativeUpdateTapTimerState(false);
    tapHandler.removeCallbacks(mResetTapTask);
    blinkHandler.removeCallbacks(mBlinkBeforeStart);
    metronomeExecutionHandler.removeCallbacks(mStartMetronomeExecution);

    SbLog.log("SBP", "SBP SET SBP MODALITY TO NORMAL MODE");
  }

  /**
   * Fires when no tap arrived in time: shows the stored BPM of the current tab again, hides the
   * message, ends the sequence and clears the tapping flag.
   */
  Runnable mResetTapTask = new Runnable() {
    @Override
    public void run() {
      if (isOnLoadTab) {
        setTempMode(true);
        setBPMViewText(loadBpm);
      } else {
        setBPMViewText(composeBpm);
      }
      showKeepTappingMessage(false);
      nativeUpdateTapTimerState(false);
      updateTapCounter(false);
      if (mListener != null) {
        mListener.onTappingSetSBPTappingFlag(false);
      }
      SbLog.log("SBP", "Tap timer elapsed");
    }
  };

  /**
   * Animates the wheel, then passes the tick to the fragment of the current tab so its beat
   * display stays in step.
   */
  public void tick(int duration, int measure, int color, int defaultColor) {

    // For the colour value -1000 the wheel uses the broadcast's default colour and the tab
    // fragment gets tickColor.
    if (color == -1000) {
      color = tickColor;
      wheelView.tick(duration, defaultColor);
    } else {
      wheelView.tick(duration, color);
    }

    // sync the text color from UI for "compose" and "load" tabs
    if (!isOnLoadTab) {
      ComposeFragment composeFragment =
          (ComposeFragment) getFragmentFromViewPagerAdapter(pagerOnComposeIndex);
      if (composeFragment != null) {
        composeFragment
            .tick(measure, duration, color,
                composeRhythm.getNumerator());
      }
    } else {
      LoadFragment loadFragment = (LoadFragment) getFragmentFromViewPagerAdapter(pagerOnLoadIndex);
      if (loadFragment != null) {
        loadFragment.tick(measure, duration, color);
      }
    }
  }

  /**
   * Works only with shake-to-reset on, the compose page shown and no reset dialog already open.
   * Confirming resets the compose rhythm to 120 BPM, 4/4, subdivision 1 and default accents, in
   * memory, views, preferences and the listener.
   */
  public void handleShaking() {
    if (shakeToReset && pager.getCurrentItem() == 0 && !dialogIsShowing) {
      AlertDialogWrapper.Builder builder = new AlertDialogWrapper.Builder(getActivity());
      builder.setTitle(getResources().getString(R.string.METRONOME_ALERT_TITLE_RESET_SHAKE));
      builder.setMessage(getResources().getString(R.string.METRONOME_ALERT_MESSAGE_RESET_SHAKE));
      builder.setPositiveButton(R.string.METRONOME_ALERT_RESET_SHAKE_AFFIRMATIVE,
          new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

              // The fragment may be null; composeRhythm and preferences are still reset, only the
              // view refresh is skipped.
              ComposeFragment fragment = getComposeFragment();
              int[] quaternaryAccents = MetronomeConstants.INSTANCE.defaultAccents();
              composeRhythm.setAccents(quaternaryAccents);
              composeBpm = 120;
              composeRhythm.setSubdivision(1);
              composeRhythm.setNumerator(4);
              composeRhythm.setDenominator(4);

              if (fragment != null && isAdded()) {
                fragment.setTimeSignature(4, 4);
                fragment.setSubdivisionText(1, 4);
                fragment.setAccentsInView(quaternaryAccents);
              }

              SharedPreferencesUtils.setAccents(getContext(), quaternaryAccents);
              SharedPreferencesUtils.setFloat(getContext(), "last_set_bpm", composeBpm);
              SharedPreferencesUtils.setInt(getContext(), "last_set_subdivision", 1);
              SharedPreferencesUtils.setInt(getContext(), "last_set_time_signature_numerator", 4);
              SharedPreferencesUtils.setInt(getContext(), "last_set_time_signature_denominator", 4);

              wheelView.setBPM(120f);
              bpmView.setVisibility(View.VISIBLE);

              bpmView.setText("120");

              if (mListener != null) {
                mListener.onBpmSet(120f, false);
                mListener.onPatternChanged(composeRhythm, false);
              }
            }
          });
      builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
          // User cancelled the dialog
        }
      });
      builder.setOnShowListener(new DialogInterface.OnShowListener() {
        @Override
        public void onShow(DialogInterface dialogInterface) {
          dialogIsShowing = true;
        }
      });
      builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialogInterface) {
          dialogIsShowing = false;
        }
      });

      builder.create().show();
    }
  }

  /**
   * Fades the load-only controls in step with the swipe and disables song navigation while the
   * pager moves.
   */
  private final ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      // While on page 0, the offset runs from 0 to 1 as page 1 slides in, so alpha rises; from
      // page 1, 1 − offset fades them out.
      if (position == 0) {
        previousButton.setAlpha(positionOffset);
        nextButton.setAlpha(positionOffset);
        tempBPMView.setAlpha(positionOffset);
      } else {
        previousButton.setAlpha(1 - positionOffset);
        nextButton.setAlpha(1 - positionOffset);
        tempBPMView.setAlpha(1 - positionOffset);
      }
    }

    @Override
    public void onPageSelected(int position) {
      onMetronomeTabSelected(position, true, false);
    }

    // Previous/next are enabled again whenever scrolling settles, on either tab;
    // onMetronomeTabSelected then disables them on the compose tab.
    @Override
    public void onPageScrollStateChanged(int state) {

      if (state == ViewPager.SCROLL_STATE_IDLE) {
        previousButton.setEnabled(true);
        nextButton.setEnabled(true);
      } else {
        previousButton.setEnabled(false);
        nextButton.setEnabled(false);
      }
    }
  };

  /**
   * JNI entry points implemented in native code: the running state of the metronome, a tap
   * timestamp (milliseconds from System.currentTimeMillis) with a resolution, and the tap timer
   * flag.
   */
  public static native boolean nativeGetMetronomeState();

  public static native void nativeTap(double time, int resolution);

  public static native void nativeUpdateTapTimerState(boolean state);

  /**
   * Called when the LoadFragment has applied a setlist: the preset counts as loaded and unchanged,
   * and the save icon is hidden.
   */
  void informSetlistIsLoaded() {
    aPresetIsLoaded = true;
    aPresetIsChanged = false;
    setTempMode(false);
  }

  /**
   * Moves to the load tab without going through onMetronomeTabSelected. It posts the sticky tab
   * event first so a re-created view restores the same tab.
   */
  void informSongsAreLoaded() {
    isOnLoadTab = true;

    EventBus.getDefault().postSticky(new MetronomeTabEvent(isOnLoadTab, false));
    pager.setCurrentItem(pagerOnLoadIndex);
    loadNavigationView.setPosition(pagerOnLoadIndex);
  }

  /**
   * Song navigation is handled by the LoadFragment; nothing happens while that page fragment does
   * not exist.
   */
  private void loadNextSong() {
    LoadFragment fragment =
        (LoadFragment) getFragmentFromViewPagerAdapter(pagerOnLoadIndex);
    if (fragment != null) {
      fragment.onNextButtonPressed();
    }
  }

  private void loadPreviousSong() {
    LoadFragment fragment =
        (LoadFragment) getFragmentFromViewPagerAdapter(pagerOnLoadIndex);
    if (fragment != null) {
      fragment.onPreviousButtonPressed();
    }
  }

  /**
   * Hides the save icon, informs the listener of the new setlist, then applies the selected song.
   */
  private void loadSetlist(LoadedParseSetlist loadedParseSetlist) {
    setTempMode(false);
    if (mListener != null) {
      mListener.onSetlistChanged(loadedParseSetlist);
    }
    loadSong(loadedParseSetlist);
  }

  /**
   * Loads the selected song's first section into loadRhythm, which onSongSelected has created
   * before. On the load tab it sends BPM and pattern and restarts the bar; otherwise it only hands
   * the preset over. A song without sections leaves the BPM field empty.
   */
  private void loadSong(LoadedParseSetlist loadedParseSetlist) {

    if (loadedParseSetlist != null) {
      aPresetIsLoaded = true;
      aPresetIsChanged = false;

      bpmView.setVisibility(View.VISIBLE);

      // playedAt is stamped in memory only; unlike handleClickPlayButton, the song is not pinned
      // here.
      Song selectedSong = loadedParseSetlist.getSelectedSong();
      if (selectedSong != null) {
        selectedSong.setPlayedAt(new Date());
      }

      if (selectedSong != null && selectedSong.getSections().size() > 0) {
        SongSection songSection = (SongSection) selectedSong.getSections().get(0);
        if (songSection != null) {
          loadBpm = (float) songSection.getBpm();
          int numerator = songSection.getNumerator();
          int denominator = songSection.getDenominator();

          loadRhythm.setBpm(loadBpm);
          loadRhythm.setNumerator(numerator);
          loadRhythm.setDenominator(denominator);
          loadRhythm.setSubdivisions(
              Utils.Companion.convertArray(songSection.getSubdivisions()));
          loadRhythm.setAccents(songSection.getAccents());

          if (isOnLoadTab) {
            if (mListener != null) {
              mListener.onBpmSet(loadBpm, false);
            }
            wheelView.setBPM(loadBpm);

            if (mListener != null) {
              mListener.onPatternChangedAndRestartBar(loadRhythm, true);
            }

            setBPMViewText(loadBpm);
          } else {
            if (mListener != null) {
              mListener.onLoadPreset(loadRhythm, false);
            }
          }
        }
      } else {
        bpmView.setVisibility(View.VISIBLE);
        bpmView.setText("");

      }
    }
  }

  /**
   * Skipped when not added because the keyboard helper needs the activity.
   */
  private void hideSoftwareKeyboard() {

    if (!isAdded()) {
      return;
    }

    ActivityUtils.hideSoftKeyboard((AppCompatActivity) getActivity());
  }

  private void resetArrows() {
    leftArrowView.setColorFilter(notSelectedColor);
    rightArrowView.setColorFilter(notSelectedColor);
  }

  /**
   * Re-sends the rhythm of the current tab. It retries every 200 ms until added, does nothing
   * without a listener, and always ends with onMetronomeRestored(true) when it gets that far.
   */
  private void restoreMetronomeConfiguration() {

    if (!isAdded()) {
      new Handler().postDelayed(() -> restoreMetronomeConfiguration(), 200);
      return;
    }

    if (mListener == null) {
      return;
    }

    // On the load tab nothing is restored until a preset is loaded. The preset rhythm is skipped
    // while a setlist is about to load, so the old song is not briefly sent.
    if (isOnLoadTab) {
      if (aPresetIsLoaded) {
        if (loadRhythm != null) {
          setBPM(loadBpm, FROM_VIEW);
          if (!isAboutToLoadASetlist) {
            restorePresetMetronomeConfiguration();
          }
        } else {
          SbLog.loge(TAG, "null object on restoreMetronomeSettings");
        }
      }
    } else {
      if (composeRhythm != null) {
        restoreCustomMetronomeConfiguration();
        setBPM(composeBpm, FROM_VIEW);
      } else {
        SbLog.loge(TAG, "null object on restoreMetronomeSettings");
      }
    }
    mListener.onMetronomeRestored(true);
  }

  /**
   * Rebuilds composeRhythm from preferences (subdivision, time signature, accents) plus
   * composeBpm, sends it to the listener and then refreshes the compose labels.
   */
  private void restoreCustomMetronomeConfiguration() {

    SbLog.log(TAG, "restoreCustomMetronomeConfiguration() called");

    int subdivision = SharedPreferencesUtils.getInt(getContext(), "last_set_subdivision", 1);
    // Saved subdivisions outside 0–15 fall back to 1.
    subdivision = (subdivision >= 0 && subdivision <= 15) ? subdivision : 1;
    int numerator =
        SharedPreferencesUtils.getInt(getContext(), "last_set_time_signature_numerator", 4);
    int denominator =
        SharedPreferencesUtils.getInt(getContext(), "last_set_time_signature_denominator", 4);
    composeRhythm.setNumerator(numerator);
    composeRhythm.setDenominator(denominator);
    composeRhythm.setSubdivision(subdivision);

    if (composeBpm == -1f) {
      composeBpm = SharedPreferencesUtils.getFloat(getContext(), "last_set_bpm", 120f);
    }
    composeRhythm.setBpm(composeBpm);

    composeRhythm.setAccents(SharedPreferencesUtils.getAccents(getActivity()));

    if (mListener != null) {
      mListener.onLoadCustom(composeRhythm, true);
    }

    setSubdivisionUI(subdivision, denominator);
    setTimeSignatureUI(numerator, denominator, subdivision);
  }

  /**
   * Takes the BPM saved for the preset (default 30) and sends loadRhythm to the listener with
   * sound enabled.
   */
  private void restorePresetMetronomeConfiguration() {
    SbLog.log(TAG, "restorePresetMetronomeConfiguration() called");

    loadRhythm.setBpm(
        SharedPreferencesUtils.getFloat(getContext(), "last_set_bpm_preset", 30f));

    if (mListener != null) {
      mListener.onLoadPreset(loadRhythm, true);
    }
  }

  /***
   * * Set the accents into the View
   * @param accentsChange the new accents change
   */
  void setAccentsInViewFromSbDevice(final int[] accentsChange) {
    // The current pager page decides which fragment gets the accents; the load page also needs the
    // numerator, 4 when no loadRhythm exists. Retries every 200 ms while the fragment is missing,
    // and does nothing when not added.
    int currentPagerPosition = pager.getCurrentItem();
    final Fragment fragment = getFragmentFromViewPagerAdapter(currentPagerPosition);
    if (isAdded()) {
      if (fragment == null) {
        new Handler().postDelayed(() -> setAccentsInViewFromSbDevice(accentsChange), 200);
      } else {
        if (fragment instanceof ComposeFragment) {
          ((ComposeFragment) fragment).setAccentsInView(accentsChange);
        } else if (fragment instanceof LoadFragment) {
          int numerator = (this.loadRhythm != null) ? this.loadRhythm.getNumerator() : 4;
          ((LoadFragment) fragment).setAccentsInView(numerator, accentsChange);
        }
      }
    }
  }

  /**
   * Sends the accent to the metronome first, then stores it in composeRhythm; a null listener is
   * only logged.
   */
  private void setAccentToMemoryAndMetronomeFromView(int index, int value) {
    if (mListener != null) {
      mListener.onAccentsChange(index, value);
    } else {
      SbLog.log(TAG, "failed to set accents to the metronome, listener is null");
    }
    if (composeRhythm != null) {
      composeRhythm.setAccent(index, value);
    }
  }

  /**
   * Reconnects to the address saved as the last connected device, after the shared permission
   * check. isCoreDevice tells that check which kind of device the address belongs to.
   */
  private void connectToLastUsedDevice() {

    String deviceAddressToConnectTo =
        SharedPreferencesUtils.getString(getActivity(), "last_device_connected", "");
    boolean isMacAddressFromCore =
        getActivity() != null && ((MainActivity) getActivity())
            .isCoreDevice(deviceAddressToConnectTo);

    SbPermissionUtils.INSTANCE.checkAllPermissionsForConnectingAnSbDevice(
        getActivity(),
        new DefaultSbPermissionCompletionListener((ManagerActivity) getActivity()) {
          @Override
          public void onSuccess() {
            if (mListener != null) {
              // With both Bluetooth permissions granted it connects. On Android 12 and up it asks
              // for them with request code 165, which onRequestPermissionsResult handles. Older
              // versions connect without them.
              if (EasyPermissions.hasPermissions(getActivity(), "android.permission.BLUETOOTH_CONNECT",
                  "android.permission.BLUETOOTH_SCAN")) {
                mListener.onConnectToLastUsedDevice();
              } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                EasyPermissions.requestPermissions(MetronomeBaseFragment.this,
                  MetronomeBaseFragment.this.getString(R.string.APP_SETTINGS_NOTIFICATIONS_PERMISSION_REQUIRED_TITLE),
                  165, "android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN");
              } else {
                mListener.onConnectToLastUsedDevice();

              }
            }
          }
        }, isMacAddressFromCore);
  }

  // MetronomeKeyboardListener
  @Override
  public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {

    // The six mapped keys are consumed even when the foot pedal is off, so they do not reach other
    // handlers; other keys return false.
    FootPedalButton button = null;

    switch(keyCode) {
      case KeyEvent.KEYCODE_DPAD_LEFT:
        button = FootPedalButton.LEFT_ARROW;
        break;
      case KeyEvent.KEYCODE_DPAD_RIGHT:
        button = FootPedalButton.RIGHT_ARROW;
        break;
      case KeyEvent.KEYCODE_DPAD_UP:
        button = FootPedalButton.UP_ARROW;
        break;
      case KeyEvent.KEYCODE_DPAD_DOWN:
        button = FootPedalButton.DOWN_ARROW;
        break;
      case KeyEvent.KEYCODE_SPACE:
        button = FootPedalButton.SPACE;
        break;
      case KeyEvent.KEYCODE_ENTER:
        button = FootPedalButton.RETURN;
        break;
      default:
        return false;
    }

    // Key down only gives visual press feedback; the function itself runs on key up.
    if (footPedalEnable) {
      FootPedalFunction function = functionOfPedalButton(button);
      updateViewStateCorrespondingFootPedalDown(function);
    }

    return true;
  }

  @Override
  public boolean onKeyUp(int keyCode, @NonNull KeyEvent event) {

    FootPedalButton button = null;

    switch(keyCode) {
      case KeyEvent.KEYCODE_DPAD_LEFT:
        button = FootPedalButton.LEFT_ARROW;
        break;
      case KeyEvent.KEYCODE_DPAD_RIGHT:
        button = FootPedalButton.RIGHT_ARROW;
        break;
      case KeyEvent.KEYCODE_DPAD_UP:
        button = FootPedalButton.UP_ARROW;
        break;
      case KeyEvent.KEYCODE_DPAD_DOWN:
        button = FootPedalButton.DOWN_ARROW;
        break;
      case KeyEvent.KEYCODE_SPACE:
        button = FootPedalButton.SPACE;
        break;
      case KeyEvent.KEYCODE_ENTER:
        button = FootPedalButton.RETURN;
        break;
      default:
        return false;
    }

    // The pressed look is cleared on every release; only the function call is debounced.
    if (footPedalEnable) {
      FootPedalFunction function = functionOfPedalButton(button);
      updateViewStateCorrespondingFootPedalUp(function);

      // Debounce key-up events so repeated foot pedal functions are not sent
      if (event.getEventTime() - onKeyUpLastTime > KEY_UP_INTERVAL) {
        onKeyUpLastTime = event.getEventTime();
        handleFootPedalInput(function);
      }
    }
    return true;
  }

  /**
   * The function of each pedal key is read from preferences on every press, so settings changes
   * take effect at once; the button supplies the preference key and the default.
   */
  private FootPedalFunction functionOfPedalButton(FootPedalButton button) {

    int identifier = SharedPreferencesUtils.getInt(getContext(), button.prefKey(), button.defaultFunctionId());
    return FootPedalFunction.Companion.fromInt(identifier);
  }

  /**
   * Maps pedal functions to the same handlers as the on-screen controls, so pedal input follows
   * the same tab and preset rules.
   */
  private void handleFootPedalInput(FootPedalFunction function) {

    switch (function) {
      case NEXT_SONG:
        loadNextSong();
        break;
      case PREV_SONG:
        loadPreviousSong();
        break;
      case BMP_TAP:
        handleTouchTapButton();
        break;
      case PLAY_PAUSE:
        if (playButton != null) {
          handleClickPlayButton(playButton);
        }
        break;
      case INC_BPM:
        handleChangeBpmByFootPedal(BPM_STEP_BY_FOOT_PEDAL);
        break;
      case DEC_BPM:
        handleChangeBpmByFootPedal(-BPM_STEP_BY_FOOT_PEDAL);
        break;
      default:
        break;
    }
  }

  /**
   * PLAY_PAUSE has no pressed state to show, so it falls through to the default.
   */
  private void updateViewStateCorrespondingFootPedalDown(FootPedalFunction function) {

    switch (function) {
      case NEXT_SONG:
        if (nextButton != null) nextButton.setPressed(true);
        break;
      case PREV_SONG:
        if (previousButton != null) previousButton.setPressed(true);
        break;
      case BMP_TAP:
        if (tapButton != null) tapButton.setPressed(true);
        break;
      case INC_BPM:
        if (rightArrowView != null) rightArrowView.setColorFilter(selectedColor);
        break;
      case DEC_BPM:
        if (leftArrowView != null) leftArrowView.setColorFilter(selectedColor);
        break;
      case PLAY_PAUSE:
      default:
        break;
    }
  }

  private void updateViewStateCorrespondingFootPedalUp(FootPedalFunction function) {

    switch (function) {
      case NEXT_SONG:
        if (nextButton != null) nextButton.setPressed(false);
        break;
      case PREV_SONG:
        if (previousButton != null) previousButton.setPressed(false);
        break;
      case BMP_TAP:
        if (tapButton != null) tapButton.setPressed(false);
        break;
      case INC_BPM:
        if (rightArrowView != null) rightArrowView.setColorFilter(notSelectedColor);
        break;
      case DEC_BPM:
        if (leftArrowView != null) leftArrowView.setColorFilter(notSelectedColor);
        break;
      case PLAY_PAUSE:
      default:
        break;
    }
  }

  public void openPaywallScreen() {
    openPaywallScreen(0);
  }

  /**
   * The origin code goes in as "from_key". The result comes back with request code 6, and the
   * activity gets a slide-in transition.
   */
  public void openPaywallScreen(int from) {
    Intent intent = new Intent(requireContext(), PaywallActivity.class);
    intent.putExtra("from_key", from);
    startActivityForResult(intent, 6);
    getActivity().overridePendingTransition(R.anim.slide_in_bottom_fast, 0);
  }

  /**
   * Subscribers have no limit. Otherwise the limit is 10 songs for registered users and 5 for the
   * rest, and it is exceeded only above it: 11 songs for a registered user.
   */
  private boolean isSongCountExceedLimit() {
    if (!SbSubscriptionManager.INSTANCE.isFendebexPlus()) {
      int maxCount = ParseUtilities.INSTANCE.isRegistered() ? 10 : 5;
      if (songCount > maxCount) {
        return true;
      }
    }
    return false;
  }

  /**
   * Counts undeleted songs of the standard library in the local datastore; on error songCount
   * keeps its old value (0 at first).
   */
  private void countSongInBackground() {
    ParseQuery query = ParseQuery.getQuery(Song.class);
    query.fromLocalDatastore();
    query.whereEqualTo("deletedLocally", false);
    query.whereEqualTo("libraryId", new Library().getStandardLibrary().getUniqueId());
    query.countInBackground((count, e) -> {
      if (e == null) {
        songCount = count;
      }
    });
  }

  private void notifySongPlayChange(boolean isPlaying) {
    ComposeFragment composeFragment = getComposeFragment();
    if (composeFragment != null) {
      composeFragment.onSongPlayStatusChanged(isPlaying);
    }
  }

  public void onShowContextMenuDialog(boolean isShow) {
    dialogOpened(isShow);
  }

  /**
   * At the end of a song's duration, playback stops through the normal play-button path, which
   * also resets tapping.
   */
  public void onSongDurationComplete() {
    if (playButton.isSelected()) {
      handleClickPlayButton(playButton);
    }
  }

  /**
   * Stops playback before a context menu is used and updates the button and the compose fragment,
   * without resetting tap state.
   */
  public void onClickContextMenuButton() {
    if (playButton != null && playButton.isSelected()) {
      if (mListener != null) {
        mListener.play(false);
      }
      playButton.setSelected(false);
      notifySongPlayChange(false);
    }
  }

  public float getComposeBpm() {
    return composeBpm;
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                         @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    List<String> permissionList = new ArrayList<>();

    // On Android 12 and up, a permanently denied Bluetooth permission cannot be asked for again,
    // so a dialog offers to open this app's details page in system settings.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

      permissionList.add(Manifest.permission.BLUETOOTH_CONNECT);
      permissionList.add(Manifest.permission.BLUETOOTH_SCAN);

      if (EasyPermissions.somePermissionPermanentlyDenied(this, permissionList)) {

        // Build Material Dialog
        if (getActivity() != null) {
          new MaterialAlertDialogBuilder(getActivity(), R.style.MaterialDialogTheme)
              .setTitle(R.string.BLUETOOTH_PERMISSION_REQUIRED)
              .setMessage(R.string.BLUETOOTH_PERMISSION_DIALOG_MESSAGE)
              .setPositiveButton(
                  R.string.ALERT_AFFIRMATIVE_ACTION_COULD_NOT_CONNECT,
                  new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                      Intent intent = new Intent();
                      intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

                      if (getActivity() != null) {
                        Uri uri =
                            Uri.fromParts("package", getActivity().getPackageName(), null);
                        intent.setData(uri);
                      }

                      startActivity(intent);
                    }
                  })
              .setNegativeButton(R.string.DEVICE_SETTINGS_ACTIONSHEET_DECLINE,
                  new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                      dialog.dismiss();
                    }
                  })
              .show();
        }
      }
    }

    // Connects to the last used device only when the first requested permission was granted; an
    // empty result array means the request was cancelled.
    switch (requestCode) {
      case 165:
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          if (mListener != null) {
            mListener.onConnectToLastUsedDevice();
          }
        }
    }
  }

  /**
   * Callbacks the host activity must provide: playback and rhythm changes, preset and setlist
   * loading, device navigation and connection, lifecycle notices, and tap-tempo cues.
   */
  public interface OnMetronomeBaseFragmentListener extends LoadDevicesListener {

    void play(boolean play);

    void onSubdivisionSet(int newSubdivision);

    void onTimeSignatureChange(int newNumerator, int newDenominator);

    void onBpmSet(float newBPM, boolean notification);

    void onLoadPreset(Rhythm rhythm, boolean sound);

    void onLoadCustom(Rhythm rhythm, boolean sound);

    void onPatternChanged(Rhythm rhythm, boolean sound);

    void onPresetNavigation(boolean inPreset);

    void onDeviceConnect(String deviceAddress, String deviceName);

    void onDeviceNavigation(String deviceAddress);

    void onMetronomeBaseFragmentLoaded();

    void onMetronomeBaseFragmentDestroyed();

    void onSetlistChanged(LoadedParseSetlist loadedParseSetlist);

    boolean onMetronomeRestoredAsked();

    void onMetronomeRestored(boolean isRestored);

    void onAccentsChange(int index, int value);

    void onPatternChangedAndRestartBar(Rhythm rhythm, boolean isRestored);

    void onNextSongSuccessfullyChanged(String deviceAddress);

    void onPreviousSongSuccessfullyChanged(String deviceAddress);

    boolean onCountInStateAsked();

    void onDialogOpened(boolean isOpened);

    void onTappingFlashScreen();

    void onTappingSetSBPTappingFlag(boolean status);

    void onTappingSBPSingleVibration();

    void onConnectToLastUsedDevice();
  }

}
