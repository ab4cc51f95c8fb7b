/*
 * Identifies one MIDI port by its device info, selector type and port index, with equals and
 * hashCode so that wrappers can be matched in lists and sets. Devices are compared by id, not by
 * object. A fresh MidiDeviceInfo for the same device therefore still equals an older wrapper with
 * the same type and index.
 */
package com.fendebex.pulse.utilities.midi.common;

import android.media.midi.MidiDeviceInfo;

import java.util.Objects;

/**
 * One port of a MIDI device, as a selector lists it: device, selector type, port index.
 */
public class MidiPortWrapper {
  private final MidiDeviceInfo mInfo;
  private final int mType;
  private final int mPortIndex;

  public MidiPortWrapper(MidiDeviceInfo info, int type, int portIndex) {
    mInfo = info;
    mType = type;
    mPortIndex = portIndex;
  }

  public MidiDeviceInfo getDeviceInfo() {
    return mInfo;
  }

  public int getType() {
    return mType;
  }

  public int getPortIndex() {
    return mPortIndex;
  }

  @Override
  public boolean equals(Object other) {
    if (!(other instanceof MidiPortWrapper)) return false;
    MidiPortWrapper that = (MidiPortWrapper) other;
    return mType == that.mType && mPortIndex == that.mPortIndex
        && (mInfo == null ? that.mInfo == null : that.mInfo != null && mInfo.getId() == that.mInfo.getId());
  }

  @Override
  public int hashCode() {
    // A null device hashes as -1. This matches equals, which treats two null devices as equal.
    return Objects.hash(mInfo == null ? -1 : mInfo.getId(), mType, mPortIndex);
  }
}
