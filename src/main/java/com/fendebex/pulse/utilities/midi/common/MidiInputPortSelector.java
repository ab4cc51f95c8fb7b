package com.fendebex.pulse.utilities.midi.common;

import android.media.midi.MidiDevice;
import android.media.midi.MidiInputPort;
import android.media.midi.MidiManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

/**
 * Selects an input port of a MIDI device and opens it; the app sends its messages through
 * {@link #getMidiSender()}.
 */
public class MidiInputPortSelector extends MidiPortSelector {
  private MidiDevice mOpenDevice;
  private MidiInputPort mInputPort;
  private int mOpenGeneration;

  public MidiInputPortSelector(MidiManager midiManager, Listener listener) {
    // Sending goes into the device's input ports, which the base class counts for TYPE_OUTPUT.
    super(midiManager, TYPE_OUTPUT, listener);
  }

  @Override
  public void onPortSelected(final MidiPortWrapper wrapper) {
    onClose();
    final int generation = ++mOpenGeneration;
    if (wrapper == null) return;
    mMidiManager.openDevice(wrapper.getDeviceInfo(), device -> {
      if (generation != mOpenGeneration) {
        if (device != null) {
          try {
            device.close();
          } catch (IOException ignored) {
          }
        }
        return;
      }
      if (device == null) {
        reportConnectionFailed("could not open " + wrapper.getDeviceInfo(), wrapper.getDeviceInfo());
        return;
      }
      mOpenDevice = device;
      mInputPort = device.openInputPort(wrapper.getPortIndex());
      if (mInputPort == null) {
        reportConnectionFailed("could not open input port " + wrapper.getPortIndex(), wrapper.getDeviceInfo());
      }
    }, new Handler(Looper.getMainLooper()));
  }

  /** The open input port, or null while none is open. */
  public MidiInputPort getMidiSender() {
    return mInputPort;
  }

  @Override
  public void onClose() {
    try {
      if (mInputPort != null) mInputPort.close();
      if (mOpenDevice != null) mOpenDevice.close();
    } catch (IOException ignored) {
    } finally {
      mInputPort = null;
      mOpenDevice = null;
    }
  }
}
