package com.fendebex.pulse.utilities.midi.common;

/**
 * MIDI message lengths by status byte (MIDI 1.0).
 */
public final class MidiConstants {
  // Note off, note on, poly pressure, control change, program change, channel pressure, pitch bend.
  private static final int[] CHANNEL_BYTE_LENGTHS = {3, 3, 3, 3, 2, 2, 3};
  // F0 sysex start, F1 time code, F2 song position, F3 song select, F4..FF one byte each.
  private static final int[] SYSTEM_BYTE_LENGTHS = {1, 2, 3, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};

  private MidiConstants() {
  }

  /**
   * The length of the message a status byte starts, status included; 0 for a data byte.
   */
  public static int getBytesPerMessage(byte statusByte) {
    int statusInt = statusByte & 0xFF;
    if (statusInt >= 0xF0) {
      return SYSTEM_BYTE_LENGTHS[statusInt & 0x0F];
    } else if (statusInt >= 0x80) {
      return CHANNEL_BYTE_LENGTHS[(statusInt >> 4) - 8];
    }
    return 0;
  }
}
