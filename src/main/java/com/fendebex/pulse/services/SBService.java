/*
 * Runs the metronome as a lifecycle-bound Android service that keeps a native audio engine,
 * connected Bluetooth wearables, MIDI clock sync and a Link session in step with each other and
 * with the UI. Changes come in through several paths: from the UI through the local binder, from
 * wearables through the GATT listener callbacks, from the engine through the JNI callbacks, and
 * from MIDI through the messages listener. Each path updates the Rhythm of the active mode
 * (compose or preset), pushes it to native, sends devices a configuration tagged with a change
 * bitmask, and reports back through local broadcasts, LiveData and sticky EventBus events. The
 * ACTION_PREPARE start command builds the handlers, the GATT manager and the audio engine once.
 * Only after the engine exists are the metronome callback and MIDI started. Background timers, the
 * foreground notification and stopSelf decide how long the service outlives a hidden app.
 */
package com.fendebex.pulse.services;

import android.app.Activity;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.media.AudioTrack;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.lifecycle.LifecycleService;
import androidx.lifecycle.MutableLiveData;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.fendebex.analytics.SBAnalyticsUtils;
import com.fendebex.bluetooth.SbCompanionRequest;
import com.fendebex.bluetooth.deviceextensions.SbDeviceUtils;
import com.fendebex.bluetooth.dfu.BaseDfuManager;
import com.fendebex.bluetooth.dfu.CoreDfuManager;
import com.fendebex.bluetooth.dfu.PulseDfuManager;
import com.fendebex.bluetooth.gatt.GattManager;
import com.fendebex.bluetooth.gatt.contracts.GattFramerListener;
import com.fendebex.bluetooth.gatt.contracts.GattManagerListener;
import com.fendebex.bluetooth.gatt.contracts.arch.OpenGattManagerApi;
import com.fendebex.bluetooth.gatt.framers.GattCoreFramer;
import com.fendebex.bluetooth.gatt.pojos.practicetracking.PracticeTrackingCommand;
import com.fendebex.bluetooth.gatt.pojos.proto.ProtoPractice;
import com.fendebex.commons.audiomanager.SbAudioManager;
import com.fendebex.commons.debug.bluetooth.SbBleDebugType;
import com.fendebex.commons.parse.ParseExtensionsKt;
import com.fendebex.commons.util.ContextUtils;
import com.fendebex.commons.util.DeviceUtils;
import com.fendebex.commons.util.IntExtensionsKt;
import com.fendebex.commons.util.RhythmUtilities;
import com.fendebex.commons.util.SbLog;
import com.fendebex.commons.util.SharedPreferencesUtils;
import com.fendebex.commons.util.VersionUtils;
import com.fendebex.devices.CoreDevice;
import com.fendebex.devices.PulseDevice;
import com.fendebex.devices.Rhythm;
import com.fendebex.devices.SbDevice;
import com.fendebex.devices.arch.PushNotificationDevice;
import com.fendebex.devices.arch.data.SbDeviceColor;
import com.fendebex.devices.arch.data.SbMetronomeData;
import com.fendebex.devices.arch.enums.SbHapticEffect;
import com.fendebex.devices.arch.enums.SbSystemOperations;
import com.fendebex.devices.constants.CoreProductIdentifier;
import com.fendebex.devices.constants.CoreProductVariant;
import com.fendebex.devices.constants.SbDeviceColorConstants;
import com.fendebex.devices.constants.SbDeviceModality;
import com.fendebex.devices.constants.WaveForms;
import com.fendebex.devices.eventbus.ConnectionEvent;
import com.fendebex.devices.eventbus.DeviceUnlocked;
import com.fendebex.devices.utilities.LoadDevicesListener;
import com.fendebex.pulse.data.model.parseobjects.LoadedParseSetlist;
import com.fendebex.pulse.data.model.pojos.SBMidiObject;
import com.fendebex.pulse.data.model.pojos.state.SBMidiStateEnum;
import com.fendebex.pulse.data.model.singleton.ConnectedDevicesLiveData;
import com.fendebex.pulse.data.model.singleton.DevicesInParseLiveData;
import com.fendebex.pulse.data.model.singleton.SBMidiStateLiveData;
import com.fendebex.pulse.ui.abletonlink.AbletonLinkBPMCallbackEvent;
import com.fendebex.pulse.ui.abletonlink.AbletonLinkConnectedEvent;
import com.fendebex.pulse.ui.abletonlink.AbletonLinkNumPeersConnectedEvent;
import com.fendebex.pulse.ui.base.App;
import com.fendebex.pulse.ui.metronome.MainActivity;
import com.fendebex.pulse.ui.metronome.contextmenu.ContextMenuManager;
import com.fendebex.pulse.ui.metronome.contextmenu.enums.ContextMenuOption;
import com.fendebex.pulse.ui.metronome.contextmenu.enums.MetronomeModifierType;
import com.fendebex.pulse.ui.metronome.eventbus.CountInExecutionEvent;
import com.fendebex.pulse.ui.metronome.eventbus.KeepTappingSBPTapEvent;
import com.fendebex.pulse.ui.metronome.eventbus.MetronomeDataEvent;
import com.fendebex.pulse.ui.metronome.eventbus.SetPrerollPlayPauseState;
import com.fendebex.pulse.ui.metronome.eventbus.StartTapTimersEvent;
import com.fendebex.pulse.ui.metronome.metro.PhaseUpdateListener;
import com.fendebex.pulse.ui.metronome.views.AccentMarkerType;
import com.fendebex.pulse.ui.midi.SBMidiPortIoTypeEnum;
import com.fendebex.pulse.ui.onboarding.OnboardingActivity;
import com.fendebex.pulse.ui.settings.app.accent.AccentSettingsItem;
import com.fendebex.pulse.ui.tracking.util.TrackingManager;
import com.fendebex.pulse.utilities.Constants;
import com.fendebex.pulse.utilities.MetronomeConfigChangeSource;
import com.fendebex.pulse.utilities.Wave;
import com.fendebex.pulse.utilities.WorkCreatorUtils;
import com.fendebex.pulse.utilities.background.BackgroundWorkerUtils;
import com.fendebex.pulse.utilities.background.eventbus.BackgroundTimerElapsedEvent;
import com.fendebex.pulse.utilities.datastore.ParseSbDeviceUtilities;
import com.fendebex.pulse.utilities.datastore.ParseUtilities;
import com.fendebex.pulse.utilities.messages.NotificationUtils;
import com.fendebex.pulse.utilities.midi.SBMidiServiceManager;
import com.fendebex.pulse.utilities.permissions.eventbus.RequestNotificationPermissionsEvent;
import com.fendebex.pulse.utilities.sbpulse.eventbus.DevicesEvent;
import com.fendebex.pulse.utilities.sbpulse.eventbus.ScannedDevicesEvent;
import com.fendebex.pulse.utilities.sensors.SBPhoneStateListener;
import com.fendebex.pulse.utilities.step_counter.GoogleHealthManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SBService extends LifecycleService
        implements GattManagerListener, GattFramerListener, GattServiceContract,
        BackgroundWorkerUtils.BackgroundServicesListener, SBMidiServiceManager.MidiMessagesListener,
        LoadDevicesListener {

    /**
     * Static bindings into the native metronome engine. The Java side pushes tempo, meter,
     * accents, samples, count-in, mute, latency and sync settings through them, and reads back the
     * playing state, phase, beat time and tap-timer state. The methods further down marked as
     * native callbacks carry state the other way.
     */
    public static native void nativeAdjustUserSelectedLatency(int audioLatencyAdjustment);

    public static native void nativeClearMidiSyncQueues();

    public static native void nativeEnableAbletonLink(boolean enable);

    public static native double nativeGetBeatTime();

    public static native int nativeGetCountInBars();

    public static native double nativeGetMetronomePhase();

    public static native boolean nativeGetMetronomeState();

    public static native float nativeGetTimestamp();

    /**
     * Prepares the native structure for the multi-file tone before its samples arrive.
     * loadDVCFloatFilesToBuffer calls it only while isAudioSetup is still false, and passes a
     * 1-based accent slot.
     */
    public static native void nativeInitSBTickAudioStructureForDVCOnAppStart(int accentSlot, int toneId);

    public static native boolean nativeIsDVCLoadedInMemory();

    public static native boolean nativeIsMetronomePhaseAdjusting();

    public static native boolean nativeIsTapTimerActive();

    public static native int nativeNumPeersConnectedToLinkSession();

    public static native int nativePlay(boolean play);

    public static native void nativePreroll();

    public static native void nativeResetMidiClockStreamBeatNumber();

    public static native void nativeSetAccent(int index, int accent);

    public static native void nativeSetAccentVolume(int accentSlot, float volume);

    public static native void nativeSetBPM(float bpm);

    public static native void nativeSetCountInBars(int countInBars);

    public static native void nativeSetCountInEnabled(boolean countInEnabled);

    public static native void nativeSetCountInVoiceEnabled(boolean countInVoiceEnabled);

    /**
     * Hands one decoded sample to the engine. loadFloatFile is the only caller and passes a
     * 1-based accentSlot. subIndex is one of the 16 subdivision positions for the multi-file tone
     * and 0 otherwise. When the samples are already in native memory, the array is null and the
     * rate and channel count are 0.
     */
    public static native void nativeSetFloatBuffer(float[] arrayLocation, float sampleRate, int accentSlot,
                                                   int toneId, int channels, int subIndex);

    public static native void nativeSetMetronomePhaseFromSPP(float spp);

    public static native void nativeSetMidiClockInputSyncEnabled(boolean midiClockInputSyncEnabled);

    public static native void nativeSetMidiClockOutputSyncEnabled(boolean midiClockOutputSyncEnabled);

    public static native void nativeSetMute(boolean mute);

    public static native void nativeSetNumerator(int numerator);

    /**
     * Replaces tempo, meter, accents and subdivisions in one call. Callers pass the Rhythm arrays,
     * or the 16-entry padded arrays built by preListenRhythm. setRhythm swaps in all-NONE accents
     * while the beats trainer is muting bars.
     */
    public static native void nativeSetRhythm(float bpm, int numerator, int[] accentArray, int[] subdivisionArray);

    public static native void nativeSetSBPSyncInterval(float syncInterval);

    public static native void nativeSetSBPTapLatency(float latency);

    public static native void nativeSetSubdivision(int currentSubdivisionIdentifier);

    public static native void nativeShutdown();

    public static native void nativeTap(double deviceLatency, int len);

    public static native void nativeUpdateTapTimerState(boolean active);

    /**
     * One minute in milliseconds: 1 * 60 * 1000 = 60000.
     */
    private static final int UPDATE_UNDERRUNS_EVERY_MS = 1 * 60 * 1000;

    private final String TAG = getClass().getSimpleName();

    /**
     * Setlist handed in by setPresetSetlist. It only leaves this class inside the sticky
     * MetronomeDataEvent built by sendDataSticky.
     */
    private LoadedParseSetlist presetSetlist;

    /**
     * Supplies the sample rate, buffer size and system latency used to build the engine. Its
     * device callback, registered in onCreate and released in onDestroy, restarts the engine with
     * a new latency.
     */
    private SbAudioManager sbAudioManager = new SbAudioManager();

    /**
     * isPlaying is the Java-side play state that device messages, analytics, notifications and the
     * sticky MetronomeDataEvent are built from. isPreroll changes only through
     * broadcastPrerollState, and while it is true, play requests that do not come from native
     * callbacks are turned into pauses.
     */
    private boolean isPlaying = false;
    private boolean isPreroll = false;

    /**
     * Guards the one-time setup in ACTION_PREPARE. ACTION_TRACK_SESSIONS stops the service
     * straight away while this is still false.
     */
    private boolean alreadyStarted = false;

    /**
     * Created on the preparing thread's looper the first time ACTION_PREPARE runs. clearHandlers
     * removes any registered runnable and drops the handler when the service is destroyed.
     */
    private Handler handler;
    private Runnable handlerRunnable;

    private Handler bpmHandler;
    private Runnable bpmHandlerRunnable;

    /**
     * Set by the APP_VISIBLE start command and cleared by ACTION_TRACK_SESSIONS. While false,
     * tempo and play changes renew the background timer, and powerOffAllBackgroundServices is
     * allowed to stop the service.
     */
    private boolean isAppVisible = false;

    /**
     * Set from outside through setMetronomeRestored. Until it is true, sendDataSticky posts
     * nothing.
     */
    private boolean isMetronomeRestored = false;
    /**
     * isCountInEnabled mirrors the count-in setting once audio is set up. countInExecuting is
     * updated by setCountInEnabled and by countInSBPCallback. Only when both are true and the
     * metronome is playing do setRhythm send flag 3 instead of 15, and setSubdivision and the
     * accent comparison stay away from devices.
     */
    private boolean isCountInEnabled = false;
    private boolean countInExecuting = false;

    /**
     * Peer count from the last Link callback. changeAbletonLinkConnectionAndPeersStatus derives
     * isAbletonLinkConnected from it, with 0 peers meaning disconnected.
     */
    private int abletonLinkNumPeersConnected = 0;

    public boolean isAbletonLinkConnected = false;

    /**
     * True while the MIDI state is CONNECTED_WITH_EXTERNAL_SYNC. While it is true: play requests
     * that are not native callbacks are refused, device tempo changes are answered with the
     * current tempo, taps from wearables are ignored, and wheel moves are forwarded as MIDI.
     */
    private boolean isMidiClockInputSyncConnected = false;

    /**
     * Exists only after initMidi has run on a MIDI-capable device, and setMidiEnabled(false) drops
     * it again. Every MIDI call in this class checks it for null first.
     */
    private SBMidiServiceManager sbMidiServiceManager = null;

    private MutableLiveData<SBMidiStateEnum> sbMidiStateLiveData;

    /**
     * Timestamp of the previous MIDI clock callback, 0 until the first one arrives.
     * triggerMidiClockMessage uses it to drop timestamps that do not move forward.
     */
    double lastMidiTimestamp = 0;

    /**
     * A Boolean so that null can mean "not applied yet". The setters then push the value to native
     * and to preferences even when it equals the stored default.
     */
    private Boolean isMidiClockInputSyncEnabled;

    private Boolean isMidiClockOutputSyncEnabled;

    /**
     * bpmPrescaler divides the tempo before it is sent to wearables, and is 1, 2 or 4 (see
     * setBpmPrescaler). bpmValue is the engine tempo, where -1 means none has been set.
     * bpmCallback and initAudio skip work on -1, and onDestroy puts -1 back.
     */
    private int bpmPrescaler = 1;
    public float bpmValue = -1;

    public float metronomePhase;

    /**
     * One rhythm per mode: composeRhythm for compose mode and loadRhythm for preset mode, chosen
     * by onRhythmAsked through presetMode. Most setters change the returned object in place, so
     * any caller still holding the same reference sees each change.
     */
    private Rhythm composeRhythm = new Rhythm();
    private Rhythm loadRhythm = new Rhythm();

    /**
     * connectToDfu creates only the manager that matches the device type, right after tearing down
     * the GATT manager. destroyDfuManagerIfNeeded disconnects, resets and clears both before
     * normal connections resume.
     */
    private PulseDfuManager pulseDfuManager;
    private CoreDfuManager coreDfuManager;

    /**
     * GATT singleton obtained in setupGattManagerIfNeeded. It is dropped during firmware updates,
     * which is why device calls check it for null: it is absent between the delayed switch in
     * connectToDfu and the next setup.
     */
    private OpenGattManagerApi gattManager;

    /**
     * Returned from onBind. Bound clients call getService() on it to reach this instance directly.
     */
    private final IBinder mBinder = new LocalBinder();

    private boolean
            isBluetoothAudioConnected = false,
            midiBleEnabled;

    /**
     * Chooses the rhythm that onRhythmAsked returns: false selects composeRhythm and true selects
     * loadRhythm. In barUpdate it also limits the bar-based duration and trainer rules to compose
     * mode.
     */
    private boolean presetMode = false;

    private PhaseUpdateListener phaseUpdateListener;

    /**
     * Six per-accent colours written by onTickColorChanged. ACTION_PREPARE fills them with -1000
     * first, and broadcastTick compares slot 0 against that value.
     */
    private int[] tickColors = new int[6];

    private MutableLiveData<List<SbDevice>> connectedDevicesLiveData;

    private AudioTrack audioTrack;

    private SbMetronomeData metronomeData;

    /**
     * Created once in ACTION_PREPARE and closed in onDestroy.
     */
    private SBPhoneStateListener sbPhoneStateListener;

    private Camera cam;
    private Camera.Parameters parameters;

    // First Use Unlock support

    private static final AtomicBoolean userInfoSavedBefore = new AtomicBoolean(false);

    /**
     * Set to true in onUserInstallationIdReceived when a Core is unlocked on first use. Each
     * DeviceUnlocked event captures its value at posting time. The event from
     * sendFirstUseUnlockIfNeeded therefore still carries the earlier value, while the one from
     * updateUserOnFirstUnlock carries true.
     */
    boolean justUnlocked = false;

    private int beat = 0;

    /**
     * An empty id means no background timer job is scheduled. The round counter is set to 1 on
     * start and restart, and is replaced by the round carried in each BackgroundTimerElapsedEvent.
     */
    private String backgroundTimerJobId = "";
    private int backgroundTimerRound = -1;

    /**
     * Set at the end of initAudio and cleared after every nativeShutdown. While it is false,
     * loadFloatFile does not audition samples and setCountInEnabled does nothing, so loading at
     * startup stays silent.
     */
    boolean isAudioSetup = false;

    /**
     * Stops bpmCallback from scheduling a second delayed tempo job while one is pending.
     * setBPMFromAbletonLinkNativeCallbackAfterDelay clears it.
     */
    boolean isSessionBPMTimerRunning = false;

    /**
     * Both handlers are bound to the looper of the thread that constructs the service. Once
     * clearHandlers has nulled them, broadcastTick returns early and the delayed "start playing"
     * message to devices is no longer posted.
     */
    Handler tickHandler = new Handler(Looper.myLooper());
    Runnable tickHandlerRunnable;
    Handler startHandler = new Handler(Looper.myLooper());
    Runnable startHandlerRunnable;

    /**
     * userSelectedLatency is the delay in milliseconds before devices are told to start playing.
     * createAudioEngine reloads it from preferences, and adjustLatency overrides it.
     */
    boolean isInLatencyTest;
    int userSelectedLatency = 0;

    int tickColorToSend = Constants.TICK_COLOR_1; // set the default Color
    /**
     * Four per-accent visual settings loaded by initAccentSettings. broadcastTick indexes this
     * array and deviceAccentColors by accent, so accents coming from the engine must stay within
     * 0..3.
     */
    private AccentSettingsItem[] accentSettingsItems = new AccentSettingsItem[4];

    // Accent device colors
    private int[] deviceAccentColors = new int[4];
    /**
     * Master switch for tick visuals, read from preferences with a default of true. When false,
     * broadcastTick sends ACCENT_STATUS false and skips the display flash, the beat counter and
     * the torch.
     */
    private Boolean AccentSettingStatus = false;

    // Mute settings
    int barCount = 0;
    /**
     * Holds the delayed switch from GATT to firmware-update mode, so that clearHandlers can cancel
     * it if the service is destroyed during the delay.
     */
    private Handler switchToDfuHandler;
    Runnable switchToDfuRunnable;
    /**
     * Becomes true once the configured count-in bars have passed in the current run. Every play or
     * pause through setMetronomePlayPauseState resets it to false.
     */
    boolean countInProcessed = false;
    /**
     * Initialised while isPlaying is still false, because field initialisers run in declaration
     * order. It supplies the song-duration and beats-trainer settings read on every bar and at
     * play time.
     */
    ContextMenuManager contextMenuManager = ContextMenuManager.Companion.getInstance(isPlaying);
    /**
     * Beats-trainer state: isMuted says the current bars are silenced, and tempAccentArray holds
     * the accents saved by muteAccents for unmuteAccents to restore.
     */
    Boolean isMuted = false;
    int[] tempAccentArray;
    ////
    /////// BLINK Feature
    private Handler torchModeHandler;
    private Runnable torchModeHandlerRunnable;

    /**
     * Turns on the torch of the first camera id and posts turning it off after duration
     * milliseconds on the current looper. Each call replaces torchModeHandler and its runnable, so
     * an earlier pending switch-off still runs on the old handler. Any failure, including a device
     * that reports no camera ids, is only logged.
     */
    void blinkLed(final long duration) {
        final CameraManager cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);

        try {
            final String cameraID = cameraManager.getCameraIdList()[0];
            cameraManager.setTorchMode(cameraID, true);

            torchModeHandler = new Handler(Looper.myLooper());

            torchModeHandler.postDelayed(torchModeHandlerRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        cameraManager.setTorchMode(cameraID, false);
                    } catch (Exception iae) {
                        Log.e("Exeption",iae.getMessage() + "");

                    }
                }

            }, duration);
        } catch (Exception e) {
            SbLog.log(e);
        }
    }
    ///// BLINK Feature Ends here

    // Practice tracking commands forwarded to the connected devices
    private final BroadcastReceiver practiceTrackingReceiver = new BroadcastReceiver() {
        // Every command first schedules a time sync aimed at the next whole second, so devices get
        // a fresh clock before practice data. With no GATT manager nothing is sent at all.
        // Commands that carry bytes read them from the "Data" extra and are dropped when it is
        // missing. A command value matching none of the branches only triggers the time sync.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (gattManager == null) {
                return;
            }

            syncTimeWithCore(getTimeSyncWaitingTime());

            int command = intent.getIntExtra("PracticeTrackingCommand", 0);

            if (command == PracticeTrackingCommand.SEND_ACTIVE_SESSION.getCommand()) {
                byte[] data = (byte[]) intent.getSerializableExtra("Data");
                if (data == null) {
                    return;
                }
                gattManager.sendPTActiveSession(data);
            } else if (command == PracticeTrackingCommand.SEND_INSTRUMENT.getCommand()) {
                byte[] instruments = (byte[]) intent.getSerializableExtra("Data");
                if (instruments == null) {
                    return;
                }
                gattManager.sendPTInstruments(instruments);
            } else if (command == PracticeTrackingCommand.SEND_PAUSE_EVENT.getCommand()) {
                gattManager.sendPTSessionPause();
            } else if (command == PracticeTrackingCommand.SEND_CONTINUE_EVENT.getCommand()) {
                gattManager.sendPTSessionContinue();
            } else if (command == PracticeTrackingCommand.SEND_STREAK.getCommand()) {
                byte[] streak = (byte[]) intent.getSerializableExtra("Data");
                if (streak == null) {
                    return;
                }
                gattManager.sendPTStreak(streak);
            } else if (command == PracticeTrackingCommand.SEND_ACTIVE_SESSION_ENDED.getCommand()) {
                gattManager.sendPTSessionEnded();
            }
        }
    };

    /**
     * The broadcasters below share one shape: a bundle with package-prefixed keys sent through
     * ContextUtils to in-app receivers. The accent, subdivision and time-signature variants also
     * log the value they send.
     */
    private void broadcastAccentsChange(int[] accentsChange) {
        Bundle bundle = new Bundle();
        bundle.putIntArray("com.fendebex.pulse.ACCENTS_CHANGE", accentsChange);

        ContextUtils.createIntentAndBroadcastLocally(
                SBService.this,
                "com.fendebex.pulse.ACCENTS_RECEIVED",
                bundle,
                null
        );

        SbLog.log(TAG, "broadcastAccentsChange: " + Arrays.toString(accentsChange));
    }

    private void broadcastAppExit() {
        ContextUtils.createIntentAndBroadcastLocally(
                SBService.this,
                "com.fendebex.pulse.APP_EXITED",
                null,
                null
        );
    }

    private void broadcastBPMChange(float bpmChange) {
        Bundle bundle = new Bundle();
        bundle.putFloat("com.fendebex.pulse.BPM_CHANGE", bpmChange);

        ContextUtils.createIntentAndBroadcastLocally(
                SBService.this,
                "com.fendebex.pulse.BPM_RECEIVED",
                bundle,
                null
        );

        SbLog.log(TAG, "broadcastBPMChange: " + bpmChange);
    }

    /**
     * Targets SbNotificationListenerService with a "refresh" command for one device. It is sent
     * after that device is confirmed for push notifications.
     */
    private void broadcastIntendedNotificationRefresh(String macAddress) {
        Bundle bundle = new Bundle();
        bundle.putString("macAddress", macAddress);
        bundle.putString("command", "refresh");

        ContextUtils.createIntentAndBroadcastLocally(
                SBService.this,
                "com.fendebex.pulse.NOTIFICATION_LISTENER_SERVICE",
                bundle,
                SbNotificationListenerService.class
        );
    }

    /**
     * Reports the play state twice: to TrackingManager, together with the foreground activity or
     * null, and to local receivers. The duration timer sends the same action without this boolean
     * extra.
     */
    private void broadcastMetronomePlayPauseState(boolean isPlaying) {
        Log.d("MC_", "metronome is: " + isPlaying);
        TrackingManager.INSTANCE.setMetronomePlayingStatus(isPlaying, getActivityFromApp());
        Bundle bundle = new Bundle();
        bundle.putBoolean("com.fendebex.pulse.METRONOME_ON_OFF", isPlaying);

        ContextUtils.createIntentAndBroadcastLocally(
                SBService.this,
                "com.fendebex.pulse.ACTION_METRONOME_ON_OFF",
                bundle,
                null
        );
    }

    private void broadcastSearching(String macAddress) {
        Bundle bundle = new Bundle();
        bundle.putString("com.fendebex.pulse.DEVICE_ADDRESS", macAddress);

        ContextUtils.createIntentAndBroadcastLocally(
                SBService.this,
                "com.fendebex.pulse.ACTION_GATT_SEARCHING_STARTED",
                bundle,
                null);
    }

    private void broadcastSubdivisionsChange(int[] subdivisionsChange) {
        Bundle bundle = new Bundle();
        bundle.putIntArray("com.fendebex.pulse.SUBDIVISIONS_CHANGE", subdivisionsChange);

        ContextUtils.createIntentAndBroadcastLocally(
                SBService.this,
                "com.fendebex.pulse.SUBDIVISIONS_RECEIVED",
                bundle,
                null
        );

        SbLog.log(TAG, "broadcastSubdivisionsChange: " + Arrays.toString(subdivisionsChange));
    }

    private void broadcastTimeSignatureChange(int numeratorChange, int denominatorChange) {
        Bundle bundle = new Bundle();
        bundle.putInt("com.fendebex.pulse.NUMERATOR_CHANGE", numeratorChange);
        bundle.putInt("com.fendebex.pulse.DENOMINATOR_CHANGE", denominatorChange);

        ContextUtils.createIntentAndBroadcastLocally(
                SBService.this,
                "com.fendebex.pulse.TIMESIGNATURE_RECEIVED",
                bundle,
                null
        );

        SbLog.log(TAG, "broadcastTimeSignatureChange: " + numeratorChange + "/" + denominatorChange);
    }

    /**
     * Checks only Cores whose tuner is still locked. Any row in CoreContactTunerUnlockCode with
     * the same serial number unlocks the tuner. No row, or a failed query that hands back a null
     * object, locks it. The result is applied asynchronously on the Parse callback.
     */
    private void checkIfContactTunerIsUnlocked(String macAddress, String userId) {
        final SbDevice device = getDevice(macAddress);
        if (device instanceof CoreDevice) {
            if (!device.isContactTunerUnlocked()) {
                ParseQuery<ParseObject> query = ParseQuery.getQuery("CoreContactTunerUnlockCode");
                query.whereEqualTo("serialNumber", device.getSerialNumber());
                query.getFirstInBackground(new GetCallback<ParseObject>() {
                    public void done(ParseObject object, ParseException e) {
                        if (object == null) {
                            ((CoreDevice) device).setContactTunerUnlocked(false);
                        } else {
                            ((CoreDevice) device).setContactTunerUnlocked(true);
                        }
                    }
                });
            }
        }
    }

    /**
     * False only when count-in is enabled, is currently executing and the metronome is playing. In
     * that case subdivision and accent changes are neither compared nor sent to devices.
     */
    private boolean checkIfCountInIsNotEnabledOrIsNotExecuting() {
        return !isCountInEnabled || !countInExecuting || !this.isPlaying;
    }

    /**
     * False only for a prelisten change while the metronome is stopped. Prelisten changes made
     * while playing still reach devices.
     */
    private boolean checkIfShouldSendConfigurationForPrelisten(MetronomeConfigChangeSource source) {
        return source != MetronomeConfigChangeSource.FROM_PRELISTEN || this.isPlaying;
    }

    /**
     * Cancels the pending work of each handler that has a runnable and then drops the handler.
     * onDestroy calls this before unregistering receivers and stopping the duration timer.
     */
    private void clearHandlers() {
        if ((handler != null) && (handlerRunnable != null)) {
            handler.removeCallbacks(handlerRunnable);
            handler = null;
        }

        if ((bpmHandler != null) && (bpmHandlerRunnable != null)) {
            bpmHandler.removeCallbacks(bpmHandlerRunnable);
            bpmHandler = null;
        }

        if ((tickHandler != null) && (tickHandlerRunnable != null)) {
            tickHandler.removeCallbacks(tickHandlerRunnable);
            tickHandler = null;
        }

        if ((startHandler != null) && (startHandlerRunnable != null)) {
            startHandler.removeCallbacks(startHandlerRunnable);
            startHandler = null;
        }

        if ((switchToDfuHandler != null) && (switchToDfuRunnable != null)) {
            switchToDfuHandler.removeCallbacks(switchToDfuRunnable);
            switchToDfuHandler = null;
        }
    }

    /**
     * Disconnects and resets whichever DFU managers exist, then clears both fields. The connect
     * and disconnect paths call this before setting up the GATT manager again.
     */
    private void destroyDfuManagerIfNeeded() {
        if (pulseDfuManager != null) {
            pulseDfuManager.disconnect(null);
            pulseDfuManager.reset();
        }

        if (coreDfuManager != null) {
            coreDfuManager.disconnect(null);
            coreDfuManager.reset();
        }

        pulseDfuManager = null;
        coreDfuManager = null;
    }

    /**
     * Cancels the scheduled background job, if there is one, and clears the id so that
     * restartBackgroundTimer no longer renews it.
     */
    private void disableBackgroundTimer() {
        if (!backgroundTimerJobId.isEmpty()) {
            BackgroundWorkerUtils.Companion.disableBackgroundTimers(getApplicationContext(), backgroundTimerJobId);
            SbLog.log("BackgroundServices", "timer disabled on round: " + backgroundTimerRound);
            backgroundTimerJobId = "";
        }
    }

    /**
     * Returns the foreground activity only while the app's activity stack count is above zero. A
     * leftover reference after every activity has closed therefore gives null.
     */
    private Activity getActivityFromApp() {
        Activity activity = ((App) getApplication()).getCurrentActivity();
        int activityStack = ((App) getApplication()).getActivityStackCount();
        if (activity != null && activityStack > 0) {
            return activity;
        }
        return null;
    }

    /**
     * Returns the cores reserved for this process on API 24 and later, and an empty array
     * otherwise. Any exception is logged, and the empty array is passed to createAudioEngine
     * instead.
     */
    private int[] getExclusiveCores() {
        int[] cores = {};

        if (!VersionUtils.INSTANCE.isNougatOrUp()) {
            SbLog.log(TAG, "Cannot get exclusive cores. Only available on API 24+");
            return cores;
        }

        try {
            //Getting exclusive cores
            cores = android.os.Process.getExclusiveCores();
        } catch (RuntimeException e) {
            SbLog.loge("Exclusive Cores RuntimeException", e);
        } catch (Exception e) {
            SbLog.loge("Exclusive Cores " + e.getClass().getCanonicalName(), e);
        }

        for (int core : cores) {
            SbLog.log(TAG, "Exclusive Core: " + core + " ");
        }

        return cores;
    }

    // Flag bits: 1 = bpm, 2 = time signature, 4 = subdivisions, 8 = accents
    private int getFlagForChangedMetronomeConfiguration(Rhythm newRhythm, Rhythm currentRhythm, boolean checkSubdivisionsAndAccents) {
        // Builds the bitmask by comparing against the current rhythm. Example: tempo 120 to 126
        // plus a new accent array, with the check enabled, gives 1 | 8 = 9. With the check
        // disabled, only 0, 1, 2 or 3 can come out.
        int flagToSend = 0;
        if (currentRhythm.getBpm() != newRhythm.getBpm()) {
            flagToSend = 1;
        }

        if ((currentRhythm.getNumerator() != newRhythm.getNumerator()) || (currentRhythm.getDenominator() != newRhythm.getDenominator())) {
            flagToSend |= 2;
        }

        if (checkSubdivisionsAndAccents) {
            if (!Arrays.equals(currentRhythm.getSubdivisions(), newRhythm.getSubdivisions())) {
                flagToSend |= 4;
            }

            if (!Arrays.equals(currentRhythm.getAccents(), newRhythm.getAccents())) {
                flagToSend |= 8;
            }
        }

        return flagToSend;
    }

    /**
     * Returns the index of the first camera facing the requested way, or -1 when none does.
     */
    private static int getIdForRequestedCamera(int facing) {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == facing) {
                return i;
            }
        }
        return -1;
    }

    // The last connected Core has priority, otherwise the first device is used
    private SbDevice getPrioritySbDevice(List<SbDevice> devices) {
        // Example: [Pulse, CoreA, Pulse, CoreB] gives CoreB, and [PulseX, PulseY] gives PulseX. An
        // empty list would throw, which is why the observer in onStartCommand calls this only with
        // at least one device.
        ArrayList<SbDevice> coreDevices = new ArrayList<>();
        for (int i = 0; i < devices.size(); i++) {
            if (devices.get(i) instanceof CoreDevice) {
                coreDevices.add(devices.get(i));
            }
        }

        if (!coreDevices.isEmpty()) {
            return coreDevices.get(coreDevices.size() - 1);
        }
        return devices.get(0);
    }

    /**
     * The counters are set first, so both session-end events carry the current Pulse and Core
     * counts. Without a GATT manager, both counts are 0.
     */
    private void informMetronomeSessionEnd() {
        int pulseCount = (gattManager == null) ? 0 : gattManager.numberOfConnectedPulses();
        int coreCount = (gattManager == null) ? 0 : gattManager.numberOfConnectedCores();
        SBAnalyticsUtils.INSTANCE.setPulseCounter(pulseCount);
        SBAnalyticsUtils.INSTANCE.setCoreCounter(coreCount);
        SBAnalyticsUtils.INSTANCE.trackMetronomeSessionEnd(this);
        SBAnalyticsUtils.INSTANCE.trackMetronomeSessionEndAndIncrementCounter(this);
    }

    /**
     * When the first saved slot is empty, all four items get the defaults. Otherwise slots 0-2 are
     * parsed from their JSON and slot 3 is a fixed item with TICK_COLOR_NULL. Runs at create time
     * and again on each colour-change broadcast.
     */
    private void initAccentSettings(Context context) {
        AccentSettingStatus = SharedPreferencesUtils.getBoolean(context, "metronome_visual_settings_enabled", true);

        if ((SharedPreferencesUtils.getString(context, "accent_settings_obj_1", "")).length() == 0) {
            //If there is no saved Settings then load the default Settings
            for (int i = 0; i < accentSettingsItems.length; i++) {
                accentSettingsItems[i] = AccentSettingsItem.Companion.getDefaultSettingItem();
            }
        } else {

            accentSettingsItems[0] = new Gson().fromJson(SharedPreferencesUtils.getString(context, "accent_settings_obj_1", ""), AccentSettingsItem.class);
            accentSettingsItems[1] = new Gson().fromJson(SharedPreferencesUtils.getString(context, "accent_settings_obj_2", ""), AccentSettingsItem.class);
            accentSettingsItems[2] = new Gson().fromJson(SharedPreferencesUtils.getString(context, "accent_settings_obj_3", ""), AccentSettingsItem.class);

            accentSettingsItems[3] = new AccentSettingsItem(false, false, false, false, true, Constants.TICK_COLOR_NULL);

        }
    }

    private final BroadcastReceiver accentSettingsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if (action.equals("com.fendebex.pulse.ACTION_ACCENT_COLOR_CHANGED")) {
                initAccentSettings(context);
            }
        }
    };

    /**
     * Builds the native engine, then replays the persisted settings into it: mute, tempo if one is
     * known, numerator, count-in bars and voice, and the tone for each of the three accent slots.
     * isAudioSetup turns true only after the loading, so loadFloatFile does not audition each
     * sample. It turns true before setCountInEnabled, which ignores calls until setup is done. The
     * method ends by forcing the paused state.
     */
    private void initAudio(int systemLatency) {
        audioTrack = createAudioEngine(getExclusiveCores(), systemLatency);

        // This local holds the saved mute preference and is separate from the isMuted field used
        // by the beats trainer.
        boolean isMuted = SharedPreferencesUtils.getBoolean(this, "metronome_mute", false);
        setMetronomeMute(isMuted);

        if (bpmValue != -1) {
            nativeSetBPM(bpmValue);
            setBpmToViewAndSbDevices(bpmValue);
        }

        int numerator = onRhythmAsked().getNumerator();
        nativeSetNumerator(numerator);

        boolean countInEnabled = SharedPreferencesUtils.getBoolean(this, "metronome_count_in_enabled", false);
        int countInNumBars = SharedPreferencesUtils.getInt(this, "metronome_count_in_num_bars", 1);
        setCountInNumBars(countInNumBars);

        boolean countInVoiceEnabled = SharedPreferencesUtils.getBoolean(this, "metronome_count_in_voice_enabled", true);
        setCountInVoiceEnabled(countInVoiceEnabled);

        // Tone id 4 takes the multi-file path and loads 16 samples into the slot. Any other id
        // loads one sample chosen by accent slot. Missing preferences default to tone 0.
        int[] ToneId_0_1_2 = {
                SharedPreferencesUtils.getInt(this, "metronome_accent_id_0", 0),
                SharedPreferencesUtils.getInt(this, "metronome_accent_id_1", 0),
                SharedPreferencesUtils.getInt(this, "metronome_accent_id_2", 0)
        };

        for (int accentSlot = 0; accentSlot < 3; accentSlot++) {
            int ToneId = ToneId_0_1_2[accentSlot];
            if (ToneId != 4) {
                loadFloatFile(accentSlot, 0, ToneId);
            } else {
                loadDVCFloatFilesToBuffer(accentSlot, false);
            }
        }
        isAudioSetup = true;
        setCountInEnabled(countInEnabled);
        setMetronomePlayPauseState(false, false, false);
    }

    private void initBroadcastListeners() {
        // Practice Tracking
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("com.fendebex.pulse.ACTION_PRACTICE_TRACKING_UPDATES");
        LocalBroadcastManager.getInstance(this).registerReceiver(practiceTrackingReceiver, iFilter);

        // Accent Settings
        IntentFilter iFilterAccentSettings = new IntentFilter();
        iFilterAccentSettings.addAction("com.fendebex.pulse.ACTION_ACCENT_COLOR_CHANGED");
        LocalBroadcastManager.getInstance(this).registerReceiver(accentSettingsReceiver, iFilterAccentSettings);
    }

    /**
     * Runs only on devices with MIDI support. It obtains the manager with this service as
     * listener, enables it, starts observing its state, and restores the channel (default 1) and
     * both clock sync settings (default on). Because the manager exists by then,
     * setMidiClockInputSyncEnabled forwards the value instead of calling back into initMidi.
     */
    private void initMidi() {
        if (DeviceUtils.INSTANCE.deviceSupportsMidi(this)) {
            // init Midi objects
            sbMidiServiceManager = SBMidiServiceManager.Companion.getInstance(this, this);
            sbMidiStateLiveData = SBMidiStateLiveData.Companion.get();

            // activate Midi
            sbMidiServiceManager.setMidiEnabled(true);
            listenToMidiStateChanges();

            // restore midi settings
            int midiChannel = SharedPreferencesUtils.getInt(this, "midi_channel", 1);
            setMidiChannelSelected(midiChannel);

            boolean midiClockInputSyncEnabled = SharedPreferencesUtils.getBoolean(this, "midi_clock_input_sync_enabled", true);
            setMidiClockInputSyncEnabled(midiClockInputSyncEnabled);

            boolean midiClockOutputSyncEnabled = SharedPreferencesUtils.getBoolean(this, "midi_clock_output_sync_enabled", true);
            setMidiClockOutputSyncEnabled(midiClockOutputSyncEnabled);
        }
    }

    /**
     * True when an input clock is syncing or an output is connected. The background exit checks
     * use it to decide whether MIDI keeps the service alive.
     */
    private boolean isAnyMidiDeviceConnected() {
        return sbMidiServiceManager != null && (isMidiClockInputSyncConnected || sbMidiServiceManager.getIsMidiOutputConnected());
    }

    /**
     * Uses enum declaration order, so any state declared at or after CONNECTED counts as
     * connected, and likewise at or after ENABLED below. A missing LiveData or null value counts
     * as neither.
     */
    private boolean isMidiConnected() {
        return sbMidiStateLiveData != null && sbMidiStateLiveData.getValue() != null && sbMidiStateLiveData.getValue().compareTo(SBMidiStateEnum.CONNECTED) >= 0;
    }

    private boolean isMidiEnabled() {
        return sbMidiStateLiveData != null && sbMidiStateLiveData.getValue() != null && sbMidiStateLiveData.getValue().compareTo(SBMidiStateEnum.ENABLED) >= 0;
    }

    private void listenToMidiStateChanges() {
        if (sbMidiStateLiveData == null) {
            return;
        }

        // The observer lives as long as this service's lifecycle, and only transitions act.
        // Entering external sync sets the flag, rebuilds the notification (whose content depends
        // on the flag), sends mode 4 to connected devices and turns input sync on if needed.
        // Leaving it sends mode 1. Both directions then resend the configuration through
        // sendIsMidiClockInputSyncConnectedFlagToAllCores. A repeat of the same kind of state does
        // nothing.
        sbMidiStateLiveData.observe(this, sbmse -> {
            if (sbmse == SBMidiStateEnum.CONNECTED_WITH_EXTERNAL_SYNC) {
                if (!isMidiClockInputSyncConnected) {
                    isMidiClockInputSyncConnected = true;

                    refreshMetronomePlayerNotification(bpmValue, 0);

                    if (gattManager != null) {
                        if (gattManager.getConnectedDevices().size() > 0) {
                            // external sync mode
                            gattManager.sendModeChangeToAll(4);
                        }
                    }

                    if (!isMidiClockInputSyncEnabled()) {
                        setMidiClockInputSyncEnabled(true);
                    }

                    sendIsMidiClockInputSyncConnectedFlagToAllCores();
                }
            } else {
                if (isMidiClockInputSyncConnected) {
                    isMidiClockInputSyncConnected = false;

                    refreshMetronomePlayerNotification(bpmValue, 0);

                    if (gattManager != null) {
                        if (gattManager.getConnectedDevices().size() > 0) {
                            gattManager.sendModeChangeToAll(1);
                        }
                    }

                    sendIsMidiClockInputSyncConnectedFlagToAllCores();
                }
            }
        });
    }

    /**
     * Before audio setup, the native structure is prepared for the 1-based slot. All 16
     * subdivision samples are then loaded into that slot. Once native reports the samples are in
     * memory, loadFloatFile passes a null buffer instead of reading the files again.
     */
    private void loadDVCFloatFilesToBuffer(int accentSlot, boolean init) {
        int ToneId = Constants.sbToneIdentifier.DVC.ordinal();
        nativeIsDVCLoadedInMemory();

        if (!isAudioSetup) {
            nativeInitSBTickAudioStructureForDVCOnAppStart((accentSlot + 1), (ToneId));
        }

        for (int subdivisionSlot = 0; subdivisionSlot < 16; subdivisionSlot++) {
            loadFloatFile(accentSlot, subdivisionSlot, ToneId);
        }
    }

    /**
     * Reads one WAV asset into floats and passes it to native with a 1-based slot. The multi-file
     * tone picks its file by subdivision slot, and other tones pick theirs by accent slot. The
     * array holds frames times channels values: 4410 frames in 2 channels give 8820 floats. A read
     * failure returns before native is called.
     */
    private void loadFloatFile(int accentSlot, int subdivisionSlot, int ToneId) {

        float sampleRate = 0;
        String ToneIdToString = RhythmUtilities.getToneStringForId(ToneId);
        String subFileFileString = null;
        float[] floatFile = null;
        int channels = 0;
        if (ToneId == Constants.sbToneIdentifier.DVC.ordinal()) {
            subFileFileString = com.fendebex.pulse.utilities.RhythmUtilities.getSoundFilename(ToneIdToString, subdivisionSlot);
        } else {
            subFileFileString = com.fendebex.pulse.utilities.RhythmUtilities.getSoundFilename(ToneIdToString, accentSlot);
        }

        int slot = (accentSlot + 1);

        // DVC samples already in native memory are not read again
        if (!(ToneId == 4 && nativeIsDVCLoadedInMemory())) {
            try {
                Wave.WavFile sr = Wave.WavFile.openWavFile(this, subFileFileString);
                channels = sr.getNumChannels();
                int arraySize = (int) sr.getNumFrames() * channels;
                floatFile = new float[arraySize];
                sampleRate = sr.getSampleRate();
                sr.readFrames(floatFile, arraySize);
            } catch (Exception e) {
                String msg = e.getMessage();
                SbLog.loge("we have an exception " + msg);
                return;
            }
        }

        // When the read was skipped, floatFile is null and both sampleRate and channels are 0.
        // Auditioning happens only after setup and not for tone 4; setMetronomeTone auditions that
        // tone itself.
        nativeSetFloatBuffer(floatFile, sampleRate, slot, ToneId, channels, subdivisionSlot);
        if (isAudioSetup && ToneId != 4) {
            nativePrelisten(slot, false);
        }
    }

    /**
     * Alternates trainer phases by bar count. With 3 normal bars and 1 muted bar, the end of bar 3
     * mutes, the end of the following bar unmutes, and barCount restarts from 0 each time.
     * barCount is also the bar counter for song duration.
     */
    private void manageMutedBeatsBar() {

        if (isMuted) {
            if (barCount == contextMenuManager.getBeatsTrainerMutedBars()) {
                // unmute and reset bar count
                isMuted = false;
                unmuteAccents();
                barCount = 0;
            }
        } else {
            if (barCount == contextMenuManager.getBeatsTrainerNormalBars()) {
                // mute and reset bar count
                isMuted = true;
                muteAccents();
                barCount = 0;
            }
        }
    }

    /**
     * Saves a copy of the current accents for unmuteAccents. It then sets every beat up to the
     * numerator to accent value 3 in native, and sends devices the same all-3 accents with flag 8.
     * The stored Rhythm keeps its real accents.
     */
    private void muteAccents() {
        // store current accents array
        Rhythm rhythm = onRhythmAsked();
        int[] accentsArray = rhythm.getAccents().clone();
        tempAccentArray = accentsArray;
        int[] nullAccentsArray = new int[rhythm.getNumerator()];
        for (int i = 0; i < rhythm.getNumerator(); ++i) {
            nullAccentsArray[i] = 3;
            nativeSetAccent(i, 3);
        }
        SbMetronomeData metronomeData = new SbMetronomeData(rhythm);

        metronomeData.setAccentsArray(nullAccentsArray);
        if (gattManager != null) {
            gattManager.sendMetronomeConfigurationToAll(metronomeData, 8);
        }
    }

    /**
     * Reads a 24-bit little-endian significand from bytes 0-2 and a signed base-10 exponent from
     * byte 3. Example: {0xB0, 0x04, 0x00, 0xFF} gives 1200 × 10^-1 = 120.0, because byte 0xFF is
     * -1 in Java.
     */
    private float parseBpmFromData(byte[] data) {
        byte byte4 = data[3];
        int intValue = (int) ((data[0] & 0xFF) | ((data[1] & 0xFF) << 8) | ((data[2] & 0xFF) << 16));
        long longValue = (long) intValue;

        double pow = Math.pow(10, (double) byte4);

        return (float) (longValue * pow);
    }

    /**
     * stopForeground(true) removes the old notification before startForeground posts the rebuilt
     * one.
     */
    private void refreshMetronomePlayerNotification(float bpm, int subdivisionToSend) {
        stopForeground(true);
        showMetronomePlayerControlNotification(bpm, subdivisionToSend);
    }

    /**
     * Remembers whether the metronome was playing or in preroll, stops it, and records the Link
     * state. It then disables Link, shuts native down and builds the engine again at the new
     * latency. If the rebuild throws, the failure is logged and the service tries to stop. Only
     * when setup succeeded are Link, the metronome callback and playback brought back.
     */
    private void restartAudioEngine(int latency) {
        boolean isPlaying = false;
        if (this.isPlaying || this.isPreroll) {
            setMetronomePlayPauseState(false, false, false);
            isPlaying = true;
        }

        boolean isAbletonLinkEnabled = isAbletonLinkConnected;

        nativeEnableAbletonLink(false);

        nativeShutdown();
        isAudioSetup = false;

        try {
            initAudio(latency);
        } catch (Exception e) {
            SbLog.logToCloudException(TAG, "restarting audio engine failed, bluetooth connected: " + isBluetoothAudioConnected);
            powerOffAllBackgroundServices();
        }

        if (isAudioSetup) {
            nativeEnableAbletonLink(isAbletonLinkEnabled);
            nativeBootMetronomeCallback();

            if (isPlaying) {
                setMetronomePlayPauseState(true, false, false);
            }
        }
    }

    /**
     * Renews the background job from round 1, but only while the app is hidden and a job already
     * exists.
     */
    private void restartBackgroundTimer() {
        if (!isAppVisible && !backgroundTimerJobId.isEmpty()) {
            backgroundTimerRound = 1;
            backgroundTimerJobId = BackgroundWorkerUtils.Companion.restartBackgroundTimers(getApplicationContext(), backgroundTimerJobId, backgroundTimerRound);
        }
    }

    /**
     * compareAndSet lets only the first caller save, once for the lifetime of the loaded class and
     * across service instances. A save error is reported, and the debug line is logged either way.
     */
    private void saveUserInfo(ParseUser currentUser) {
        if (userInfoSavedBefore.compareAndSet(false, true)) {
            currentUser.saveInBackground((SaveCallback) e -> {
                if (e != null) {
                    ParseExtensionsKt.sendErrorToFireBase(e, getApplicationContext());
                }

                Log.d("MC_", "current user info synced.");
            });
        }
    }

    /**
     * Publishes the active devices twice. They go as a list to the connected-devices LiveData,
     * where postValue may be called from any thread. They also go as a sticky DevicesEvent, which
     * carries null when no GATT manager exists.
     */
    private void sendDevicesSticky() {
        HashMap<String, SbDevice> active = getActiveDevices();
        ArrayList<SbDevice> devices = (active != null) ?
                new ArrayList<>(active.values()) : new ArrayList<>();

        if (connectedDevicesLiveData != null) {
            connectedDevicesLiveData.postValue(devices);
        } else {
            SbLog.log(TAG, "bluetoothDevices null get call");
        }

        DevicesEvent devicesEvent = new DevicesEvent(active);
        EventBus.getDefault().postSticky(devicesEvent);
    }

    /**
     * Returns whether the device should be unlocked for this user, and also marks whether the
     * device is in use by its owner.
     */
    private boolean sendFirstUseUnlockIfNeeded(String macAddress, String userId) {
        // ------------------------------------
        // First Use Unlock and user information upload
        // ------------------------------------
        boolean shouldUnlockDevice =
                ParseSbDeviceUtilities.INSTANCE.shouldUnlockDevice(userId);
        final ParseUser currentUserForFirstUseUnlock = ParseUser.getCurrentUser();

        Log.d("MC_", "should unlock device? " + shouldUnlockDevice + " with macAddress: " + macAddress);

        // Runs for every Core, unlocked or not. It records product flags on the current user by
        // product and variant, stamps coreFirstConnectedAt only if it is unset, saves through
        // saveUserInfo and posts DeviceUnlocked.
        if (getDevice(macAddress) instanceof CoreDevice) {
            final CoreDevice device = (CoreDevice) getDevice(macAddress);

            if (device.getProductIdentifer() == CoreProductIdentifier.CORE) {
                if (device.getProductVariant() == CoreProductVariant.CARBON
                        || device.getProductVariant() == CoreProductVariant.STEEL) {
                    currentUserForFirstUseUnlock.put("isCoreSteelUser", true);
                }

                if (device.getProductVariant() == CoreProductVariant.POLYCARBONATE
                        || device.getProductVariant() == CoreProductVariant.POLYCARBONATE_BLACK
                        || device.getProductVariant() == CoreProductVariant.POLYCARBONATE_BLUE
                        || device.getProductVariant() == CoreProductVariant.IVORY) {
                    currentUserForFirstUseUnlock.put("isCorePolycarbonateUser", true);
                }
            }

            if (device.getProductIdentifer() == CoreProductIdentifier.CORE2) {
                if (device.getProductVariant() == CoreProductVariant.CARBON
                        || device.getProductVariant() == CoreProductVariant.STEEL) {
                    currentUserForFirstUseUnlock.put("isCore2SteelUser", true);
                }

                if (device.getProductVariant() == CoreProductVariant.POLYCARBONATE
                        || device.getProductVariant() == CoreProductVariant.POLYCARBONATE_BLACK
                        || device.getProductVariant() == CoreProductVariant.POLYCARBONATE_BLUE
                        || device.getProductVariant() == CoreProductVariant.IVORY) {
                    currentUserForFirstUseUnlock.put("isCore2PolycarbonateUser", true);
                }
            }

            if (device.getProductIdentifer() == CoreProductIdentifier.SPARK) {
                currentUserForFirstUseUnlock.put("isSparkUser", true);
            }

            Date coreFirstConnectedAt = currentUserForFirstUseUnlock.getDate("coreFirstConnectedAt");
            if (coreFirstConnectedAt == null) {
                currentUserForFirstUseUnlock.put("coreFirstConnectedAt", new Date());
            }

            saveUserInfo(currentUserForFirstUseUnlock);

            EventBus.getDefault().postSticky(new DeviceUnlocked(justUnlocked));
        }
        // ------------------------------------
        // First Use Unlock and user information upload ends here
        // ------------------------------------

        if (gattManager != null) {
            // The installation id is sent on every call. The unlock operation is sent only when
            // the check above allowed it.
            gattManager.sendUserInstallationId(macAddress, ParseUtilities.INSTANCE.userId());
            if (shouldUnlockDevice) {
                gattManager.sendSystemOperationData(macAddress, SbSystemOperations.SB_SYSTEM_OPERATION_FIRST_USE_UNLOCK);
                Log.d("MC_", "we are unlocking device here with macAddress: " + macAddress);
            }
        }

        // The device counts as in use by its owner when this call unlocks it or its stored user id
        // matches the current user.
        boolean isInUseByOwner = shouldUnlockDevice || ParseUtilities.INSTANCE.userIdMatchesCurrentUser(userId);
        if (gattManager != null) {
            gattManager.setIsInUseByOwner(macAddress, isInUseByOwner);
        }
        return shouldUnlockDevice;
    }

    /**
     * Flag 0 marks none of tempo, meter, subdivisions or accents as changed. The current
     * configuration is resent without any of those bits set.
     */
    private void sendIsMidiClockInputSyncConnectedFlagToAllCores() {
        if (gattManager != null) {
            SbMetronomeData metronomeData = new SbMetronomeData(onRhythmAsked());
            gattManager.sendMetronomeConfigurationToAll(metronomeData, 0);
        }
    }

    /**
     * Flag 12 is subdivisions (4) plus accents (8). It is sent when count-in starts, and the
     * restore methods send the same flag with the current rhythm when it ends. The data object is
     * also kept in metronomeData.
     */
    private void sendSbDCountInConfigurationForAll() {
        Rhythm currentRhythm = onRhythmAsked();
        int flagToSend = 12;
        if (gattManager != null) {
            SbLog.log("SBP Count In", "Send Count In Config to pulses");
            metronomeData = new SbMetronomeData(currentRhythm);
            gattManager.sendMetronomeConfigurationToAll(metronomeData, flagToSend);
        }
    }

    /**
     * The flag is computed against the current rhythm before anything changes, because
     * updateMetronomeConfigurationInView then copies the flagged parts into that same rhythm. The
     * sender is left out of the device broadcast, since it already holds the new values.
     */
    private void setAndBroadcastRhythmToAllExceptTheSender(String macAddress, Rhythm rhythm, boolean shouldResetNumerator) {
        metronomeData = new SbMetronomeData(rhythm);

        int flagToSend = getFlagForChangedMetronomeConfiguration(rhythm, onRhythmAsked(), checkIfCountInIsNotEnabledOrIsNotExecuting());

        if (gattManager != null) {
            gattManager.sendMetronomeConfigurationToAllExceptTheSender(macAddress, metronomeData, flagToSend);
        }

        updateRhythmViaNativeWithReset(rhythm, shouldResetNumerator);
        updateMetronomeConfigurationInView(rhythm, flagToSend);
    }

    /**
     * When bpmValue differs from the value passed in, bpmValue replaces it, so the method goes on
     * with whatever tempo is current. Clearing isSessionBPMTimerRunning before calling bpmCallback
     * lets a later tempo change schedule a new deferred job.
     */
    private void setBPMFromAbletonLinkNativeCallbackAfterDelay(float newBpm) {
        // verify that BPM value has not been set from JNI before.
        // if not, keep it with the value sent from JNI
        if (bpmValue != newBpm) {
            newBpm = bpmValue;
        }
        float bpm = newBpm;
        setBpm(newBpm, MetronomeConfigChangeSource.FROM_NATIVE_LINK_OR_MIDI_EXT_SYNC);

        SbLog.log(TAG, "bpmCallback: " + bpm);

        // toggle the session in case any glitch occurred
        isSessionBPMTimerRunning = false;
        bpmCallback(bpm, true);
    }

    private void setBpmToViewAndSbDevices(float bpm) {
        // update bpm value in view and SBDevices
        broadcastBPMChange(bpm);
        sendBpmToAllFromNative(bpm);
    }

    /**
     * Sends the active rhythm to devices, then to native, then publishes it as a sticky event.
     * Meaning of the device flag values follows the bit layout above.
     */
    private void setRhythm(boolean shouldResetNumerator) {
        Rhythm currentRhythm = onRhythmAsked();

        if (gattManager != null) {
            // 3: bpm and time signature only, 15: whole configuration
            int flagToSend = (isCountInEnabled && countInExecuting && isPlaying) ? 3 : 15;

            SbMetronomeData metronomeData = new SbMetronomeData(currentRhythm);
            gattManager.sendMetronomeConfigurationToAll(metronomeData, flagToSend);
        }

        // While the beats trainer is muting bars, native gets all-NONE accents of the same length.
        // The stored rhythm and the device message keep the real accents.
        if (!isMuted) {
            nativeSetRhythm(currentRhythm.getBpm(), currentRhythm.getNumerator(), currentRhythm.getAccents(), currentRhythm.getSubdivisions());
        } else {
            int[] nullAccentsArray = new int[currentRhythm.getAccents().length];
            for (int i = 0; i < currentRhythm.getAccents().length; ++i) {
                nullAccentsArray[i] = AccentMarkerType.NONE.ordinal();
            }
            nativeSetRhythm(currentRhythm.getBpm(), currentRhythm.getNumerator(), nullAccentsArray, currentRhythm.getSubdivisions());
        }

        if (shouldResetNumerator) {
            nativeSetNumerator(currentRhythm.getNumerator());
        }

        sendDataSticky();
    }

    /**
     * Id 101 is reused, so each call replaces the same foreground notification. When the platform
     * refuses a foreground start from the background, the exception is caught and only logged.
     */
    private void showMetronomePlayerControlNotification(float bpm, int subdivisionToSend) {
        Notification notification = NotificationUtils.Companion.getMetronomePlayerControlNotification(this, !isMidiClockInputSyncConnected);

        if (notification != null) {
            try {
                startForeground(101, notification);
            } catch (Exception e) {
                Log.d(TAG, "cannot start service from background");
            }
        }
    }

    /**
     * Starts a fresh job from round 1 and keeps its id for later restarts or cancellation.
     */
    private void startBackgroundTimer() {
        backgroundTimerRound = 1;
        backgroundTimerJobId = BackgroundWorkerUtils.Companion.startBackgroundTimers(getApplicationContext());
    }

    /**
     * Removes the polling runnable if there is one and clears the running flag, so
     * handleDurationTimer can start a new countdown.
     */
    private void stopDurationTimer() {
        if ((durationHandler != null) && (durationRunnable != null)) {
            durationHandler.removeCallbacks(durationRunnable);
            durationRunnable = null;
        }
        isDurationTimerRunning = false;
    }

    /**
     * Stops the service through the compat helper, then tells in-app receivers the app has exited.
     */
    private void stopSBService() {
        SbLog.log("BackgroundServices", "stopping SBService");
        ContextUtils.stopServiceCompat(this);
        broadcastAppExit();
    }

    /**
     * Posts on the current thread's looper. The GATT manager is checked when the delay ends, not
     * when the sync is scheduled.
     */
    private void syncTimeWithCore(final Long millisLeft) {
        new android.os.Handler(Looper.myLooper()).postDelayed(new Runnable() {
            public void run() {
                if (gattManager != null) {
                    gattManager.sendTimeSyncToAll();
                }
            }
        }, millisLeft);
    }

    /**
     * Reverses muteAccents from tempAccentArray, so muteAccents must have run first;
     * setMetronomePlayPauseState calls this only while isMuted. Devices get the saved accents cut
     * or zero-padded to the current numerator, with flag 8.
     */
    private void unmuteAccents() {
        Rhythm rhythm = onRhythmAsked();

        for (int i = 0; i < rhythm.getNumerator(); ++i) {
            nativeSetAccent(i, tempAccentArray[i]);
        }
        SbMetronomeData metronomeData = new SbMetronomeData(rhythm);
        metronomeData.setAccentsArray(Arrays.copyOf(tempAccentArray, rhythm.getNumerator()));

        if (gattManager != null) {
            gattManager.sendMetronomeConfigurationToAll(metronomeData, 8);
        }
    }

    /**
     * Copies only the flagged parts into the active rhythm and broadcasts each one. Example: flag
     * 9 (1 + 8) updates tempo and accents and leaves meter and subdivisions as they were.
     */
    private void updateMetronomeConfigurationInView(Rhythm newRhythm, int flagToSend) {
        boolean shouldResetBpm = IntExtensionsKt.isBitAOne(flagToSend, 0);
        boolean shouldResetTimeSignature = IntExtensionsKt.isBitAOne(flagToSend, 1);
        boolean shouldResetSubdivisions = IntExtensionsKt.isBitAOne(flagToSend, 2);
        boolean shouldResetAccents = IntExtensionsKt.isBitAOne(flagToSend, 3);

        Rhythm currentRhythm = onRhythmAsked();

        if (shouldResetBpm) {
            currentRhythm.setBpm(newRhythm.getBpm());
            broadcastBPMChange(newRhythm.getBpm());
        }

        if (shouldResetTimeSignature) {
            currentRhythm.setNumerator(newRhythm.getNumerator());
            currentRhythm.setDenominator(newRhythm.getDenominator());
            broadcastTimeSignatureChange(newRhythm.getNumerator(), newRhythm.getDenominator());
        }

        if (shouldResetSubdivisions) {
            currentRhythm.setSubdivisions(newRhythm.getSubdivisions());
            broadcastSubdivisionsChange(newRhythm.getSubdivisions());
        }

        if (shouldResetAccents) {
            currentRhythm.setAccents(newRhythm.getAccents());
            broadcastAccentsChange(newRhythm.getAccents());
        }
    }

    private void updateRhythmViaNativeWithReset(Rhythm rhythm, boolean shouldResetNumerator) {
        nativeSetRhythm(rhythm.getBpm(), rhythm.getNumerator(), rhythm.getAccents(), rhythm.getSubdivisions());
        if (shouldResetNumerator) {
            nativeSetNumerator(rhythm.getNumerator());
        }
    }

    /**
     * Writes the same product flags and first-connection date as sendFirstUseUnlockIfNeeded, plus
     * isMultipleWearableUser. That extra flag is decided from the flags read before this method
     * writes any, so it reflects what the user object held on entry.
     */
    private void updateUserOnFirstUnlock(SbDevice sbDevice) {

        final ParseUser currentUserForFirstUseUnlock = ParseUser.getCurrentUser();

        boolean coreSteelUser = currentUserForFirstUseUnlock.getBoolean("isCoreSteelUser");
        Boolean multipleWearableUSer = (coreSteelUser
                || (boolean) currentUserForFirstUseUnlock.getBoolean("isCore2SteelUser")
                || (boolean) currentUserForFirstUseUnlock.getBoolean("isCorePolycarbonateUser")
                || (boolean) currentUserForFirstUseUnlock.getBoolean("isCore2PolycarbonateUser")
                || (boolean) currentUserForFirstUseUnlock.getBoolean("isSparkUser"));

        if (sbDevice instanceof CoreDevice) {
            CoreDevice device = (CoreDevice) sbDevice;
            if (device.getProductIdentifer() == CoreProductIdentifier.CORE) {
                if (device.getProductVariant() == CoreProductVariant.CARBON
                        || device.getProductVariant() == CoreProductVariant.STEEL) {
                    currentUserForFirstUseUnlock.put("isCoreSteelUser", true);
                }

                if (device.getProductVariant() == CoreProductVariant.POLYCARBONATE
                        || device.getProductVariant() == CoreProductVariant.POLYCARBONATE_BLACK
                        || device.getProductVariant() == CoreProductVariant.POLYCARBONATE_BLUE
                        || device.getProductVariant() == CoreProductVariant.IVORY) {
                    currentUserForFirstUseUnlock.put("isCorePolycarbonateUser", true);
                }
            }

            if (device.getProductIdentifer() == CoreProductIdentifier.CORE2) {
                if (device.getProductVariant() == CoreProductVariant.CARBON
                        || device.getProductVariant() == CoreProductVariant.STEEL) {
                    currentUserForFirstUseUnlock.put("isCore2SteelUser", true);
                }

                if (device.getProductVariant() == CoreProductVariant.POLYCARBONATE
                        || device.getProductVariant() == CoreProductVariant.POLYCARBONATE_BLACK
                        || device.getProductVariant() == CoreProductVariant.POLYCARBONATE_BLUE
                        || device.getProductVariant() == CoreProductVariant.IVORY) {
                    currentUserForFirstUseUnlock.put("isCore2PolycarbonateUser", true);
                }
            }

            if (device.getProductIdentifer() == CoreProductIdentifier.SPARK) {
                currentUserForFirstUseUnlock.put("isSparkUser", true);
            }

            Date coreFirstConnectedAt = currentUserForFirstUseUnlock.getDate("coreFirstConnectedAt");
            if (coreFirstConnectedAt == null) {
                currentUserForFirstUseUnlock.put("coreFirstConnectedAt", new Date());
            }

            if (multipleWearableUSer) {
                currentUserForFirstUseUnlock.put("isMultipleWearableUser", true);
            }

            saveUserInfo(currentUserForFirstUseUnlock);

            EventBus.getDefault().postSticky(new DeviceUnlocked(justUnlocked));
        }
    }

    ///////////////////////
    // PUBLIC METHODS //
    ///////////////////////
    public void adjustLatency(final int latency) {
        // The value is stored for use as the start delay of the device play message and is also
        // handed to the engine.
        userSelectedLatency = latency;
        nativeAdjustUserSelectedLatency(latency);
    }

    // Mute Settings
    boolean barUpdate() {
        // Counts one bar. Example with a 2-bar count-in and a duration of 8 bars: bars 1 and 2
        // belong to the count-in and produce no BAR_UPDATE. The count then restarts, and at the
        // eighth bar after the count-in barCount returns to 0 and false is returned. Every other
        // bar returns true. In compose mode, the beats trainer also runs here when it is set to
        // work by bar.
        barCount += 1;
        // first check for countIn
        if (checkForCountInBars()) {
            ContextUtils.createIntentAndBroadcastLocally(
                    SBService.this,
                    "com.fendebex.pulse.BAR_UPDATE",
                    null,
                    null
            );
            // continue only if in Compose Mode
            if (!presetMode) {
                if ((contextMenuManager.getModifierType() == MetronomeModifierType.SONG_DURATION) && (contextMenuManager.getSongDurationOption() == ContextMenuOption.BY_BAR) && (barCount == contextMenuManager.getDurationBars())) {
                    barCount = 0;
                    return false;
                } else if ((contextMenuManager.getModifierType() == MetronomeModifierType.BEATS_TRAINER) && (contextMenuManager.getBeatsTrainerOption() == ContextMenuOption.BY_BAR)) {
                    manageMutedBeatsBar();
                }

            }
        }

        return true;
    }

    public void bpmCallback(final float bpm, boolean isFollow) {

        // Ignored while no tempo has been set (-1) or when the tempo has not changed. The
        // prescaler is recomputed before anything is sent.
        if ((bpmValue != bpm) && (bpmValue != -1)) {
            bpmValue = bpm;
            setBpmPrescaler(bpmValue);

            if (isFollow && !isAppVisible) {
                restartBackgroundTimer();
            }

            HashMap<String, SbDevice> active = getActiveDevices();

            // When the tempo is followed from Link or sync and devices are active, the change is
            // deferred to a scheduled work job, and only once until the flag is cleared. Otherwise
            // it applies now. The AbletonLinkBPMCallbackEvent posted here also reaches this
            // service's own subscriber while it is registered, which runs
            // setBPMFromAbletonLinkNativeCallbackAfterDelay.
            if (isFollow && (active != null) && (active.size() > 0)) {
                if (!isSessionBPMTimerRunning) {
                    isSessionBPMTimerRunning = true;
                    WorkCreatorUtils.BPMCallbackFromAbletonLinkWork.Companion
                            .scheduleJob(getApplicationContext(), bpmValue);
                }
            } else {
                // Both native sources make setBpm skip nativeSetBPM, because these values came
                // from native callbacks.
                MetronomeConfigChangeSource fromSource =
                        isFollow ?
                                MetronomeConfigChangeSource.FROM_NATIVE_LINK_OR_MIDI_EXT_SYNC :
                                MetronomeConfigChangeSource.FROM_NATIVE_TAP;
                setBpm(bpmValue, fromSource);
                EventBus.getDefault().post(new AbletonLinkBPMCallbackEvent((bpm)));
                SbLog.log(TAG, "bpmCallback: " + bpmValue);
            }
        }
    }

    public void broadcastAbletonLinkConnectedStatus() {
        final AbletonLinkConnectedEvent event = new AbletonLinkConnectedEvent(isAbletonLinkConnected);
        EventBus.getDefault().post(event);
    }

    public void broadcastAbletonLinkNumPeersConnected() {
        AbletonLinkNumPeersConnectedEvent event = new AbletonLinkNumPeersConnectedEvent(abletonLinkNumPeersConnected);
        EventBus.getDefault().post(event);
        String derivedSource = "SBP num peers callback update in Java side: " + abletonLinkNumPeersConnected;
        SbLog.log(derivedSource);
    }

    //region Broadcasters

    public void broadcastCountInBarProcessed(boolean countInProcessed) {
        // false: countIn not started or finished
        Bundle isCountInBarProcessed = new Bundle();
        // Sent to MainActivity with false on every play or pause, and with true once the count-in
        // bars have elapsed.
        isCountInBarProcessed.putBoolean("com.fendebex.pulse.COUNT_IN_BAR_PROCESSED", countInProcessed);
        ContextUtils.createIntentAndBroadcastLocally(SBService.this,
                "com.fendebex.pulse.COUNT_IN_PROCESSED",
                isCountInBarProcessed,
                MainActivity.class);
    }

    public void broadcastCountInState(boolean counInState) {
        CountInExecutionEvent event = new CountInExecutionEvent(counInState);
        EventBus.getDefault().post(event);
    }

    public void broadcastIntendedDisconnection(String macAddress) {
        Bundle bundle = new Bundle();
        bundle.putString("com.fendebex.pulse.DEVICE_ADDRESS", macAddress);

        ContextUtils.createIntentAndBroadcastLocally(
                SBService.this,
                "com.fendebex.pulse.ACTION_GATT_INTENTIONALLY_DISCONNECTED",
                bundle,
                null
        );
    }

    public void broadcastKeepTappingOnSBPTap() {
        KeepTappingSBPTapEvent event = new KeepTappingSBPTapEvent();
        EventBus.getDefault().post(event);
    }

    public void broadcastPrerollState(boolean isPreroll) {
        this.isPreroll = isPreroll;

        SetPrerollPlayPauseState state = new SetPrerollPlayPauseState(isPreroll);
        EventBus.getDefault().post(state);
    }

    public void broadcastSongSwitchChange(byte songIndex) {
        Bundle bundle = new Bundle();
        bundle.putByte("com.fendebex.pulse.SONG_CHANGE", songIndex);

        ContextUtils.createIntentAndBroadcastLocally(
                SBService.this,
                "com.fendebex.pulse.SONG_RECEIVED",
                bundle,
                null
        );
    }

    public void broadcastStartTapTimers(int delay) {
        StartTapTimersEvent event = new StartTapTimersEvent(delay);
        EventBus.getDefault().post(event);
    }

    /**
     * After delay milliseconds, refreshes the play state of newly connected devices on measure 0
     * and broadcasts TICK with duration, measure, colour and accent. The colour comes from the
     * accent settings when no device is active. Otherwise it comes from deviceAccentColors, and a
     * device's no-colour value then suppresses the flash, the beat counter and the torch.
     */
    public void broadcastTick(final int accent, final int duration, final int bpm, final int measure, final int delay, final boolean downBeatTriggered) {
        if (accent < 0) {
            SbLog.logToCloudNonFatalIssue("accent is negative");
        }
        int tickColor = (
                ((accent >= 0) && (accent < tickColors.length)) ? tickColors[accent] : -1
        );
        //To adjust the default color value as the same as the default glow color of sbP
        tickColor = (tickColors[0] != -1000) ? tickColors[0] : -1000;

        final int defaultColor = tickColor;

        if (tickHandler == null) {
            return;
        }

        tickHandler.postDelayed(tickHandlerRunnable = () -> {
            if (measure == 0) {
                if (gattManager != null) {
                    // Refresh Pulses play state on beat 0
                    gattManager.sendPlayStateToNewlyConnected(bpm);
                }
            }

            boolean noColor = false;

            int colorType = accentSettingsItems[accent].getAccentColor();
            if ((getActiveDevices() != null) && !getActiveDevices().isEmpty()) {
                colorType = deviceAccentColors[accent];
                noColor = colorType == SbDeviceColorConstants.INSTANCE.getSbDeviceUiColorNoColor();
            }

            Bundle bundle = new Bundle();
            bundle.putInt("com.fendebex.pulse.DURATION", duration);
            bundle.putInt("com.fendebex.pulse.MEASURE", measure);
            bundle.putInt("com.fendebex.pulse.COLOR", colorType);
            bundle.putInt("com.fendebex.pulse.DEFAULT_COLOR", defaultColor);
            bundle.putInt("com.fendebex.pulse.ACCENT", accent);
            bundle.putBoolean("com.fendebex.pulse.DOWN_BEAT_TRIGGERED", downBeatTriggered);

            // Accent 3 gets no visuals, and neither does any tick while AccentSettingStatus is
            // off.
            if ((AccentSettingStatus) && (accent != 3) && !noColor) {
                if (accentSettingsItems[accent].getDisplayVal()) {
                    bundle.putBoolean("com.fendebex.pulse.FLASH_DISPLAY", true);
                }

                if (accentSettingsItems[accent].getBeatCounter()) {
                    bundle.putBoolean("com.fendebex.pulse.BEAT_COUNTER", true);
                }

                if (accentSettingsItems[accent].getCameraLED()) {
                    blinkLed(duration);
                }

                bundle.putBoolean("com.fendebex.pulse.ACCENT_STATUS", accentSettingsItems[accent].getAccentMarker());
            } else {
                bundle.putBoolean("com.fendebex.pulse.ACCENT_STATUS", false);
            }

            ContextUtils.createIntentAndBroadcastLocally(SBService.this,
                    "com.fendebex.pulse.TICK",
                    bundle,
                    null);
        }, delay);
    }
    //endregion Broadcasters

    public void changeAbletonLinkConnectionAndPeersStatus(final int numPeers) {
        // A negative peer count updates the stored count but leaves the connected flag as it was.
        // Both events are posted either way.
        setAbletonLinkNumPeersConnected(numPeers);

        if (numPeers == 0) {
            setAbletonLinkConnected(false);
        } else if (numPeers > 0) {
            setAbletonLinkConnected(true);
        }

        broadcastAbletonLinkConnectedStatus();
        broadcastAbletonLinkNumPeersConnected();
    }

    /**
     * Sets the rhythm of the current mode, updates some settings in the view and sends all these data to sb devices if needed.
     * @param rhythm New rhythm
     */
    public void changeRhythm(Rhythm rhythm, boolean shouldResetNumerator) {
        // The comparison is by reference, not equals. setComposeRhythm and setLoadRhythm already
        // call setRhythm(true). A different object therefore runs setRhythm a second time with the
        // caller's numerator choice, while the same object runs it only once.
        final boolean isChanged;
        if (!presetMode) {
            isChanged = (composeRhythm != rhythm);
            setComposeRhythm(rhythm, true);
        } else {
            isChanged = (loadRhythm != rhythm);
            setLoadRhythm(rhythm, true);
        }

        if (isChanged) {
            setRhythm(shouldResetNumerator);
        }
    }

    public void changeToDfuMode(String macAddress) {
        SbLog.log(TAG, "Firmware — changeToDfuMode: " + macAddress);
        if (gattManager != null) {
            // Sends mode 5 to one device. The firmware connection itself is made later by
            // connectToDfu.
            gattManager.sendModeChange(macAddress, 5);
        }
    }

    // Returns false while the count-in bars are still being played
    boolean checkForCountInBars() {
        // Returns false while the count-in is in progress, and reads the bar count from
        // preferences on each call (default 1). Example with 2 count-in bars: barCount 1 is below
        // 2 and gives false. barCount 2 matches, so the count restarts at 0, the count-in is
        // marked processed, true is broadcast and false is still returned. From the next bar on,
        // true is returned.
        if (isCountInEnabled && !countInProcessed) {
            // Are count in's enabled? (YES)

            if (barCount < SharedPreferencesUtils.getInt(SBService.this, "metronome_count_in_num_bars", 1)) {
                return false;
            } else if (!countInProcessed && isCountInEnabled && (barCount == SharedPreferencesUtils.getInt(SBService.this, "metronome_count_in_num_bars", 1))) {
                barCount = 0;
                countInProcessed = true;
                broadcastCountInBarProcessed(true);
                return false;
            }
        }
        return true;
    }

    public void connectToDevice(String macAddress) {
        // Any DFU session is torn down and the GATT manager rebuilt before connecting. A null
        // address does nothing beyond that setup.
        destroyDfuManagerIfNeeded();
        setupGattManagerIfNeeded();

        if ((gattManager != null) && (macAddress != null)) {
            gattManager.startConnectingToDevice(macAddress, false);
            broadcastSearching(macAddress);
        }
    }

    /**
     * Disconnects every device, not only the target. After 1000 ms on the main looper, it destroys
     * the GATT manager and builds the DFU manager matching the device type. A device of another
     * type is only logged, and the GATT manager stays destroyed until the next setup.
     */
    public void connectToDfu(final SbDevice device, final SbCompanionRequest sbCompanionRequest) {

        if (device == null) {
            return;
        }

        SbLog.log(TAG, "Firmware — connectToDfu: " + device.getMacAddress());

        if (gattManager != null) {
            gattManager.disconnectAll();
        }

        switchToDfuHandler = new Handler(Looper.getMainLooper());
        switchToDfuHandler.postDelayed(switchToDfuRunnable = () -> {

            destroyGattManager();

            BaseDfuManager dfuManager;

            if (device instanceof PulseDevice) {
                pulseDfuManager = new PulseDfuManager(this,
                        sbCompanionRequest, OnboardingActivity.class);
                dfuManager = pulseDfuManager;
            } else if (device instanceof CoreDevice) {
                coreDfuManager = new CoreDfuManager(this);
                dfuManager = coreDfuManager;
            } else {
                SbLog.loge(TAG, "Can't figure out the DfuManager to use");
                return;
            }

            dfuManager.setDeviceToUpdate(device);
            dfuManager.connect(device.getMacAddress(), false);

        }, 1000);
    }

    /**
     * Works only with a GATT manager and a saved address. A device already known to the manager is
     * reconnected only when disconnected. An unknown one is looked up asynchronously among stored
     * devices first. Both paths connect after 250 ms on the current looper.
     */
    public void connectToLastUsedDevice() {
        if (gattManager != null) {
            final String lastDeviceAddress = SharedPreferencesUtils.getString(
                    this, "last_device_connected", "");

            if (!lastDeviceAddress.isEmpty()) {
                SbDevice sbDevice = gattManager.getDevice(lastDeviceAddress);

                if (sbDevice == null) {
                    ParseSbDeviceUtilities.INSTANCE.getSbDevice(lastDeviceAddress, (dev, e) -> {

                        if (dev != null) {
                            // 0: disconnected
                            if (dev.getConnectionState() == 0) {
                                new android.os.Handler(Looper.myLooper()).postDelayed(
                                        () -> connectToDevice(lastDeviceAddress), 250
                                );
                            }
                        }
                    });
                } else {
                    if (sbDevice.getConnectionState() == 0) {
                        new android.os.Handler(Looper.myLooper()).postDelayed(
                                () -> connectToDevice(lastDeviceAddress), 250
                        );
                    }
                }
            }
        }
    }

    public void connectToMidiDevice(boolean connect, SBMidiObject sbMidiObject, SBMidiPortIoTypeEnum portType) {

        if (isMidiEnabled()) {
            if (sbMidiServiceManager != null) {
                sbMidiServiceManager.connectToMidiDevice(connect, sbMidiObject, portType);
            }
        }
    }

    /**
     * Native callback. It moves to the main looper after 100 ms, then reports the count-in state,
     * records it, and switches devices between the count-in configuration and the restored one.
     */
    void countInSBPCallback(final boolean countInState) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                broadcastCountInState(countInState);

                countInExecuting = countInState;

                SbLog.log("SBP", "countInCallback set the countinExecutingState to: " + countInExecuting);

                if (gattManager != null) {
                    if (countInState) {
                        SBService.this.sendSbDCountInConfigurationForAll();
                    } else {
                        SBService.this.restoreSbDConfigurationAfterCountInForAll();
                    }
                }
            }
        }, 100);
    }

    /**
     * On devices without the fast audio path, the buffer doubles while twice its size stays below
     * sampleRate × 60 / 1600. Example at 48000 Hz: the target is 1800, so 192 grows to 384, 768
     * and 1536, and stops there because 3072 is not below 1800. The user latency is reread from
     * preferences here, replacing any earlier adjustLatency value.
     */
    AudioTrack createAudioEngine(int[] coreArray, int systemLatencyFromJava) {

        int optimalSampleRate = sbAudioManager.getOptimalSampleRate();
        int optimalframesPerBuffer = sbAudioManager.getOptimalBufferSize();
        SbLog.log("SBP", "Optimal Sample Rate for Fast Audio Path: " + optimalSampleRate);

        userSelectedLatency = SharedPreferencesUtils.getInt(this, "audio_latency_adjustment", 0);

        if (DeviceUtils.deviceSupportsFastAudioPath(getApplicationContext())) {
            // no need to change the default setting on Fast Audio Path supported devices
        } else {
            // increase buffer size until it's high enough to avoid glitches
            while (optimalframesPerBuffer * 2 < optimalSampleRate * 60.0f / 1600.0f) {
                optimalframesPerBuffer *= 2;
                SbLog.log("SBP", "buffer size increased to: " + optimalframesPerBuffer);
            }
        }

        int sdkVersion = Build.VERSION.SDK_INT;

        return nativeCreateEngine(sdkVersion, optimalSampleRate, optimalframesPerBuffer, systemLatencyFromJava, userSelectedLatency, false, coreArray);
    }

    public void debugBleSbDevice(String macAddress, SbBleDebugType debugType) {
        if ((gattManager != null) && (macAddress != null)) {
            // This debug type is answered with the app's current rhythm and flag 0, sent to that
            // one device. Every other type is passed to the GATT manager as a raw debug command.
            if (debugType == SbBleDebugType.SET_METRONOME_CONFIGURATION_TO_CURRENT_APP_CONFIGURATION) {
                SbMetronomeData metronomeData = new SbMetronomeData(onRhythmAsked());
                gattManager.sendMetronomeConfigurationAndSyncIfNeeded(
                        macAddress,
                        metronomeData,
                        0);
            } else {
                gattManager.sendDebugCommand(macAddress, debugType);
            }
        }

    }

    public void debugBleSbDevice(String macAddress, SbBleDebugType debugType, SbDeviceColor color) {
        if ((gattManager != null) && (macAddress != null)) {
            gattManager.sendDebugCommand(macAddress, debugType, color);
        }

    }

    public void debugBleSbDevice(String macAddress, SbBleDebugType debugType, String value) {
        if ((gattManager != null) && (macAddress != null)) {
            gattManager.sendDebugCommand(macAddress, debugType, value);
        }
    }

    public void debugBleSbDevice(String macAddress, SbBleDebugType debugType, boolean arg) {
        if ((gattManager != null) && (macAddress != null)) {
            gattManager.sendDebugCommand(macAddress, debugType, arg);
        }

    }

    public void decoupleRhythmReferences() {
        // Replaces both rhythms with copies, so outside holders of the old objects no longer share
        // state with the service.
        composeRhythm = new Rhythm(composeRhythm);
        loadRhythm = new Rhythm(loadRhythm);
    }

    @Override
    public void destroyGattManager() {
        // The field is cleared before the singleton is destroyed, so the next
        // setupGattManagerIfNeeded builds a fresh instance and attaches this listener again.
        if (gattManager != null) {
            gattManager = null;
        }

        GattManager.Companion.destroyInstance();
    }

    public void disconnectAllDevices() {
        // Restores the normal configuration on devices whenever count-in is enabled, even if it is
        // not executing, before dropping every connection. disconnectDevice below restores only
        // while count-in is also executing.
        if (isCountInEnabled) {
            restoreSbDConfigurationAfterCountInForAll();
        }

        if (gattManager != null) {
            gattManager.disconnectAll();
        }
    }

    public void disconnectDevice(String macAddress) {
        if (isCountInEnabled && countInExecuting) {
            restoreSbDConfigurationAfterCountIn(macAddress);
        }

        if (gattManager != null) {
            gattManager.disconnect(macAddress);
        }
    }

    public void disconnectFromDfu(String macAddress) {

        SbLog.log(TAG, "Firmware — disconnectFromDfu: " + macAddress);

        destroyDfuManagerIfNeeded();

        setupGattManagerIfNeeded();
        broadcastIntendedDisconnection(macAddress);
    }

    void dvcFinishedLoadingCallback() {
        SbLog.log(TAG, "DVC files finished loading!");
    }

    public void factoryResetPulseDevice(String macAddress) {
        // Assumes the device at this address is a PulseDevice, because of the cast. Everything
        // saved and sent afterwards is read from currentDevice after the default-settings call.
        // That covers three accent colours, haptic effects for accents 0-2 (each send carries all
        // three), the name, locks, retention, modality, interaction lights at 255, LED follow and
        // tap feedback. Sticky device data is refreshed at the end.
        if ((gattManager != null) && (macAddress != null)) {
            final PulseDevice currentDevice = (PulseDevice) getDevice(macAddress);
            new PulseDevice(macAddress).setDeviceToDefaultSettings(currentDevice);

            ParseSbDeviceUtilities.INSTANCE.saveDeviceLocally(currentDevice);

            gattManager.sendAccentColor(
                    macAddress,
                    0,
                    currentDevice.getColorAccent1(),
                    true);

            gattManager.sendAccentColor(
                    macAddress,
                    1,
                    currentDevice.getColorAccent2(),
                    true);

            gattManager.sendAccentColor(
                    macAddress,
                    2,
                    currentDevice.getColorAccent3(),
                    true);

            final int[] clearEffects = {
                    currentDevice.getHapticEffectAccent1(),
                    currentDevice.getHapticEffectAccent2(),
                    currentDevice.getHapticEffectAccent3(),
            };

            gattManager.sendHapticEffectsAndPreview(macAddress, clearEffects, 0);
            gattManager.sendHapticEffectsAndPreview(macAddress, clearEffects, 1);
            gattManager.sendHapticEffectsAndPreview(macAddress, clearEffects, 2);

            gattManager.sendName(macAddress, currentDevice.getName());

            gattManager.sendInteractionLock(
                    macAddress,
                    currentDevice.isTapLocked(),
                    currentDevice.isWheelLocked());

            gattManager.sendRetainMetronomeSettings(
                    macAddress,
                    currentDevice.getSupportsRetainMetronomeSettings()
            );

            gattManager.sendModality(
                    macAddress,
                    currentDevice.getMetronomeModality()
            );

            gattManager.sendInteractionLightsChange(macAddress, 255);

            gattManager.sendLedFollowSetting(macAddress);

            gattManager.sendTapFeedbackData(macAddress);

            onDevicesUpdate();
        }
    }

    public void forgetDevice(String macAddress) {
        // After forgetting the device, the notification background service is stopped once no
        // authorised push-notification devices remain.
        if ((gattManager != null) && (macAddress != null)) {
            gattManager.forgetDevice(macAddress);
        }

        if (!SharedPreferencesUtils
                .areThereAuthorizedPushNotificationDevices(getApplicationContext())) {
            SbNotificationBackgroundService
                    .Companion.stopSbNotificationService(getApplicationContext());
        }
    }

    public int getAbletonLinkNumPeersConnected() {
        return abletonLinkNumPeersConnected;
    }

    public HashMap<String, SbDevice> getActiveDevices() {
        return (gattManager != null) ? gattManager.getActiveDevices() : null;
    }

    public int getCountInNumBars() {
        return nativeGetCountInBars();
    }

    public SbDevice getDevice(String macAddress) {
        return (gattManager != null) ?
                gattManager.getActiveDevices().get(macAddress) : null;
    }

    public OpenGattManagerApi getGattManager() {
        return gattManager;
    }

    @Override
    public int getNumerator() {
        return composeRhythm.getNumerator();
    }

    public Long getTimeSyncWaitingTime() {
        // Milliseconds until the next whole second. At 12:00:00.250 it gives 750; exactly on a
        // second it gives 1000.
        return 1000 - (long) Calendar.getInstance().get(Calendar.MILLISECOND);
    }

    /**
     * Countdown for song duration by time. endTimeMillis is a wall-clock deadline, and the
     * runnable polls it instead of posting one long delay.
     */
    private Handler durationHandler;
    private Runnable durationRunnable;
    private boolean isDurationTimerRunning;
    private long endTimeMillis;

    /**
     * A call while a countdown is running is ignored. Example: 90 seconds sets the deadline to now
     * + 90000 ms, and the check then repeats every 100 ms on the main looper. When the deadline
     * passes, the metronome is paused, the on/off action is broadcast without extras, and polling
     * ends.
     */
    public void handleDurationTimer(int durationTimerInSeconds) {
        if (durationHandler == null) {
            durationHandler = new Handler(Looper.getMainLooper());
        }

        if (isDurationTimerRunning) return;

        endTimeMillis = System.currentTimeMillis() + durationTimerInSeconds * 1000L;

        isDurationTimerRunning = true;

        // Cancel previous
        if (durationRunnable != null) {
            durationHandler.removeCallbacks(durationRunnable);
        }

        // Define a new runnable that checks System.currentTimeMillis()
        durationRunnable = new Runnable() {
            @Override
            public void run() {
                long now = System.currentTimeMillis();
                if (now >= endTimeMillis) {
                    // Time’s up
                    // Stop the metronome and broadcast

                    setMetronomePlayPauseState(false, false, false);
                    Intent intent = new Intent("com.fendebex.pulse.ACTION_METRONOME_ON_OFF");
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                    isDurationTimerRunning = false;
                    durationHandler.removeCallbacks(this);  // Cancel further checks
                } else {
                    // Not yet, check again in 100 ms
                    durationHandler.postDelayed(this, 100);
                }
            }
        };
        durationHandler.post(durationRunnable);
    }

    public void initMetronome(boolean abletonLinkSwitchEnabled) {
        // EventBus rejects registering the same subscriber twice, so this must run once per
        // registration. ACTION_PREPARE reaches it only on the first start, and onDestroy
        // unregisters.
        EventBus.getDefault().register(this);

        setAbletonLinkEnabled(abletonLinkSwitchEnabled);
        nativeBootMetronomeCallback();
    }


    public boolean isBluetoothAudioConnected() {
        return isBluetoothAudioConnected;
    }

    @Override
    public boolean isMetronomeInPreroll() {
        return isPreroll;
    }

    @Override
    public boolean isMetronomePhaseAdjusting() {
        return nativeIsMetronomePhaseAdjusting();
    }

    @Override
    public boolean isMetronomePlaying() {
        return isPlaying;
    }

    @Override
    public boolean isMidiClockInputSyncConnected() {
        return isMidiClockInputSyncConnected;
    }

    public boolean isMidiClockInputSyncEnabled() {
        return (isMidiClockInputSyncEnabled == null) ? false : isMidiClockInputSyncEnabled;
    }

    // native methods
    public native boolean nativeBootMetronomeCallback();

    /**
     * Builds the engine from SDK level, sample rate, buffer frames, both latencies and the
     * reserved cores. createAudioEngine passes false for initMetronome, and the metronome callback
     * is booted separately.
     */
    public native AudioTrack nativeCreateEngine(int sdkVersion, int optimalSampleRate, int optimalframesPerBuffer, int systemLatencyFromJava, int audioLatencyAdjustment, boolean initMetronome, int[] coreArray);

    /**
     * Auditions the sample in a 1-based slot. isItDVC is true only when setMetronomeTone picks
     * tone 4.
     */
    public native void nativePrelisten(final int accentSlot, boolean isItDVC);

    @Override
    public IBinder onBind(Intent intent) {
        // The super call keeps LifecycleService's lifecycle events in step with binding. The
        // returned binder gives clients this instance.
        super.onBind(intent);
        return mBinder;
    }

    @Override
    public void onBpmPackageReceived(String macAddress, final byte[] data) {
        // Packages from unknown devices are dropped. Older firmware sends a 16-bit big-endian
        // integer tempo in bytes 3-4: 0x00 0x78 gives 120, and 0x01 0x2C gives 300.
        final SbDevice sbDevice = (gattManager != null)
                ? gattManager.getDevice(macAddress) : null;
        if (sbDevice == null) {
            return;
        }

        boolean floatingPointBPM = sbDevice.getSupportsFloatingPointBPM();
        if (floatingPointBPM == false) {
            setBpmFromDevice(macAddress, (data[4] & 0xFF | (data[3] & 0xFF) << 8));
        } else {
            //Have to pass in the Significand and Exponent to be folded in the method to parseBPMFromData
            byte[] bpm = Arrays.copyOfRange(data, 3, data.length);
            // Devices with fractional tempo send significand and exponent from byte 3 on. The
            // parsed value is truncated to an int before use, so 120.7 becomes 120.
            setBpmFromDevice(macAddress, ((int) parseBpmFromData(bpm)));
        }
    }

    @Override
    public boolean onCountInEnabledAsked() {
        return isCountInEnabled;
    }

    @Override
    public int onCountInNumBarsAsked() {
        // Reports 0 bars while count-in is disabled, and the native count otherwise.
        return isCountInEnabled ? getCountInNumBars() : 0;

    }

    @Override
    public void onCreate() {
        // Whenever sbAudioManager reports a latency value, the engine is rebuilt with it. Accent
        // settings and both receivers are in place before the first start command.
        super.onCreate();
        connectedDevicesLiveData = ConnectedDevicesLiveData.Companion.get();

        sbAudioManager.registerForDeviceCallback(this, low -> {
            SbLog.log("Latency:", String.valueOf(low));
            restartAudioEngine(low);
        });
        initAccentSettings(this);
        initBroadcastListeners();
    }

    @Override
    public void onDestroy() {

        // Releases audio, MIDI and phone listeners first. removeAllStickyEvents clears every
        // sticky event on the default bus, not only those this service posted.
        sbAudioManager.cleanup();

        if (sbMidiServiceManager != null) {
            sbMidiServiceManager.close();
        }

        if (sbPhoneStateListener != null) {
            sbPhoneStateListener.close();
        }
        sbPhoneStateListener = null;
        EventBus.getDefault().removeAllStickyEvents();

        // When all notification services are running, push-notification devices stay connected and
        // only the listener is detached. Otherwise every device is disconnected, after count-in
        // restoration.
        if (gattManager != null) {
            if (NotificationUtils.Companion.areAllNotificationServicesRunning(
                    getApplicationContext())) {
                gattManager.disconnectAllExceptPushNotificationDevices();
                gattManager.setBleListener(null);
            } else {
                disconnectAllDevices();
            }
        }

        // The engine is stopped and shut down before the handlers are cleared. bpmValue returns to
        // -1, so a new start does not replay an old tempo.
        nativePlay(false);
        nativeEnableAbletonLink(false);

        nativeShutdown();
        isAudioSetup = false;

        //Reset the bpm
        bpmValue = -1;

        clearHandlers();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Unregister failures are ignored, and the duration countdown is stopped last, before the
        // superclass teardown.
        try {
            // Practice Tracking Updates
            LocalBroadcastManager.getInstance(this).unregisterReceiver(practiceTrackingReceiver);
            // Accent Settings
            LocalBroadcastManager.getInstance(this).unregisterReceiver(accentSettingsReceiver);
        } catch (Exception e) {}

        stopDurationTimer();

        super.onDestroy();
    }

    @Override
    public void onDeviceSaved(String macAddress) {
        SharedPreferencesUtils.setBoolean(this, "device_added", true);
    }

    @Override
    public void onDevicesLoaded(final ArrayList<SbDevice> sbDevices) {
        if (gattManager != null) {
            gattManager.onDevicesLoaded(sbDevices);
        }
    }

    @Override
    public void onDevicesScanned(ArrayList<SbDevice> devices) {
        final ScannedDevicesEvent scannedDevicesEvent = new ScannedDevicesEvent(devices);
        EventBus.getDefault().post(scannedDevicesEvent);
    }

    @Override
    public void onDevicesUpdate() {
        sendDevicesSticky();
    }

    @Override
    public void onDisconnectPackageReceived(String macAddress) {
        broadcastIntendedDisconnection(macAddress);
        disconnectDevice(macAddress);
    }

    @Subscribe
    public void onEvent(ConnectionEvent connectionEvent) {
        // While MIDI input sync is connected, each newly connected device is switched to mode 4,
        // the same mode the MIDI state observer sends to all devices. The analytics user level is
        // then updated from connected-device counts by product and variant, all 0 when there is no
        // GATT manager.
        if (isMidiClockInputSyncConnected) {
            if (gattManager != null) {
                gattManager.sendModeChange(connectionEvent.macAddress, 4);
            }
        }

        if (connectionEvent != null) {
            int pulseDeviceCount = 0;
            int coreOneDeviceCount = 0;
            int coreOneSteelDeviceCount = 0;
            int coreTwoDeviceCount = 0;
            int coreTwoSteelDeviceCount = 0;

            if (gattManager != null) {
                pulseDeviceCount = gattManager.numberOfConnectedPulses();

                coreOneDeviceCount = gattManager.numberOfConnectedCores(CoreProductVariant.POLYCARBONATE);
                coreOneSteelDeviceCount = gattManager.numberOfConnectedCores(CoreProductVariant.STEEL);

                coreTwoDeviceCount = gattManager.numberOfConnectedCoresTwo(CoreProductVariant.POLYCARBONATE);
                coreTwoSteelDeviceCount = gattManager.numberOfConnectedCoresTwo(CoreProductVariant.STEEL);
            }

            // to set user level
            SBAnalyticsUtils.INSTANCE.
                    checkAndUpdateUserLevelOnConnectionEvent(pulseDeviceCount, coreOneDeviceCount, coreOneSteelDeviceCount, coreTwoSteelDeviceCount, coreTwoDeviceCount);
        }
    }

    @Subscribe
    public void onEvent(AbletonLinkBPMCallbackEvent event) {
        setBPMFromAbletonLinkNativeCallbackAfterDelay(event.getBpm());
    }

    @Subscribe
    public void onEvent(BackgroundTimerElapsedEvent elapsedEvent) {
        // Hands the exit rules everything that can keep the service alive: connected devices,
        // visibility, playback, Link and, on API 23 and later, MIDI. An empty returned id keeps
        // the current one.
        backgroundTimerRound = elapsedEvent.getRound();

        String jobId = BackgroundWorkerUtils.Companion.processRequirementsForAppExit(
                getApplicationContext(),
                backgroundTimerJobId,
                backgroundTimerRound,
                this,
                (gattManager != null) ? gattManager.getConnectedDevices().size() : 0,
                isAppVisible,
                isPlaying,
                isAbletonLinkConnected,
                VersionUtils.INSTANCE.isMarshmallowOrUp() ? isAnyMidiDeviceConnected() : false
        );

        if (!jobId.isEmpty()) {
            backgroundTimerJobId = jobId;
        }
    }

    @Override
    public void onMediaControlCommand(int command) {
        // Forwards a media command from a wearable to the notification background service through
        // a local broadcast carrying commandValue.
        Intent intent = new Intent("com.fendebex.core.MEDIA_READ_SERVICE_ACTION");
        intent.setClass(this, SbNotificationBackgroundService.class);
        intent.putExtra("commandValue", command);
        LocalBroadcastManager.getInstance(this)
                .sendBroadcast(intent);
    }

    @Override
    public double onMetronomeBeatTimeRequested() {
        return nativeGetBeatTime();
    }

    @Override
    public void onMetronomeConfigurationPackageReceived(String macAddress, SbMetronomeData metronomeData) {
        // Only acts when the received rhythm differs from the active one. Under MIDI input sync,
        // the device's tempo is overwritten with the current one and echoed back to that device
        // with flag 1, while its other changes are not applied. Otherwise, the sender Core is
        // confirmed and the rhythm is applied and passed on to every other device.
        Rhythm currentRhythm = onRhythmAsked();
        if (!currentRhythm.equals(metronomeData.getRhythm())) {
            Rhythm rhythm = metronomeData.getRhythm();
            boolean shouldResetNumerator = currentRhythm.getNumerator() != rhythm.getNumerator();

            if (isMidiClockInputSyncConnected && (currentRhythm.getBpm() != rhythm.getBpm())) {
                metronomeData.setBpm(currentRhythm.getBpm());
                rhythm.setBpm(currentRhythm.getBpm());

                if (gattManager != null) {
                    gattManager.sendMetronomeConfigurationAndSyncIfNeeded(macAddress, metronomeData, 1);
                }
            } else {
                if (gattManager != null) {
                    gattManager.sendMetronomeConfigurationToCore(macAddress, metronomeData, true);
                }

                setAndBroadcastRhythmToAllExceptTheSender(macAddress, rhythm, shouldResetNumerator);
            }

            this.metronomeData = metronomeData;
        }

        // Any package from a device while the app is hidden renews the background timer.
        if (!isAppVisible) {
            restartBackgroundTimer();
        }
    }

    public boolean onMetronomeRestoredAsked() {
        return isMetronomeRestored;
    }

    @Override
    public float onMetronomeTimeStampRequested() {
        return nativeGetTimestamp();
    }

    @Override
    public void onPTReceivedActiveSessionFromRequest(String macAddress, ProtoPractice.Session session) {
        Log.w("function:sbService", "onPTReceivedActiveSessionFromRequest");
        if (getActivityFromApp() != null) {
            TrackingManager.INSTANCE.practiceTrackingSessionReceivedNoRequest(getActivityFromApp(), session);
        }
        SbDevice device = getDevice(macAddress);
        if (device != null) {
            gattManager.sendPTRequestCachedSession(device);
        }
    }

    @Override
    public void onPTReceivedActiveSessionNoRequest(ProtoPractice.Session session) {
        Log.w("function:sbSerivce", "onPTReceivedActiveSessionNoRequest");
        if (getActivityFromApp() != null) {
            TrackingManager.INSTANCE.practiceTrackingSessionReceivedNoRequest(getActivityFromApp(), session);
        }
    }

    @Override
    public void onPTReceivedContinueSession() {
        Log.w("function:sbSerivce", "onPTReceivedContinueSession");
        if (getActivityFromApp() != null) {
            TrackingManager.INSTANCE.practiceTrackingCommandReceived(PracticeTrackingCommand.RECEIVE_CONTINUE_EVENT,
                    ((App) getApplication()).getCurrentActivity());
        }
    }

    @Override
    public void onPTReceivedDeleteSession() {
        Log.w("function:sbSerivce", "onPTReceivedDeleteSession");
        if (getActivityFromApp() != null) {
            TrackingManager.INSTANCE.practiceTrackingReceivedDeleteSession(this.getActivityFromApp());
        }
    }

    @Override
    public void onPTReceivedEditSession(ProtoPractice.Session session) {
        Log.w("function:sbSerivce", "onPtReceiveEditSession");
        if (getActivityFromApp() != null) {
            TrackingManager.INSTANCE.practiceTrackingReceivedEditSession(getActivityFromApp(), session);
        }
    }

    @Override
    public void onPTReceivedEndSession(ProtoPractice.Session session) {
        Log.w("function:sbSerivce", "onPTReceivedEndSession");
        if (getActivityFromApp() != null) {
            TrackingManager.INSTANCE.practiceTrackingReceivedEndSession(this.getActivityFromApp(), session);
        }
    }

    @Override
    public void onPTReceivedNoActiveSession(String macAddress) {
        Log.w("function:sbSerivce", "onPTReceivedNoActiveSession");
        if (getActivityFromApp() != null) {
            TrackingManager.INSTANCE.practiceTrackingReceivedNoActiveSession(this.getActivityFromApp());
        }
        SbDevice device = getDevice(macAddress);
        if (device != null) {
            gattManager.sendPTRequestCachedSession(device);
        }
    }

    @Override
    public void onPTReceivedPauseSession() {
        Log.w("function:sbSerivce", "onPTReceivedPauseSession");
        if (((App) getApplication()).getCurrentActivity() != null) {
            TrackingManager.INSTANCE.practiceTrackingCommandReceived(PracticeTrackingCommand.RECEIVE_PAUSE_EVENT,
                    ((App) getApplication()).getCurrentActivity());
        }
    }

    @Override
    public void onPTSyncSessionReceived(String macAddress, ProtoPractice gattV2PTSync) {
        // The device gets a sync-success reply only when an activity was there to receive the
        // sessions.
        Log.w("function:sbSerivce", "onPTSyncSessionReceived");
        if (((App) getApplication()).getCurrentActivity() != null) {
            TrackingManager.INSTANCE.practiceTrackingReceivedSyncSessions(((App) getApplication()).getCurrentActivity(), gattV2PTSync);
            if (gattManager != null) {
                gattManager.sendPTSessionSyncSuccess(getDevice(macAddress));
            }
        }
    }

    @Override
    public void onPlayPausePackageReceived(String macAddress, boolean isPlaying) {
        setMetronomePlayPauseStateFromDevice(isPlaying, macAddress);
        broadcastMetronomePlayPauseState(isPlaying);
    }

    @Override
    public void onReceivedStepCounterData(String macAddress, List<GattCoreFramer.StepRecord> stepCountListData) {
        GoogleHealthManager.INSTANCE.insertData(stepCountListData, getActivityFromApp());
        if (gattManager != null) {
            gattManager.sendStepCounterSyncSuccess(getDevice(macAddress));
        }
    }

    @Override
    public Rhythm onRhythmAsked() {
        return presetMode ? loadRhythm : composeRhythm;
    }

    @Override
    public void onSongSwitchPackageReceived(byte songIndex) {
        broadcastSongSwitchChange(songIndex);
    }

    @Override
    public void onFendebexSyncTimestampSeriesCompleted(String macAddress) {
        if (gattManager != null) {
            gattManager.sendFendebexSyncBeatTime(macAddress);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The super call keeps the lifecycle dispatcher informed. Observers are removed before
        // observing again, so repeated start commands leave one observer.
        super.onStartCommand(intent, flags, startId);

        if (connectedDevicesLiveData != null) {
            connectedDevicesLiveData.removeObservers(this);
            connectedDevicesLiveData.observe(this, (devices) -> {
                // With no devices, the tick colours come from the accent settings. Otherwise the
                // priority device's three accent colours fill slots 0-2, and slot 3 keeps its
                // earlier value.
                if ((devices == null) || devices.isEmpty()) {
                    for (int i = 0; i < accentSettingsItems.length; i++) {
                        deviceAccentColors[i] = accentSettingsItems[i].getAccentColor();
                    }
                } else {
                    SbDevice device = getPrioritySbDevice(devices);
                    deviceAccentColors[0] = device.getColorAccent1().getDisplayColorInt();
                    deviceAccentColors[1] = device.getColorAccent2().getDisplayColorInt();
                    deviceAccentColors[2] = device.getColorAccent3().getDisplayColorInt();
                }
            });
        }

        if ((intent != null) && (intent.getAction() != null)) {
            String action = intent.getAction();

            switch (action) {
                case "com.fendebex.pulse.ACTION_TRACK_SESSIONS": {
                    // Marks the app hidden. The service stops itself when it was never prepared,
                    // or when nothing keeps it alive: not playing, no connected devices, no Link
                    // peers and no MIDI device on API 23 and later. Otherwise the background timer
                    // starts.
                    isAppVisible = false;

                    if (!alreadyStarted) {
                        stopSelf();
                    } else {
                        if (!isPlaying &&
                                (gattManager == null ||
                                        gattManager.getConnectedDevices().size() == 0) &&
                                !isAbletonLinkConnected &&
                                !(VersionUtils.INSTANCE.isMarshmallowOrUp() && isAnyMidiDeviceConnected())) {
                            stopSelf();
                        } else {
                            startBackgroundTimer();
                        }
                    }
                }
                break;

                case "com.fendebex.pulse.ACTION_ACTIVITY_EXITED": {
                    // powerOffAllBackgroundServices still stops the service only while the app is
                    // hidden.
                    if (!isPlaying) {
                        powerOffAllBackgroundServices();
                    }
                }
                break;

                case "com.fendebex.pulse.APP_VISIBLE": {
                    isAppVisible = true;
                    disableBackgroundTimer();
                }
                break;

                case "com.fendebex.pulse.ACTION_METRONOME_ON_OFF": {
                    // Toggles through the background path, which uses the active rhythm's tempo
                    // and leaves Link playback to the preroll.
                    setMetronomePlayPauseStateFromBackground(!isPlaying);
                    broadcastMetronomePlayPauseState(isPlaying);
                }
                break;

                case "com.fendebex.pulse.ACTION_PREPARE": {
                    // One-time setup: phone listener, handlers, tick colours reset to -1000, the
                    // GATT manager with push devices re-enabled, the audio engine, then the
                    // metronome and optional MIDI. Each step after the engine depends on
                    // isAudioSetup.
                    if (!alreadyStarted) {
                        sbPhoneStateListener = new SBPhoneStateListener(this);
                        alreadyStarted = true;
                        // initialize midi from preferences
                        boolean isMidiEnabled = SharedPreferencesUtils.getBoolean(this, "midi_enabled", false);

                        handler = new Handler(Looper.myLooper());
                        bpmHandler = new Handler(Looper.myLooper());

                        //Reset all the TickColors to be ready for flash
                        Arrays.fill(tickColors, -1000);

                        setupGattManagerIfNeeded();

                        if (gattManager != null) {
                            gattManager.reEnableMetronomeIndicationForPushNotificationDevices();
                        }

                        // If building the engine throws, the service tries to stop. isAudioSetup
                        // stays false, so neither the metronome nor MIDI is started.
                        try {
                            if (!isAudioSetup) {
                                int latency = sbAudioManager.getSystemLatency();
                                initAudio(latency);
                            }
                        } catch (Exception e) {
                            powerOffAllBackgroundServices();
                        }

                        if (isAudioSetup) {
                            boolean isAbletonLinkEnabled = SharedPreferencesUtils.getBoolean(this, "ableton_link_enabled", false);

                            initMetronome(isAbletonLinkEnabled);

                            if (isMidiEnabled) {
                                if (VersionUtils.INSTANCE.isMarshmallowOrUp()) {
                                    initMidi();
                                }
                            }
                        }
                    }

                    // Runs on every prepare command, not only the first, so each one refreshes the
                    // foreground notification.
                    showMetronomePlayerControlNotification((int) bpmValue, 0);
                }
                break;

                case "com.fendebex.pulse.ACTION_STOP_SERVICE": {
                    powerOffAllBackgroundServices();
                }
            }
        }

        // START_STICKY asks the system to recreate the service after it is killed, and such a
        // restart may deliver a null intent, which the check above handles.
        return START_STICKY;
    }

    @Override
    public void onTapPackageReceived(String macAddress) {
        // Taps from wearables are ignored while the external MIDI clock is syncing. Otherwise the
        // UI is told to keep tapping.
        if (isMidiClockInputSyncConnected) {
            return;
        }

        SbLog.log("SBP", "Tap Received from the SBP");
        broadcastKeepTappingOnSBPTap();
    }

    @Override
    public void onTickColorChanged(int accent, int color) {
        // The accent indexes the six-entry tickColors array.
        tickColors[accent] = color;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Scanning stops when the last client unbinds. Returning true makes the system call
        // onRebind when clients bind again.
        if (gattManager != null && gattManager.isScanning()) {
            gattManager.stopScanSbDevices();
        }
        return true; // allows onRebind to be called
    }

    @Override
    public void onUserInstallationIdReceived(String macAddress, String userId) {
        ///////////////////////
        // First Use Unlock handled along with user info upload
        ///////////////////////
        boolean shouldUnlockDevice = sendFirstUseUnlockIfNeeded(macAddress, userId);
        // For a Core that has just been unlocked, this schedules defaults and a battery read, then
        // updates the user record. Any Core then has its push authorisation, notification service,
        // permission request and tuner status refreshed. Every device gets a time sync after 3000
        // ms and a data sync, and a fresh unlock date is saved locally.
        SbDevice sbDevice = getDevice(macAddress);
        if (sbDevice instanceof CoreDevice) {
            if (shouldUnlockDevice) {
                SbLog.log(TAG, "Hooray, the device was just unlocked! \uD83D\uDD13");
                justUnlocked = true;

                if (gattManager != null) {
                    // Defaults and the battery read are sent after 500 ms, on this thread's
                    // looper.
                    new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                        public void run() {
                            gattManager.sendFirstConnectionDefaults(macAddress);
                            gattManager.readBatteryLevel(macAddress);
                        }
                    }, 500);
                }

                updateUserOnFirstUnlock(sbDevice);
            }

            CoreDevice device = (CoreDevice) sbDevice;
            device.updateAuthorizationForPushNotificationIfNeeded(getApplicationContext());

            // The notification background service runs only while some device is authorised for
            // push notifications. This device also gets a listener refresh when it should be used
            // for them.
            if (SharedPreferencesUtils
                    .areThereAuthorizedPushNotificationDevices(getApplicationContext())) {
                SbNotificationBackgroundService
                        .Companion
                        .startSbNotificationServiceIfNeeded(getApplicationContext(), true);

                if (((PushNotificationDevice) device).shouldDeviceBeUsedForPushNotifications(true)) {
                    broadcastIntendedNotificationRefresh(macAddress);
                }
            } else {
                SbNotificationBackgroundService.Companion.stopSbNotificationService(getApplicationContext());
            }

            // Permission is requested for notification-capable Cores on their first connection or
            // when support has just appeared. A device marked as not in use by its owner is
            // skipped, while a null owner state still passes.
            boolean justEnabledNotifications = SbDeviceUtils.deviceNowSupportsAndroidNotificationsAndDidNotBefore(device);
            if (device.getSupportsAndroidPushNotifications() == true &&
                    (device.isInFirstConnection() || justEnabledNotifications) &&
                    device.isInUseByOwner() != Boolean.FALSE) {
                EventBus.getDefault().postSticky(new RequestNotificationPermissionsEvent(false, macAddress));
            }

            // Set the contact tuner unlock status
            checkIfContactTunerIsUnlocked(macAddress, userId);
        }

        syncTimeWithCore(3000L);
        syncDataToCore(sbDevice, false);

        if (shouldUnlockDevice) {
            sbDevice.setUnlockDate(new Date());
            ParseSbDeviceUtilities.INSTANCE.saveDeviceLocally(sbDevice);
        }
        ///////////////////////
        // First Use Unlock handled along with user info upload ends here
        ///////////////////////
    }

    @Override
    public void onVoluntaryDisconnectionPackageReceived(String macAddress) {
        if (gattManager != null) {
            gattManager.futureDisconnectionIsVoluntary(macAddress);
        }
    }

    @Override
    public void onWheelPackageReceived(String macAddress, int wheelValue) {
        // Wheel moves become MIDI CC only while input sync is connected and the device has wheel
        // mapping enabled.
        final SbDevice device = gattManager.getDevice(macAddress);
        if ((device != null) && device.getMidiMappingWheelEnabled() && isMidiClockInputSyncConnected) {
            if (sbMidiServiceManager != null) {
                sbMidiServiceManager.sendMidiCCWheelWithDirection(wheelValue, device);
            }
        }
    }

    public void phaseUpdate(float beatPhase) {
        // for the metronome visual to be able to show the phase
        if (phaseUpdateListener != null) {
            phaseUpdateListener.onPhaseUpdate(beatPhase);
        }
    }

    public void playCallback(final boolean isPlaying, boolean fromAbletonLinkToggle) {
        // While the tap timer is active, only play changes caused by toggling Link are applied.
        // They count as callbacks, so native is not started or stopped again.
        if (!nativeIsTapTimerActive() ||
                (nativeIsTapTimerActive() && fromAbletonLinkToggle)) {
            setMetronomePlayPauseState(isPlaying, true, false);
        }
    }

    @Override
    public void powerOffAllBackgroundServices() {
        if (!isAppVisible) {
            stopSBService();
        }
    }

    @Override
    public void powerOffAllConnectedPulses() {
        if (gattManager != null) {
            gattManager.powerOffAll();
        }
    }

    public void powerOffDevice(String macAddress) {
        if ((gattManager != null) && (macAddress != null)) {
            gattManager.powerOff(macAddress);
        }
    }

    /**
     * Pads both lists with zeros to 16 entries, or cuts longer lists to 16. Devices receive the
     * whole configuration (flag 15), native gets the arrays, and the stored rhythms stay
     * untouched. isPlaying turns true even when shouldPlay is false. When playing, a Link session
     * starts with a preroll instead of immediate playback.
     */
    public void preListenRhythm(float bpm, int numerator, int denominator, ArrayList<Integer> arraySubdivisions, List<Integer> arrayAccents, boolean shouldPlay) {
        int temp = 16;
        isPlaying = true;
        int[] intAccentsArray = new int[temp];
        int[] intSubdivisionsArray = new int[temp];

        for (int i = 0; i < temp; i++) {
            if (arrayAccents.size() > i) {
                intAccentsArray[i] = arrayAccents.get(i);
            }

            if (arraySubdivisions.size() > i) {
                intSubdivisionsArray[i] = arraySubdivisions.get(i);
            }

        }

        Rhythm currentRhythm = new Rhythm(bpm, numerator, denominator, intAccentsArray, intSubdivisionsArray);

        if (gattManager != null) {
            metronomeData = new SbMetronomeData(currentRhythm);
            gattManager.sendMetronomeConfigurationToAll(metronomeData, 15);
        }

        nativeSetRhythm(bpm, numerator, intAccentsArray, intSubdivisionsArray);
        if (shouldPlay) {
            if (isAbletonLinkConnected) {
                nativePreroll();
            } else {
                nativePlay(true);
            }

            if (gattManager != null) {
                gattManager.sendPlayPauseStateToAll(true);
            }
        }
    }

    public void prerollCallback(boolean isPreroll) {
        setMetronomePreroll(isPreroll, true);
    }

    @Override
    public void receivedMidiStart() {
        // Only while MIDI is enabled: native enters preroll, and the clock-stream beat number and
        // sync queues are reset, so the following clock ticks start a fresh count.
        if (isMidiEnabled()) {
            setMetronomePreroll(true, false);
            nativeResetMidiClockStreamBeatNumber();
            nativeClearMidiSyncQueues();
        }
    }

    @Override
    public void receivedMidiStop() {
        // Pauses as a non-callback request, so native playback is stopped too, and then empties
        // the MIDI sync queues.
        if (isMidiEnabled()) {
            setMetronomePlayPauseState(false, false, false);
            nativeClearMidiSyncQueues();
        }
    }

    public void reconnectToDevice(String macAddress) {
        // Like connectToDevice, but passes true to the GATT manager and does not check for a null
        // address.
        destroyDfuManagerIfNeeded();
        setupGattManagerIfNeeded();

        if (gattManager != null) {
            gattManager.startConnectingToDevice(macAddress, true);
            broadcastSearching(macAddress);
        }
    }

    public void reconnectToDeviceAfterDfu(final String macAddress) {

        // Waits 2000 ms on the current looper. requireNonNull throws if the calling thread has no
        // looper.
        new Handler(Objects.requireNonNull(Looper.myLooper())).postDelayed(
                () -> reconnectToDevice(macAddress), 2000
        );
    }

    public void restartScanSbDevices() {
        if (gattManager != null) {
            gattManager.stopScanSbDevices();
        }

        scanLEDevices();
    }

    /**
     * Sends flag 12 with the current rhythm to one device, undoing the count-in configuration that
     * sendSbDCountInConfigurationForAll sent with the same flag.
     */
    void restoreSbDConfigurationAfterCountIn(String macAddress) {
        Rhythm currentRhythm = onRhythmAsked();
        int flagToSend = 12;
        if (gattManager != null) {
            SbLog.log("SBP Count In", "Restore pulse config after Count In");
            metronomeData = new SbMetronomeData(currentRhythm);
            gattManager.sendMetronomeConfigurationAndSyncIfNeeded(macAddress, metronomeData, flagToSend);
        }
    }

    void restoreSbDConfigurationAfterCountInForAll() {
        Rhythm currentRhythm = onRhythmAsked();
        int flagToSend = 12;
        if (gattManager != null) {
            SbLog.log("SBP Count In", "Restore pulse config after Count In");
            metronomeData = new SbMetronomeData(currentRhythm);
            gattManager.sendMetronomeConfigurationToAll(metronomeData, flagToSend);
        }
    }

    public void retrieveMidiDevices() {
        if (sbMidiServiceManager != null) {
            sbMidiServiceManager.retrieveMidiDevices();
        }
    }

    public void scanLEDevices() {
        setupGattManagerIfNeeded();
        if (gattManager != null) {
            gattManager.startScanSbDevices();
        }
    }

    public void sendAlarmSettings(String macAddress, Boolean alarmOffSettingsValue) {
        gattManager.sendAlarmSettingChange(macAddress);

        // Save locally as well
        ParseSbDeviceUtilities.INSTANCE.saveDeviceLocally(getDevice(macAddress));
    }

    /**
     * Truncates bpm / bpmPrescaler to an int and writes it into the active rhythm before sending
     * flag 1. Example: 600 with prescaler 2 stores and sends 300, and 120.7 with prescaler 1
     * stores 120.
     */
    public void sendBpmToAllFromNative(float bpm) {
        Rhythm currentRhythm = onRhythmAsked();

        if (gattManager != null) {
            int bpmRepresentationInRhythm = (int) (bpm / bpmPrescaler);
            currentRhythm.setBpm(bpmRepresentationInRhythm);
            metronomeData = new SbMetronomeData(currentRhythm);
            gattManager.sendMetronomeConfigurationToAll(metronomeData, 1);
            SbLog.log(TAG, "sendBpmToAllFromNative: " + bpmRepresentationInRhythm + " (prescaled)");
        }
    }

    public void sendClassicSyncMessageToAll() {
        if (gattManager != null) {
            gattManager.sendClassicSyncMessageToAll();
        }
    }

    public void sendDataSticky() {
        // Posts the full state (setlist, both rhythms, play state and mode) as a sticky event, but
        // only once the metronome has been marked restored.
        if (isMetronomeRestored) {
            final MetronomeDataEvent metronomeDataEvent =
                    new MetronomeDataEvent(
                            presetSetlist,
                            composeRhythm,
                            loadRhythm,
                            isPlaying,
                            presetMode);

            EventBus.getDefault().postSticky(metronomeDataEvent);
        }
    }

    public void sendDeviceName(String macAddress, String deviceName) {
        if (gattManager != null) {
            gattManager.sendName(macAddress, deviceName);
        }
    }

    public void sendDiscreetMode(String macAddress, boolean isDiscreetModeOn) {
        if (gattManager != null) {
            gattManager.sendDiscreetMode(macAddress, isDiscreetModeOn);
        }
    }

    public void sendHapticEffect(String macAddress, int[] effects, int whichAccentIsThis) {
        if (gattManager != null) {
            gattManager.sendHapticEffectsAndPreview(macAddress, effects, whichAccentIsThis);
        }
    }

    public void sendHapticEffectPreview(String macAddress, SbHapticEffect waveFormEffect) {
        if (gattManager != null) {
            gattManager.sendHapticEffectPreview(macAddress, waveFormEffect);
        }
    }

    public void sendInteractionLightStatus(String macAddress, Boolean interaction_lights_off) {

        if (interaction_lights_off) {
            gattManager.sendInteractionLightsChange(macAddress, 0);
        } else {
            gattManager.sendInteractionLightsChange(macAddress, 255);
        }

        // Save locally as well
        getDevice(macAddress).setInteractionLightsOffSettings(interaction_lights_off);
        ParseSbDeviceUtilities.INSTANCE.saveDeviceLocally(getDevice(macAddress));
    }

    public void sendInteractionLock(String macAddress, boolean doLockSwitch, boolean doLockSlider) {
        if (gattManager != null) {
            // The lock is saved to the device store only when it could be sent.
            gattManager.sendInteractionLock(macAddress, doLockSwitch, doLockSlider);
            ParseSbDeviceUtilities.INSTANCE.saveSbInteractionLock(macAddress, doLockSwitch, doLockSlider);
        }
    }

    public void sendModality(String macAddress, SbDeviceModality modality) {
        if (gattManager != null) {
            gattManager.sendModality(macAddress, modality);
        }
    }

    public void sendRetainPulseMetronomeSettings(boolean retainPulseMetronomeSettings) {
        if (gattManager != null) {
            gattManager.sendRetainMetronomeSettingsToAll(retainPulseMetronomeSettings);
        }
    }

    public void sendSBPSingleVibration() {
        if (gattManager != null) {
            // Sends one haptic pulse to all devices, using the index of the default tap-tempo
            // effect.
            int SingleVibrationIndex = WaveForms.INSTANCE.getDefaultTapTempoActiveHapticEffect().ordinal();
            gattManager.sendSingleVibrationToAll(SingleVibrationIndex, 0, 0);
        }
    }

    public void sendTappingFlag(boolean isTapping) {
        if (gattManager != null) {
            gattManager.sendTappingFlag(isTapping);
        }
    }

    public void sendUserNotification(String macAddress, byte notificationCode) {
        if (gattManager != null) {
            gattManager.sendUserNotification(macAddress, notificationCode);
        }
    }

    @Override
    public void sendVibrationToPulseForMidiNote(int midiNoteNumber) {

        if (isMidiEnabled()) {
            if (gattManager != null) {
                gattManager.sendSingleVibrationForMidiNoteToAll(0, midiNoteNumber);
            }
        }
    }

    public void setAbletonLinkConnected(boolean isConnected) {
        isAbletonLinkConnected = isConnected;
    }

    /**
     * For app start
     */
    public void setAbletonLinkEnabled(boolean isAbletonLinkSwitchEnabled) {
        nativeEnableAbletonLink(isAbletonLinkSwitchEnabled);
    }

    public void setAbletonLinkNumPeersConnected(int value) {
        abletonLinkNumPeersConnected = value;
    }

    public void setAccent(final int accentIndex, final int accent, MetronomeConfigChangeSource source) {
        // A prelisten change goes to the message copy only and leaves the stored rhythm alone.
        // Devices get flag 8 unless it is a prelisten while stopped, and native always gets the
        // accent.
        Rhythm currentRhythm = onRhythmAsked();
        final SbMetronomeData metronomeData = new SbMetronomeData(currentRhythm);
        metronomeData.setAccent(accentIndex, accent);

        if (source != MetronomeConfigChangeSource.FROM_PRELISTEN) {
            currentRhythm.setAccent(accentIndex, accent);
            sendDataSticky();
        }

        if ((gattManager != null) && checkIfShouldSendConfigurationForPrelisten(source)) {
            gattManager.sendMetronomeConfigurationToAll(metronomeData, 8);
        }

        nativeSetAccent(accentIndex, accent);
    }

    public void setAccentVolume(int accentSlot, float volume) {
        nativeSetAccentVolume(accentSlot, volume);
    }

    public void setBpm(float bpm, MetronomeConfigChangeSource source) {
        // Returns early when both the stored rhythm and bpmValue already match the new tempo after
        // getBpmWithOnlyOneDecimalPoint.
        Rhythm currentRhythm = onRhythmAsked();
        float currentBpm = RhythmUtilities.getBpmWithOnlyOneDecimalPoint(bpm);

        if ((RhythmUtilities.getBpmWithOnlyOneDecimalPoint(currentRhythm.getBpm()) == currentBpm) &&
                (RhythmUtilities.getBpmWithOnlyOneDecimalPoint(bpmValue) == currentBpm)) {
            return;
        }

        bpmValue = currentBpm;

        // Native sources skip nativeSetBPM because the engine already runs at that tempo.
        if (source != MetronomeConfigChangeSource.FROM_NATIVE_LINK_OR_MIDI_EXT_SYNC &&
                source != MetronomeConfigChangeSource.FROM_NATIVE_TAP) {
            nativeSetBPM(bpmValue);
        }

        setBpmPrescaler(bpmValue);

        SbMetronomeData metronomeData = new SbMetronomeData(currentRhythm);
        // Devices get the unrounded tempo divided by the fresh prescaler, plus the deprecated sync
        // message. Example: setBpm(600, FROM_VIEW) with Link connected sets native to 600 and
        // sends 300 to devices.
        if ((gattManager != null) && checkIfShouldSendConfigurationForPrelisten(source)) {
            metronomeData.setBpm(bpm / bpmPrescaler);
            gattManager.sendMetronomeConfigurationToAll(metronomeData, 1);

            //Keeps the Sync Feature intact and updated
            gattManager.sendDeprecatedSyncToAll(beat);
        }

        if (source != MetronomeConfigChangeSource.FROM_PRELISTEN) {
            currentRhythm.setBpm(currentBpm);
        }

        // FROM_NATIVE_LINK_OR_MIDI_EXT_SYNC falls through into FROM_NATIVE_TAP, so it broadcasts
        // only while Link or MIDI input sync is connected. Every other source ends without a
        // broadcast.
        switch (source) {
            case FROM_NATIVE_LINK_OR_MIDI_EXT_SYNC:
                if (!(isAbletonLinkConnected || isMidiClockInputSyncConnected)) {
                    return;
                }
            case FROM_NATIVE_TAP: {
                broadcastBPMChange(bpmValue);
                break;
            }
        }
    }

    /**
     * Under MIDI input sync, the sender gets the current configuration back with flag 1 and
     * nothing changes. Otherwise the device value is scaled by the current prescaler, which is not
     * recomputed here. Example: prescaler 2 and a device tempo of 310 give 620 for native, while
     * the rhythm keeps 620 / 2 = 310.
     */
    public void setBpmFromDevice(String macAddress, final int bpm) {
        if (isMidiClockInputSyncConnected) {
            if (gattManager != null) {
                SbMetronomeData data = new SbMetronomeData(onRhythmAsked());
                gattManager.sendMetronomeConfigurationAndSyncIfNeeded(macAddress, data, 1);
            }

            return;
        }

        if (!isAppVisible) {
            restartBackgroundTimer();
        }

        final int fakeBPM = (bpm * bpmPrescaler);
        if (bpmValue != fakeBPM) {
            onRhythmAsked().setBpm(fakeBPM / bpmPrescaler);
            bpmValue = fakeBPM;

            nativeSetBPM(bpmValue);

            if (gattManager != null) {
                metronomeData = new SbMetronomeData(onRhythmAsked());
                gattManager.sendMetronomeConfigurationToAllExceptTheSender(macAddress, metronomeData, 1);
                gattManager.sendDeprecatedSyncToAllExceptTheSender(beat, macAddress);
            }

            broadcastBPMChange(bpmValue);
            sendDataSticky();
        }
    }

    /**
     * Example: 350 gives 1. 600 gives 2 while Link is connected and 1 without it. 1000 with Link
     * gives 4.
     */
    public void setBpmPrescaler(float bpm) {
        if (bpm <= 400) {
            bpmPrescaler = 1;
        } else {
            if (isAbletonLinkConnected) {
                if ((bpm > 400) && (bpm <= 800)) {
                    bpmPrescaler = 2;
                } else if (bpm > 800) {
                    bpmPrescaler = 4;
                }
            } else {
                bpmPrescaler = 1;
            }
        }

        SbLog.log(TAG, "setBpmPrescaler(bpm: " + bpm + ", prescaler: " + bpmPrescaler + ")");
    }

    public void setComposeRhythm(Rhythm rhythm, boolean shouldRestoreRhythm) {
        composeRhythm = rhythm;

        if (shouldRestoreRhythm) {
            setRhythm(true);
        }
    }

    /**
     * Does nothing before audio setup. Enabling loads the multi-file samples into slot 0 if native
     * does not hold them yet, reloads the user's slot-0 tone, and pauses playback. While stopped,
     * devices are switched to the count-in or restored configuration. countInExecuting ends equal
     * to the enabled flag.
     */
    public void setCountInEnabled(boolean countInEnabled) {
        if (isAudioSetup) {
            if (countInEnabled && !nativeIsDVCLoadedInMemory()) {
                int ToneId = SharedPreferencesUtils.getInt(this, "metronome_accent_id_0", 0);
                loadDVCFloatFilesToBuffer(0, true);
                loadFloatFile(0, 0, ToneId);
            }

            if (countInEnabled) {
                setMetronomePlayPauseState(false, false, false);
            }

            isCountInEnabled = countInEnabled;
            nativeSetCountInEnabled(countInEnabled);

            if (!isPlaying) {
                if (countInEnabled) {
                    this.sendSbDCountInConfigurationForAll();
                } else {
                    this.restoreSbDConfigurationAfterCountInForAll();
                }
            }
            countInExecuting = countInEnabled;


        }

    }

    public void setCountInNumBars(int countInNumBars) {
        nativeSetCountInBars(countInNumBars);
    }

    public void setCountInVoiceEnabled(boolean isEnabled) {
        nativeSetCountInVoiceEnabled(isEnabled);
    }

    public void setLoadRhythm(Rhythm rhythm, boolean shouldRestoreRhythm) {
        loadRhythm = rhythm;

        if (shouldRestoreRhythm) {
            setRhythm(true);
        }
    }

    public void setMetronomeMute(boolean mute) {
        nativeSetMute(mute);
    }

    @Override
    public void setMetronomePhaseFromSPP(float spp) {
        if (isMidiEnabled()) {
            nativeSetMetronomePhaseFromSPP(spp);
        }
    }

    /**
     * fromCallback means the change came from the engine, so native is not told again. Without a
     * callback, play is refused under MIDI input sync and becomes a pause during preroll. With
     * Link, play starts a preroll and tells devices to pause, while isPlaying still turns true.
     * Otherwise devices are told to play after userSelectedLatency ms. Playing also refreshes the
     * notification and may start the duration countdown. Pausing reports session end only when it
     * was playing. Either way, the trainer is unmuted and the bar and count-in counters reset.
     */
    public boolean setMetronomePlayPauseState(boolean playing, boolean fromCallback, boolean fromTrack) {
        if (fromCallback && !isAppVisible) {
            restartBackgroundTimer();
        }

        if (isMidiClockInputSyncConnected && !fromCallback && playing) {
            return isPlaying;
        }

        if (playing && isPreroll && !fromCallback) {
            playing = false;
        }
        if (playing) {
            // Only a stopped-to-playing change starts an analytics session, as only the reverse
            // ends one.
            if (!isPlaying) {
                SBAnalyticsUtils.INSTANCE.trackMetronomeSessionStart();
            }
            if (VersionUtils.INSTANCE.isMarshmallowOrUp()) {
                if (isMidiEnabled()) {
                    if (sbMidiServiceManager != null) {
                        sbMidiServiceManager.sendMidiStart();
                    }
                }
            }

            if (isAbletonLinkConnected && !fromCallback) {
                setMetronomePreroll(true, false);

                if (gattManager != null) {
                    gattManager.sendPlayPauseStateToAll(false);
                }
            } else {
                startHandlerRunnable = () -> {
                    if (gattManager != null) {
                        gattManager.sendPlayPauseStateToAll(true);
                    }
                };

                if (startHandler != null) {
                    startHandler.postDelayed(startHandlerRunnable, userSelectedLatency);
                }

                if (bpmValue == -1) {
                    SbLog.logw(TAG, "Invalid BPM at play time");
                }

                if (!fromCallback) {
                    nativePlay(true);
                }
            }

            showMetronomePlayerControlNotification(bpmValue, 0);

            // The duration countdown starts only for song duration by time with a positive seconds
            // value, and is given the total seconds.
            if ((contextMenuManager.getModifierType() == MetronomeModifierType.SONG_DURATION) && (contextMenuManager.getSongDurationOption() == ContextMenuOption.BY_TIME)) {
                if (contextMenuManager.getDurationSeconds() > 0) {
                    handleDurationTimer(contextMenuManager.getDurationTotalSeconds());
                }
            }

        } else {
            if (VersionUtils.INSTANCE.isMarshmallowOrUp()) {
                if (isMidiEnabled()) {
                    if (sbMidiServiceManager != null) {
                        sbMidiServiceManager.sendMidiStop();
                    }
                }
            }

            if (gattManager != null) {
                gattManager.sendPlayPauseStateToAll(playing);
            }

            if (isAbletonLinkConnected) {
                setMetronomePreroll(false, false);
            }

            if (!fromCallback) {
                nativePlay(false);
            }

            if (isPlaying) {
                informMetronomeSessionEnd();
            }

            stopDurationTimer();
        }

        if (isMuted) {
            unmuteAccents();
        }

        // reset
        barCount = 0;
        isMuted = false;
        countInProcessed = false;
        broadcastCountInBarProcessed(false); // countIn bar processed = false

        isPlaying = playing;

        sendDataSticky();

        // Track-originated changes update TrackingManager directly instead of broadcasting.
        if (!fromTrack) {
            broadcastMetronomePlayPauseState(isPlaying);
        } else {
            TrackingManager.INSTANCE.setMetronomePlayingStatus(playing, getActivityFromApp());
        }

        return isPlaying;
    }

    /**
     * Used by the notification toggle. It differs from the UI path in a few ways: it reloads the
     * tempo from the active rhythm before playing, and keeps isPlaying false while a Link preroll
     * runs. It also always drives native and leaves the trainer and counters alone.
     */
    public boolean setMetronomePlayPauseStateFromBackground(boolean playing) {
        if (!isAppVisible) {
            restartBackgroundTimer();
        }

        if (isMidiClockInputSyncConnected) {
            return isPlaying;
        }

        if (playing && isPreroll) {
            playing = false;
        }

        if (playing) {
            if (!isPlaying) {
                SBAnalyticsUtils.INSTANCE.trackMetronomeSessionStart();
            }
            if (VersionUtils.INSTANCE.isMarshmallowOrUp()) {
                if (isMidiEnabled()) {
                    if (sbMidiServiceManager != null) {
                        sbMidiServiceManager.sendMidiStart();
                    }
                }
            }

            if (isAbletonLinkConnected) {
                setMetronomePreroll(true, false);

                if (gattManager != null) {
                    gattManager.sendPlayPauseStateToAll(false);
                }

                // playback starts after the preroll
                playing = false;
            } else {
                bpmValue = onRhythmAsked().getBpm();

                startHandlerRunnable = () -> {
                    if (gattManager != null) {
                        gattManager.sendPlayPauseStateToAll(true);
                    }
                };

                if (startHandler != null) {
                    startHandler.postDelayed(startHandlerRunnable, userSelectedLatency);
                }

                nativePlay(true);
            }
        } else {
            if (VersionUtils.INSTANCE.isMarshmallowOrUp()) {
                if (isMidiEnabled()) {
                    if (sbMidiServiceManager != null) {
                        sbMidiServiceManager.sendMidiStop();
                    }
                }
            }

            if (gattManager != null) {
                gattManager.sendPlayPauseStateToAll(playing);
            }

            if (isAbletonLinkConnected) {
                setMetronomePreroll(false, false);
            }

            nativePlay(false);

            if (isPlaying) {
                informMetronomeSessionEnd();
            }
        }

        isPlaying = playing;

        sendDataSticky();
        broadcastMetronomePlayPauseState(isPlaying);

        return isPlaying;
    }

    /**
     * Like the background path, but the device that asked is left out of the play and pause
     * messages. During preroll, only that device is sent a pause state.
     */
    public boolean setMetronomePlayPauseStateFromDevice(boolean playing, String macAddress) {
        if (!isAppVisible) {
            restartBackgroundTimer();
        }

        if (isMidiClockInputSyncConnected) {
            return isPlaying;
        }

        if (playing && isPreroll) {
            playing = false;
        }
        if (playing) {
            if (!isPlaying) {
                SBAnalyticsUtils.INSTANCE.trackMetronomeSessionStart();
            }
            if (VersionUtils.INSTANCE.isMarshmallowOrUp()) {
                if (isMidiEnabled()) {
                    if (sbMidiServiceManager != null) {
                        sbMidiServiceManager.sendMidiStart();
                    }
                }
            }

            if (isAbletonLinkConnected) {
                setMetronomePreroll(true, false);

                if (gattManager != null) {
                    gattManager.sendPlayPauseStateToAll(false);
                }

                // playback starts after the preroll
                playing = false;
            } else {
                bpmValue = onRhythmAsked().getBpm();
                startHandlerRunnable = () -> {
                    if (gattManager != null) {
                        gattManager.sendPlayPauseStateToAllExceptTheSender(macAddress, true);
                    }
                };

                if (startHandler != null) {
                    startHandler.postDelayed(startHandlerRunnable, userSelectedLatency);
                }
                nativePlay(true);
                showMetronomePlayerControlNotification((int) bpmValue, 0);
            }
        } else {
            if (VersionUtils.INSTANCE.isMarshmallowOrUp()) {
                if (isMidiEnabled()) {
                    if (sbMidiServiceManager != null) {
                        sbMidiServiceManager.sendMidiStop();
                    }
                }
            }

            if (gattManager != null) {
                if (isPreroll) {
                    gattManager.sendPauseState(macAddress);
                } else {
                    gattManager.sendPlayPauseStateToAllExceptTheSender(macAddress, false);
                }
            }

            if (isAbletonLinkConnected) {
                setMetronomePreroll(false, false);
            }

            nativePlay(false);
            if (isPlaying) {
                informMetronomeSessionEnd();
            }
        }

        isPlaying = playing;

        sendDataSticky();
        broadcastMetronomePlayPauseState(isPlaying);

        return isPlaying;
    }

    /**
     * Publishes the preroll flag. Native preroll is started only when entering it outside a
     * callback.
     */
    public void setMetronomePreroll(boolean isPreroll, boolean fromCallback) {
        broadcastPrerollState(isPreroll);

        if (isPreroll && !fromCallback) {
            nativePreroll();
        }
    }

    // Native Callback
    void setMetronomePrerollFromJNI() {
        setMetronomePreroll(true, true);
    }

    public void setMetronomeRestored(boolean isMetronomeRestored) {
        this.isMetronomeRestored = isMetronomeRestored;
    }

    // Native Callback
    void setMetronomeStartFromJNI() {
        setMetronomePlayPauseState(true, true, false);
    }

    // Native Callback
    void setMetronomeStopFromJNI() {
        setMetronomePlayPauseState(false, true, false);
    }

    // Different ticks + Dynamic Voice Count
    public void setMetronomeTone(boolean writeToMemory, int accentSlot, int ToneId) {

        // Tone 4 loads all 16 samples and auditions them. Other tones load one sample, which
        // loadFloatFile auditions once audio is set up. Only slots 0-2 are persisted, and only
        // when writeToMemory is true.
        if (ToneId != 4) {
            loadFloatFile(accentSlot, 0, ToneId);
        } else {
            loadDVCFloatFilesToBuffer(accentSlot, true);
            nativePrelisten((accentSlot + 1), true);
        }

        switch (accentSlot) {
            case 0:
                if (writeToMemory) {
                    SharedPreferencesUtils.setInt(this, "metronome_accent_id_0", ToneId);
                }
                break;
            case 1:
                if (writeToMemory) {
                    SharedPreferencesUtils.setInt(this, "metronome_accent_id_1", ToneId);
                }
                break;
            case 2:
                if (writeToMemory) {
                    SharedPreferencesUtils.setInt(this, "metronome_accent_id_2", ToneId);
                }
                break;
        }

    }

    public void setMidiBleEnabled(boolean midiBleEnabled) {
        if (sbMidiServiceManager != null)
            sbMidiServiceManager.setMidiBleEnabled(midiBleEnabled, this);
    }

    public void setMidiChannelSelected(int midiChannelSelected) {
        if (sbMidiServiceManager != null)
            sbMidiServiceManager.setMidiChannelSelected(midiChannelSelected);
    }


    public void setMidiClockInputSyncEnabled(boolean midiClockInputSyncEnabled) {

        // Turning sync on before a manager exists resets the field to null and runs initMidi.
        // initMidi reads the value just saved and calls back here, and because the field is null
        // again, the value is applied once more and forwarded to the new manager. On a device
        // without MIDI, the field stays null.
        if ((isMidiClockInputSyncEnabled == null) || (isMidiClockInputSyncEnabled != midiClockInputSyncEnabled)) {
            isMidiClockInputSyncEnabled = midiClockInputSyncEnabled;

            nativeSetMidiClockInputSyncEnabled(midiClockInputSyncEnabled);
            SharedPreferencesUtils.setBoolean(this, "midi_clock_input_sync_enabled", midiClockInputSyncEnabled);

            if ((sbMidiServiceManager == null) && midiClockInputSyncEnabled) {
                isMidiClockInputSyncEnabled = null;
                initMidi();
                return;
            } else {
                if (sbMidiServiceManager != null)
                    sbMidiServiceManager.setMidiClockInputSyncEnabled(midiClockInputSyncEnabled);
            }
        }
    }

    public void setMidiClockOutputSyncEnabled(boolean midiClockOutputSyncEnabled) {
        // Applies only real changes (or the first value) to native and preferences. No manager
        // call is made here.
        if ((isMidiClockOutputSyncEnabled == null) || (isMidiClockOutputSyncEnabled != midiClockOutputSyncEnabled)) {
            isMidiClockOutputSyncEnabled = midiClockOutputSyncEnabled;

            nativeSetMidiClockOutputSyncEnabled(midiClockOutputSyncEnabled);
            SharedPreferencesUtils.setBoolean(this, "midi_clock_output_sync_enabled", midiClockOutputSyncEnabled);
        }
    }

    public void setMidiEnabled(boolean isEnabled) {
        // Disabling switches the manager off, drops it, and resets input sync to "not applied", so
        // the next enable pushes the setting again.
        if (isEnabled) {
            initMidi();
        } else {
            if (sbMidiServiceManager != null) {
                sbMidiServiceManager.setMidiEnabled(false);
            }

            sbMidiServiceManager = null;
            isMidiClockInputSyncEnabled = null;
        }
    }

    public void setMidiVibrationNoteValueForAccentAndAddress(String macAddress, int accentIndex, int midiNumber) {

        if (isMidiEnabled()) {


            if (gattManager != null) {
                gattManager.sendMidiVibrationMappingNoteValueForAccent(macAddress, accentIndex, midiNumber);
            }
        }
    }

    public void setPhaseUpdateListener(PhaseUpdateListener phaseUpdateListener) {
        this.phaseUpdateListener = phaseUpdateListener;
    }

    public void setPresetMode(boolean isPresetMode) {
        // Only flips which rhythm onRhythmAsked returns. Nothing is resent until the next rhythm
        // change.
        presetMode = isPresetMode;
    }

    public void setPresetSetlist(LoadedParseSetlist presetSetlist) {
        this.presetSetlist = presetSetlist;
    }

    @Override
    public void setSBPSyncInterval(float syncInterval) {
        nativeSetSBPSyncInterval(syncInterval);
    }

    public void setSubdivision(int subdivision, MetronomeConfigChangeSource source) {
        Rhythm currentRhythm = onRhythmAsked();
        SbMetronomeData metronomeData = new SbMetronomeData(currentRhythm);

        // Invalid values are ignored entirely. Flag 12 marks both subdivisions and accents, and it
        // is held back from devices during an executing count-in or a prelisten while stopped.
        if (RhythmUtilities.isValidSubdivision(subdivision)) {
            metronomeData.setSubdivisions(subdivision);

            if (source != MetronomeConfigChangeSource.FROM_PRELISTEN) {
                currentRhythm.setSubdivisions(subdivision);
                sendDataSticky();
            }

            int flagToSend = 12;

            if (checkIfCountInIsNotEnabledOrIsNotExecuting() && gattManager != null && checkIfShouldSendConfigurationForPrelisten(source)) {
                gattManager.sendMetronomeConfigurationToAll(metronomeData, flagToSend);
            }

            nativeSetSubdivision(currentRhythm.getSubdivisionIdentifier());
        }
    }

    /**
     * Reads and writes composeRhythm regardless of presetMode. A view-originated change skips the
     * sticky post. Devices get flag 2, and native always gets the numerator.
     */
    public void setTimeSignature(final int numerator, final int denominator, MetronomeConfigChangeSource source) {
        SbMetronomeData metronomeData = new SbMetronomeData(composeRhythm);
        metronomeData.setNumerator(numerator);
        metronomeData.setDenominator(denominator);

        if ((source != MetronomeConfigChangeSource.FROM_PRELISTEN) &&
                ((composeRhythm.getNumerator() != numerator) || (composeRhythm.getDenominator() != denominator))) {

            composeRhythm.setNumerator(numerator);
            composeRhythm.setDenominator(denominator);

            if (source != MetronomeConfigChangeSource.FROM_VIEW) {
                sendDataSticky();
            }
        }

        if ((gattManager != null) && checkIfShouldSendConfigurationForPrelisten(source)) {
            gattManager.sendMetronomeConfigurationToAll(metronomeData, 2);
        }

        nativeSetNumerator(numerator);
    }

    @Override
    public void setupGattManagerIfNeeded() {
        // Attaches this service as listener and feeds in already-loaded stored devices. The list
        // held by that LiveData has to be an ArrayList, because of the cast.
        if (gattManager == null) {
            gattManager = GattManager.Companion.getInstance(
                    getApplicationContext(),
                    ParseSbDeviceUtilities.INSTANCE,
                    SBAnalyticsUtils.INSTANCE
            );

            gattManager.setBleListener(this);

            final List<SbDevice> parseObjects = DevicesInParseLiveData.Companion.get().getValue();
            if (parseObjects != null) {
                onDevicesLoaded((ArrayList<SbDevice>) parseObjects);
            }
        }
    }

    public void stopPreListen() {
        // Stops playback on devices and in native, then setRhythm(true) sends the stored rhythm
        // back to both, replacing what the prelisten had loaded.
        isPlaying = false;
        if (gattManager != null) {
            gattManager.sendPlayPauseStateToAll(isPlaying);
        }

        nativePlay(isPlaying);
        setRhythm(true);
    }

    /**
     * Does nothing without a foreground activity. For V2 Cores used by their owner, it sends the
     * instruments and requests the cached session when forced or the active session otherwise,
     * plus step data when supported. Any device then gets lastSyncedAt stamped and is saved
     * locally.
     */
    public void syncDataToCore(SbDevice sbDevice, Boolean forceDatabaseSync) {
        if (getActivityFromApp() != null) {
            TrackingManager.INSTANCE.fetchAndSendStreakToCore(getActivityFromApp());
            if (sbDevice instanceof CoreDevice) {
                CoreDevice device = (CoreDevice) sbDevice;
                if (Boolean.TRUE.equals(device.isInUseByOwner()) && device.isV2()) {
                    TrackingManager.INSTANCE.prepareNSendInstruments(getActivityFromApp(), false);
                    if (gattManager != null) {
                        if (forceDatabaseSync) {
                            gattManager.sendPTRequestCachedSession(sbDevice);
                        } else {
                            gattManager.sendPTRequestActiveSession(sbDevice);
                        }
                    }

                    boolean isInUseByOwner = (device.isInUseByOwner() != null) ? device.isInUseByOwner() : false;

                    if (device.getSupportsStepCounter() && isInUseByOwner) {
                        Log.d("MC_", "syncing step counter");
                        gattManager.sendStepCounterRequestGetSessions(sbDevice);
                    }
                }
            }

            sbDevice.setLastSyncedAt(new Date());
            ParseSbDeviceUtilities.INSTANCE.saveDeviceLocally(sbDevice);
        }
    }

    /**
     * Only the step-counter part of syncDataToCore, with the same activity and owner conditions
     * and the same timestamp and local save.
     */
    public void syncGoogleHealthDataToCore(SbDevice sbDevice) {
        if (getActivityFromApp() != null) {
            if (sbDevice instanceof CoreDevice) {
                CoreDevice device = (CoreDevice) sbDevice;
                if (Boolean.TRUE.equals(device.isInUseByOwner()) && device.isV2() && device.getSupportsStepCounter()) {
                    Log.d("MC_", "syncing step counter");
                    if (gattManager != null) {
                        gattManager.sendStepCounterRequestGetSessions(sbDevice);
                    }
                }
            }
            sbDevice.setLastSyncedAt(new Date());
            ParseSbDeviceUtilities.INSTANCE.saveDeviceLocally(sbDevice);
        }
    }

    public void tapTimerCallback(float bpmFromTapTimer) {
        if (nativeIsTapTimerActive()) {
            // Turns tempo into the tap interval in milliseconds: 120 bpm gives 60 / 120 × 1000 =
            // 500.
            final int tapFrequency = (int) (60.f / bpmFromTapTimer * 1000);
            broadcastStartTapTimers(tapFrequency);
        }
    }

    // latency test methods
    public void testLatency(boolean startTest) {
        // Starts playback for the test only when stopped, and stops it only when the test started
        // it.
        if (startTest) {
            if (!isPlaying) {
                setMetronomePlayPauseState(true, false, false);
                isInLatencyTest = true;
            }
        } else {
            if (isInLatencyTest) {
                setMetronomePlayPauseState(false, false, false);
                isInLatencyTest = false;
            }
        }
    }

    // Native Callback: sends MIDI clock messages with their timestamp
    void triggerMidiClockMessage(final double timestamp) {
        // Raises the calling thread to maximum priority. The first call sends timestamp 0. Later
        // calls send only when the timestamp has moved forward, and every call records it.
        // Example: 0.5, 0.52, 0.51, 0.54 sends 0, 0.52 and 0.54.
        if (Thread.currentThread().getPriority() != Thread.MAX_PRIORITY) {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
        }

        if (sbMidiServiceManager == null) {
            return;
        }

        if (this.lastMidiTimestamp > 0 && timestamp - this.lastMidiTimestamp > 0) {
            sbMidiServiceManager.sendMidiClockMessageWithTimestamp(timestamp);
        } else if (this.lastMidiTimestamp == 0) {
            sbMidiServiceManager.sendMidiClockMessageWithTimestamp(0);
        }

        this.lastMidiTimestamp = timestamp;
    }

    /**
     * Binder returned from onBind. getService hands bound clients the running service instance.
     */
    public class LocalBinder extends Binder {
        public SBService getService() {
            return SBService.this;
        }
    }

}
