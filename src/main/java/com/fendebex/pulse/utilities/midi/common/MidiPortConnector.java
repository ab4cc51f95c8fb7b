/*
 * Joins an output port of a source MIDI device to an input port of a destination device in two
 * asynchronous steps, both answered on the main thread. First it opens the destination device and
 * its input port, then it opens the source and connects the chosen source port into that input
 * port. Each device and the connection are kept in fields so close() can release them. The
 * listener is told once per attempt, with null when any step fails, unless close() ran first; in
 * that case a pending callback releases what it receives and goes no further.
 */
package com.fendebex.pulse.utilities.midi.common;

import android.media.midi.MidiDevice;
import android.media.midi.MidiDeviceInfo;
import android.media.midi.MidiInputPort;
import android.media.midi.MidiManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

/**
 * Connects an output port of one MIDI device to an input port of another.
 */
public class MidiPortConnector {
  private final MidiManager mMidiManager;
  private MidiDevice mSourceDevice;
  private MidiDevice mDestinationDevice;
  private MidiDevice.MidiConnection mConnection;
  /**
   * Set by close() and never cleared, so after close() a callback releases what it opened and
   * stops; a further connectToDevicePort call on this instance opens the destination and closes it
   * again, so a new connector is needed for each attempt.
   */
  private boolean mClosed;

  public interface OnPortsConnectedListener {
    /** connection is null when the ports could not be joined. */
    void onPortsConnected(MidiDevice.MidiConnection connection, MidiDeviceInfo sourceDeviceInfo);
  }

  public MidiPortConnector(MidiManager midiManager) {
    mMidiManager = midiManager;
  }

  public void connectToDevicePort(final MidiDeviceInfo sourceDeviceInfo, final int sourcePortIndex,
      final MidiDeviceInfo destinationDeviceInfo, final int destinationPortIndex,
      final OnPortsConnectedListener listener) {
    final Handler handler = new Handler(Looper.getMainLooper());
    // With no destination there is nothing to open, so failure is reported at once, on the
    // caller's thread rather than through the handler.
    if (destinationDeviceInfo == null) {
      if (listener != null) listener.onPortsConnected(null, sourceDeviceInfo);
      return;
    }
    mMidiManager.openDevice(destinationDeviceInfo, destination -> {
      // close() ran while the device was opening; storing the device first lets close() release
      // it.
      if (mClosed) {
        mDestinationDevice = destination;
        close();
        return;
      }
      if (destination == null) {
        if (listener != null) listener.onPortsConnected(null, sourceDeviceInfo);
        return;
      }
      mDestinationDevice = destination;
      final MidiInputPort destinationPort = destination.openInputPort(destinationPortIndex);
      // No input port at that index: close() releases the destination device, then the listener
      // hears of the failure.
      if (destinationPort == null) {
        close();
        if (listener != null) listener.onPortsConnected(null, sourceDeviceInfo);
        return;
      }
      mMidiManager.openDevice(sourceDeviceInfo, source -> {
        if (mClosed) {
          mSourceDevice = source;
          // The input port is held in no field, so close() cannot reach it and it is closed here
          // by hand.
          try {
            destinationPort.close();
          } catch (IOException ignored) {
          }
          close();
          return;
        }
        // A null source leaves mConnection null, so a source that cannot be opened takes the same
        // failure path as ports that cannot be joined.
        if (source != null) {
          mSourceDevice = source;
          mConnection = source.connectPorts(destinationPort, sourcePortIndex);
        }
        if (mConnection == null) {
          try {
            destinationPort.close();
          } catch (IOException ignored) {
          }
          close();
        }
        // After a failure close() has already cleared mConnection, so the listener receives null
        // here.
        if (listener != null) listener.onPortsConnected(mConnection, sourceDeviceInfo);
      }, handler);
    }, handler);
  }

  /**
   * Closes the connection before the devices it runs between. The finally clears all three fields
   * even when a close throws, so calling close() again only sets the flag.
   */
  public void close() {
    mClosed = true;
    try {
      if (mConnection != null) mConnection.close();
      if (mSourceDevice != null) mSourceDevice.close();
      if (mDestinationDevice != null) mDestinationDevice.close();
    } catch (IOException ignored) {
    } finally {
      mConnection = null;
      mSourceDevice = null;
      mDestinationDevice = null;
    }
  }
}
