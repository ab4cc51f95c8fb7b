/*
 * Connects the Java side to the native pulseengine library. The static block loads it once per
 * class loader, falling back to a temporary copy when another class loader already holds the file.
 * Native methods drive the engine, while the public instance methods relay engine events to the
 * MainService kept in a static weak reference. attach must run before events can reach a service,
 * and detach clears the reference only if it still points at the given service. Callbacks that
 * need the service skip forwarding when none is attached.
 */
package com.fendebex.pulse.services;

import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;

import com.fendebex.pulse.utilities.MetronomeConfigChangeSource;

import java.lang.ref.WeakReference;

/**
 * Native boundary companion for {@link MainService}: declares the JNI methods and
 * forwards callbacks to the attached {@code MainService} instance via {@code serviceRef}.
 */
public class MainServiceJniBridge {

    static {
        try {
            System.loadLibrary("pulseengine");
        } catch (UnsatisfiedLinkError e) {
            // A JVM binds a library file to the first class loader that loads it. On the host
            // (Robolectric) each sandbox has its own class loader, so a later one loads a copy.
            if (!String.valueOf(e.getMessage()).contains("another classloader")) throw e;
            loadCopy(e);
        }
    }

    private static void loadCopy(UnsatisfiedLinkError cause) {
        // This is the platform file name of the library, for example libpulseengine.so on Linux.
        String name = System.mapLibraryName("pulseengine");
        // Searches the java.library.path entries in order and loads from the first directory whose
        // copy succeeds.
        for (String dir : System.getProperty("java.library.path", "").split(java.io.File.pathSeparator)) {
            java.io.File lib = new java.io.File(dir, name);
            if (!lib.isFile()) continue;
            try {
                // A new file path counts as a different library file to the JVM, so this copy can
                // be bound to the current class loader. deleteOnExit removes it on normal JVM
                // exit.
                java.io.File copy = java.io.File.createTempFile("pulseengine", ".so");
                copy.deleteOnExit();
                java.nio.file.Files.copy(lib.toPath(), copy.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                System.load(copy.getAbsolutePath());
                return;
            } catch (java.io.IOException io) {
                // Copy failures are kept on the original error, and the next directory is tried.
                cause.addSuppressed(io);
            }
        }
        // Reached when no directory held the file or every copy failed. An UnsatisfiedLinkError
        // from System.load itself is not caught and propagates directly.
        throw cause;
    }

    /**
     * Instance native methods like this one receive this bridge object on the native side, unlike
     * the static ones.
     */
    public native AudioTrack nativeCreateEngine(int sampleRate, int numChannels, int minStreamBufferSize, int streamMaxReadBufferSizeInBytes,
                                              int outputSecondaryArrayLength, boolean timerStart10bpmGreater, int [] noBeatIndexArray);

    public native boolean nativeBootMetronomeCallback();

    public static native void nativeAdjustUserSelectedLatency(int msOffset);

    public static native int nativePlay(boolean play);

    public static native void nativePreroll();

    public native void nativePrelisten(int ab, boolean lastSoundChanged);

    public static native boolean nativeGetMetronomeState();

    public static native double nativeGetMetronomePhase();

    public static native double nativeGetBeatTime();

    public static native float nativeGetTimestamp();

    public static native void nativeSetMetronomePhaseFromSPP(float phase_adjustment);

    public static native int nativeGetCountInBars();

    public static native void nativeTap(double phaseAdjustment, int noBeatBarCount);

    public static native void nativeSetFloatBuffer(float [] floatArray, float gainIndex,  int strongStream, int weakStream, int strongDenominator, int weakNumerator);

    public static native void nativeSetRhythm(float bpm, int numBeats, int [] accentIndex, int [] subdivisionsPerBar);

    public static native void nativeSetBPM(float bpm);

    public static native void nativeSetNumerator(int numerator);

    public static native void nativeSetDenominator(int denominator);

    public static native void nativeSetSubdivision(int subdivision);

    public static native void nativeSetAccentVolume(int strongWeak, float accentVolume);

    public static native void nativeSetAccent(int highLow, int accent);

    public static native void nativeSetMute(boolean mute);

    public static native int nativeNumPeersConnectedToLinkSession();

    public static native void nativeEnableAbletonLink(boolean connect);

    public static native void nativeShutdown();

    public static native void nativeSetCountInEnabled(boolean enabled);

    public static native void nativeSetCountInBars(int countInBarsValue);

    public static native void nativeSetMidiClockInputSyncEnabled(boolean enabled);

    public static native void nativeSetMidiClockOutputSyncEnabled(boolean enabled);

    public static native void nativeClearMidiSyncQueues();

    public static native void nativeResetMidiClockStreamBeatNumber();

    public static native boolean nativeIsTapTimerActive();

    public static native boolean nativeIsMetronomePhaseAdjusting();

    public static native boolean nativeIsDVCLoadedInMemory();

    public static native void nativeInitSBTickAudioStructureForDVCOnAppStart(final int samplingRate, final int channelCount);

    public static native void nativeSetCountInVoiceEnabled(boolean enabled);

    public static native void nativeSetSBPSyncInterval(float phaseCorrection);

    public static native void nativeUpdateTapTimerState(boolean isActive);

    public static native void nativeSetSBPTapLatency(float tapLatencyMs);

    private static WeakReference<MainService> serviceRef;
    /**
     * Returns null both before attach and after the service has been garbage-collected, since the
     * weak reference does not keep it alive.
     */
    private static MainService svc() { return serviceRef != null ? serviceRef.get() : null; }
    public static void attach(MainService service) { serviceRef = new WeakReference<>(service); }
    /**
     * Compares by identity, so detaching a service that was already replaced leaves the newer
     * reference in place.
     */
    public static void detach(MainService service) { if (serviceRef != null && serviceRef.get() == service) serviceRef = null; }

    private static final String TAG = "MS-JNI-BRIDGE";
    private static long lastMidiLogMs = 0L;
    private static long lastMidiWarnLogMs = 0L;
    private static long lastPhaseLogMs = 0L;

    public void sendClassicSyncMessageToAll() {
        MainService s = svc();
        if (s != null) MainServiceDeviceCommunicationKt.sendClassicSyncMessageToAll(s);
    }

    public void triggerMidiClockMessage(double delayTimeInMs) {
        // The engine's clock falls delayTimeInMs from now; the MIDI output sends it at that time (in seconds).
        com.fendebex.pulse.utilities.midi.SBMidiServiceManager midi =
                com.fendebex.pulse.utilities.midi.SBMidiServiceManager.Companion.getInstanceForVirtualMidiService();
        // The target time is in nanoTime seconds plus the delay; for example, a 250 ms delay adds
        // 0.25 s. Nothing is sent when no virtual MIDI service instance is returned.
        if (midi != null) midi.sendMidiClockMessageWithTimestamp(System.nanoTime() / 1e9 + delayTimeInMs / 1000.0);
    }

    public void broadcastTick(int sound, int N, int barCount, int bar, int numerator, boolean isAccent) {
        MainService s = svc();
        if (s != null) MainServiceBroadcastsKt.broadcastTick(s, sound, N, barCount, bar, numerator, isAccent);
    }

    public void tapTimerCallback(float bpm) {
        MainService s = svc();
        // A bpm of zero or below is skipped, which also avoids dividing by zero.
        if (s != null && bpm > 0.0f) {
            // Gives milliseconds per beat, truncated: 120 bpm gives 500, and 90 bpm gives 666.66…
            // which becomes 666.
            int nativeDurationOfTapTimerMs = (int) (60.0f / bpm * 1000.0f);
            MainServiceNotificationUiKt.postStartTapTimers(s, nativeDurationOfTapTimerMs);
        }
    }

    public void bpmCallback(float BPMCorrect, boolean isExternalBPM) {
        MainService s = svc();
        if (s != null) {
            // The change source tells external sync apart from tap tempo.
            MainServiceMetronomeCoreKt.setBpm(s, BPMCorrect, isExternalBPM ? MetronomeConfigChangeSource.FROM_NATIVE_LINK_OR_MIDI_EXT_SYNC : MetronomeConfigChangeSource.FROM_NATIVE_TAP);
            // The external-tempo UI post happens only when getMcPrelistenOriginalLoadRhythm
            // returns null.
            if (isExternalBPM && MainServiceMetronomeCoreKt.getMcPrelistenOriginalLoadRhythm() == null) {
                MainServiceNotificationUiKt.postAbletonLinkBpmCallback(s, BPMCorrect);
            }
        }
    }

    /**
     * Called from native layer
     */
    public void setMetronomePrerollFromJNI() {
        MainService s = svc();
        if (s != null) s.setMetronomePreroll(true, true);
    }

    public void setMetronomeStartFromJNI() {
        MainService s = svc();
        if (s != null) s.setMetronomePlayPauseState(true, true, false);
    }

    public void setMetronomeStopFromJNI() {
        MainService s = svc();
        if (s != null) s.setMetronomePlayPauseState(false, true, false);
    }

    public void changeAbletonLinkConnectionAndPeersStatus(int numPeers) {
        MainService s = svc();
        if (s != null) {
            // Any failure setting the count is swallowed so the connection and peer-count posts
            // still run.
            try { s.setAbletonPeersConnectedCount(numPeers); } catch (Throwable ignore) {}
            // Connected means at least one peer; for example, 0 peers posts false.
            MainServiceNotificationUiKt.postAbletonLinkConnected(s, numPeers > 0);
            MainServiceNotificationUiKt.postAbletonLinkNumPeersConnected(s, numPeers);
        }
    }

    /**
     * Applies the count-in state on the main thread after a short delay.
     */
    public void countInSBPCallback(boolean isPlaying) {
        MainService s = svc();
        if (s != null) {
            // The runnable runs on the main thread 100 ms later, whatever thread called this. It
            // holds s strongly until then, so it still runs if the service is detached in the
            // meantime.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override public void run() {
                    s.setCountInExecuting(isPlaying);
                    MainServiceNotificationUiKt.postCountInState(s, isPlaying);
                    // Starting a count-in sends its config to all devices, while ending it takes
                    // the restore path instead.
                    if (isPlaying) {
                        MainServiceDeviceCommunicationKt.sendCountInConfigToAll(s);
                    } else {
                        MainServiceDeviceCommunicationKt.restoreCountInConfigForAll(s);
                    }
                }
            }, 100);
        }
    }

    public boolean incrementBarAndCheckSongDuration() {
        MainService s = svc();
        if (s != null) {
            // A missing service and any Throwable from the service both yield true.
            try { return s.incrementBarAndCheckSongDuration(); } catch (Throwable ignore) { return true; }
        }
        return true;
    }

    public void phaseUpdate(float phaseOffset) {
        long now = System.currentTimeMillis();
        // lastPhaseLogMs advances only when more than 1000 ms have passed: calls at t, t+600 and
        // t+1200 update it at t and t+1200. The first call always updates, since the field starts
        // at 0.
        if (now - lastPhaseLogMs > 1000) {
            lastPhaseLogMs = now;
        }
        MainService s = svc();
        if (s != null) s.phaseUpdate(phaseOffset);
    }

    public void prerollCallback(boolean isPreroll) {
        MainService s = svc();
        if (s != null) MainServiceNotificationUiKt.postPrerollState(s, isPreroll);
    }

    public void playCallback(boolean isPlaying, boolean isPrerollState) {
        MainService s = svc();
        if (s != null) {
            // Forwards the preroll flag as the third argument, then broadcasts the play state. The
            // second argument is true in every call from this bridge.
            s.setMetronomePlayPauseState(isPlaying, true, isPrerollState);
            MainServiceBroadcastsKt.broadcastMetronomePlayPauseState(s, isPlaying);
        }
    }

    public void dvcFinishedLoadingCallback() {}
}
