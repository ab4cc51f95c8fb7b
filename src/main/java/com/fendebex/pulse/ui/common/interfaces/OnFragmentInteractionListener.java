package com.fendebex.pulse.ui.common.interfaces;

import com.fendebex.pulse.data.model.pojos.RevisionString;
import com.fendebex.pulse.utilities.sbpulse.PulseDevice;

/**
 * Callbacks from fragments to the host activity. Device calls name their target by its MAC
 * string; the boolean callbacks pass the new state of a setting, not a toggle request. Hosts
 * implement the callbacks their fragments send; the rest are ignored.
 */
public interface OnFragmentInteractionListener {
    void onFragmentInteraction(int action);
    void onLogout(boolean showToast, boolean removedSession);
    default void onDeviceConnect(String newDeviceAddress, String newDeviceName) {}
    default void onDeviceDisconnect(String deviceAddress) {}
    default void onDeviceInteraction(int action, PulseDevice device) {}
    default void onDiscreetModeSet(String macAddress, boolean set) {}
    default void onModalitySet(String macAddress, int modality) {}
    default void onInteractionLock(String macAddress, boolean tapLocked, boolean wheelLocked) {}
    default void onRetainPulseMetronomeSettings(boolean retain) {}
    default void onWaveformSet(String macAddress, int[] waveforms, int selected) {}
    default void onHapticEffectSet(String macAddress, int[] waveforms, int pulseLevel) {}
    default void onRGBSent(String macAddress, int accent, int color, RevisionString hardwareRevision) {}
    default void onLatencyAdjustment(int latencyMs) {}
    default void onLatencyTest(boolean start) {}
    default void onMetronomeMute(boolean mute) {}
    default void onMetronomeToneSet(boolean isSubdivision, int accent, int toneId) {}
    default void onAbletonLinkEnabled(boolean enabled) {}
    default void onAbletonLinkInAppNotificationsEnabled(boolean enabled) {}
}
