/*
 * Tracks the system's MIDI ports through Android MIDI device callbacks: it keeps a list of
 * selectable ports of one direction, tracks the current selection and relays each change to a
 * Listener. The constructor registers for callbacks on the main looper, then replays the devices
 * already present through onDeviceAdded. Later add, remove and status callbacks update the
 * selectable list, a set of busy ports and the selection. connectTo picks ports by device name and
 * hands them to the subclass through onPortSelected, and close defers to onClose. Status changes
 * of the app's own MIDI device are turned into a connection state for the Listener.
 */
package com.fendebex.pulse.utilities.midi.common;

import android.media.midi.MidiDeviceInfo;
import android.media.midi.MidiDeviceStatus;
import android.media.midi.MidiManager;
import android.os.Handler;
import android.os.Looper;

import com.fendebex.commons.util.SbLog;
import com.fendebex.pulse.data.model.pojos.SBMidiObject;
import com.fendebex.pulse.data.model.pojos.state.SBMidiStateEnum;
import com.fendebex.pulse.ui.settings.app.midi.SBMidiPortIoTypeEnum;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Objects;

/**
 * The base class used to select a MIDI input or output port.
 *
 */
public abstract class MidiPortSelector extends MidiManager.DeviceCallback {

  private static final String TAG = "MidiPortSelector";
  // Name of the app's own MIDI device, which is never offered as a selectable port
  private static final String APP_MIDI_CONNECTION = "The Metronome by Fendebex";

  public final static int TYPE_OUTPUT = 1;
  public final static int TYPE_INPUT = 2;

  @Retention(RetentionPolicy.SOURCE)
  public @interface MidiPortSelectorType {}

  private @MidiPortSelectorType int midiPortSelectorType = TYPE_INPUT;
  private SBMidiPortIoTypeEnum midiPortIoType = SBMidiPortIoTypeEnum.UNKNOWN;

  /**
   * Ports seen open by another client; only filled for TYPE_OUTPUT, and it stops the same busy
   * port from being reported twice.
   */
  private HashSet<MidiPortWrapper> mBusyPorts = new HashSet<>();

  MidiManager mMidiManager;
  /**
   * Null means no port is selected; it is set by connectTo and cleared by clearSelection or by
   * removal of its device.
   */
  private MidiPortWrapper mCurrentWrapper;
  private ArrayList<MidiPortWrapper> midiPortWrappers = new ArrayList<>();
  private Listener mListener;

  /**
   * Scans for available Midi port devices and lets the users use it by connecting through Listener
   *
   * @param midiManager
   * @param midiPortSelectorType type of ports to lookup (TYPE_OUTPUT or TYPE_INPUT)
   * @param listener  listener to communicate your port device changes to the rest of the app.
   */
  public MidiPortSelector(
      MidiManager midiManager,
      int midiPortSelectorType, Listener listener) {

    this.midiPortSelectorType = midiPortSelectorType;
    mMidiManager = midiManager;
    mListener = listener;

    // Any other selector type leaves the listener-facing type as UNKNOWN.
    if (midiPortSelectorType == TYPE_OUTPUT) midiPortIoType = SBMidiPortIoTypeEnum.OUTPUT;
    else if (midiPortSelectorType == TYPE_INPUT) midiPortIoType = SBMidiPortIoTypeEnum.INPUT;

    // The callbacks run on the main thread. The listener is assigned above, before the replay
    // below, so it also hears about devices present at construction.
    mMidiManager.registerDeviceCallback(this, new Handler(Looper.getMainLooper()));


    MidiDeviceInfo[] infos = midiManager.getDevices();
    for (MidiDeviceInfo info : infos) {
      onDeviceAdded(info);
    }
  }

  public void clearSelection() {
    mCurrentWrapper = null;
  }

  private int getInfoPortCount(MidiDeviceInfo info) {
    // An output selector sends into a device's input ports, so it counts those. For example, a
    // device with 2 inputs and 1 output gives 2 wrappers here for TYPE_OUTPUT and 1 for
    // TYPE_INPUT.
    return midiPortSelectorType == TYPE_OUTPUT ? info.getInputPortCount() : info.getOutputPortCount();
  }

  @Override
  public void onDeviceAdded(MidiDeviceInfo deviceInfo) {
    final int INFO_PORT_COUNT = getInfoPortCount(deviceInfo);
    for (int i = 0; i < INFO_PORT_COUNT; i++) {

      // The app's own device is skipped. The check runs per port, so the listener gets one
      // onDeviceAdded for each port added, not one for each device.
      if (!Objects.equals(new SBMidiObject(deviceInfo).getName(), APP_MIDI_CONNECTION)) {
        MidiPortWrapper wrapper = new MidiPortWrapper(deviceInfo, midiPortSelectorType, i);
        midiPortWrappers.add(wrapper);
        if (mListener != null) mListener.onDeviceAdded(deviceInfo, midiPortIoType);
      }
    }
  }

  public interface Listener {

    void onDeviceAdded(MidiDeviceInfo info, SBMidiPortIoTypeEnum midiPortIoType);
    void onDeviceRemoved(MidiDeviceInfo info, SBMidiPortIoTypeEnum midiPortIoType);
    void onDeviceConnected(MidiDeviceInfo info, SBMidiPortIoTypeEnum midiPortIoType);
    void onDeviceBusy(boolean busy, MidiDeviceInfo info, SBMidiPortIoTypeEnum midiPortIoType);
    void onConnectionFailed(MidiDeviceInfo info, SBMidiPortIoTypeEnum midiPortIoType);

    void onAppMidiConnectionStatusChanged(SBMidiStateEnum connectionStatus);
  }

  @Override
  public void onDeviceRemoved(MidiDeviceInfo info) {

    final int INFO_PORT_COUNT = getInfoPortCount(info);
    for (int i = 0; i < INFO_PORT_COUNT; i++) {

      // A fresh wrapper is used to find the stored one, so removal depends on MidiPortWrapper's
      // equality.
      MidiPortWrapper wrapper = new MidiPortWrapper(info, midiPortSelectorType, i);

      // The selection is read before the listener runs, so the comparison below uses the selection
      // as it was before the callback.
      MidiPortWrapper currentWrapper = mCurrentWrapper;

      midiPortWrappers.remove(wrapper);
      if (mListener != null) mListener.onDeviceRemoved(info, midiPortIoType);

      if (wrapper.equals(currentWrapper)) {
        clearSelection();
      }
    }
  }

  @Override
  public void onDeviceStatusChanged(MidiDeviceStatus status) {

    if (status == null || status.getDeviceInfo() == null)
      return;

    // MIDI APP Connection
    if (Objects.equals(new SBMidiObject(status.getDeviceInfo()).getName(), APP_MIDI_CONNECTION)) {
      if(mListener == null) return;

      try {
        // Input port 0 open means external sync. Otherwise an open output port 0 means connected,
        // and neither means UNKNOWN.
        if (status.isInputPortOpen(0)) {
          // Current connection is in external clock mode
          mListener.onAppMidiConnectionStatusChanged(SBMidiStateEnum.CONNECTED_WITH_EXTERNAL_SYNC);
        } else if (status.getOutputPortOpenCount(0) > 0) {
          // Current connection is connected
          mListener.onAppMidiConnectionStatusChanged(SBMidiStateEnum.CONNECTED);
        } else {
          mListener.onAppMidiConnectionStatusChanged(SBMidiStateEnum.UNKNOWN);
        }
      } catch (ArrayIndexOutOfBoundsException e) {
        SbLog.log(TAG, e.toString());
        // When the app device has no port 0, the exception is logged and the busy tracking below
        // is skipped. On success, that tracking still runs for the app device.
        return;
      }
    }

    MidiDeviceInfo info = status.getDeviceInfo();

    if (midiPortSelectorType == TYPE_OUTPUT) {

      int infoPortCount = info.getInputPortCount();
      for (int i = 0; i < infoPortCount; i++) {
        MidiPortWrapper wrapper = new MidiPortWrapper(info, midiPortSelectorType, i);
        if (status.isInputPortOpen(i)) {
          // A port is reported only on its first open. While busy, it leaves the selectable list.
          // If it is the current selection, the open is reported as a connection rather than as
          // busy.
          if (!mBusyPorts.contains(wrapper)) {
            mBusyPorts.add(wrapper);
            midiPortWrappers.remove(wrapper);
            if (!wrapper.equals(mCurrentWrapper)) {
              if (mListener != null) {
                mListener.onDeviceBusy(true, info, midiPortIoType);
              }
            } else if (mListener != null) {
              mListener.onDeviceConnected(info, midiPortIoType);
            }
          }
        } else {
          // remove returns false for ports never marked busy, so closing an unknown port does
          // nothing. The app's own device is never put back into the list.
          if (mBusyPorts.remove(wrapper)) {
            if (!Objects.equals(new SBMidiObject(info).getName(), APP_MIDI_CONNECTION)) {
              midiPortWrappers.add(wrapper);
              if (mListener != null) {
                mListener.onDeviceBusy(false, info, midiPortIoType);
              }
            }
          }
        }
      }
    } else if (midiPortSelectorType == TYPE_INPUT) {
      int infoPortCount = info.getOutputPortCount();

      // Input selectors keep no busy state: every status change reports a connection again for
      // each port matching the selection.
      for (int i = 0; i < infoPortCount; i++) {
        MidiPortWrapper wrapper = new MidiPortWrapper(info, midiPortSelectorType, i);
        if (wrapper.equals(mCurrentWrapper) && mListener != null) {
          mListener.onDeviceConnected(info, SBMidiPortIoTypeEnum.OUTPUT);
        }
      }
    }
  }

  /**
   * Called when a port is selected.
   *
   * @param wrapper the selected port's info wrapper
   */
  public abstract void onPortSelected(MidiPortWrapper wrapper);

  /**
   * Initiates a connection to the provided MIDI device
   *
   * @param deviceInfo
   */

  public void connectTo(MidiDeviceInfo deviceInfo) {
    // The match is by device name, not identity, and wrappers of another type are skipped. Each
    // match becomes the selection and triggers onPortSelected, so a device with 3 ports ends with
    // its last port selected after 3 calls. A null deviceInfo selects nothing.
    for (MidiPortWrapper wrapper : midiPortWrappers) {
      if (deviceInfo != null) {
        if (Objects.equals(new SBMidiObject(wrapper.getDeviceInfo()).getName(), new SBMidiObject(deviceInfo).getName())) {
          if (wrapper.getType() != midiPortSelectorType) continue;

          mCurrentWrapper = wrapper;
          onPortSelected(wrapper);
        }
      }
    }
  }

  /**
   * Package-private hook that logs under the "MidiTools" tag and passes the failing device to the
   * listener with this selector's type.
   */
  void reportConnectionFailed(String error, MidiDeviceInfo wrapper) {
    SbLog.loge("MidiTools", error);
    if (mListener != null) {
      mListener.onConnectionFailed(wrapper, midiPortIoType);
    }
  }

  /**
   * Closes the MIDI device's connection
   */
  public void close() {
    // Only delegates to onClose; the selection and the callback registration are left as they are.
    onClose();
  }

  /*
   * Derived classes implement actual closing.
   */
  public abstract void onClose();
}
