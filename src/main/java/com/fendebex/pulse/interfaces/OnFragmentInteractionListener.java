package com.fendebex.pulse.interfaces;

import com.fendebex.pulse.bluetooth.PulseDevice;

/**
 * This interface must be implemented by activities that contain this
 * fragment to allow an interaction in this fragment to be communicated
 * to the activity and potentially other fragments contained in that
 * activity.
 * <p>
 * See the Android Training lesson <a href=
 * "http://developer.android.com/training/basics/fragments/communicating.html"
 * >Communicating with Other Fragments</a> for more information.
 */
public interface OnFragmentInteractionListener {
    /**
     * Callbacks from fragments to the host activity. Device calls name their target by its MAC
     * string.
     */
    void onFragmentInteraction(int action);
    void onConnect(String address, String pulseMac, int cmd);
    void onRGBSent(String pulseMac, int col1, int col2);
    void onChangeToFOTAMode(String pulseMac);
    void onDeviceInteraction(int action, PulseDevice device);
    void onConnectToFota(String pulseMac);
    /**
     * The boolean callbacks pass the new state of a setting, not a toggle request.
     */
    void onScreenAlwaysOn(boolean screenAlwaysOn);
    void onFullScreenOptionChanged(boolean fullScreenOption);
    void onFlashLedChanged(boolean flashLedOption);
    void onMetronomeMute(boolean metronomeMute);
    void onWaveformSet(String pulseMac, int[] waveform, int id);
    void onMetronomeToneSet(boolean isSubdivision, int pitch, String displayName);
    void onLogout(boolean isLogout);
    void onDrawerToggleEnable(boolean enable);
    void onDiscreetModeSet(String pulseMac, boolean set);
    void onNameSet(String deviceName, String pulseMAc);
    void onDeviceDisconnect(String pulseMAc);
}
