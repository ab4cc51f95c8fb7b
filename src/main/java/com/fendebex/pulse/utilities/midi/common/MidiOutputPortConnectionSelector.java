package com.fendebex.pulse.utilities.midi.common;

import android.media.midi.MidiDeviceInfo;
import android.media.midi.MidiManager;

/**
 * Selects an output port of a MIDI device and connects it to a fixed destination port (the app's
 * own MIDI device), so the app receives what the device plays.
 */
public class MidiOutputPortConnectionSelector extends MidiPortSelector {
  private final MidiDeviceInfo mDestinationDeviceInfo;
  private final int mDestinationPortIndex;
  private final MidiPortConnector.OnPortsConnectedListener mConnectedListener;
  private MidiPortConnector mConnector;

  public MidiOutputPortConnectionSelector(MidiManager midiManager, MidiDeviceInfo destinationDeviceInfo,
      int destinationPortIndex, MidiPortConnector.OnPortsConnectedListener connectedListener,
      Listener listener) {
    // Receiving reads the device's output ports, which the base class counts for TYPE_INPUT.
    super(midiManager, TYPE_INPUT, listener);
    mDestinationDeviceInfo = destinationDeviceInfo;
    mDestinationPortIndex = destinationPortIndex;
    mConnectedListener = connectedListener;
  }

  @Override
  public void onPortSelected(MidiPortWrapper wrapper) {
    onClose();
    if (wrapper == null) return;
    mConnector = new MidiPortConnector(mMidiManager);
    mConnector.connectToDevicePort(wrapper.getDeviceInfo(), wrapper.getPortIndex(),
        mDestinationDeviceInfo, mDestinationPortIndex, mConnectedListener);
  }

  @Override
  public void onClose() {
    if (mConnector != null) {
      mConnector.close();
      mConnector = null;
    }
  }
}
