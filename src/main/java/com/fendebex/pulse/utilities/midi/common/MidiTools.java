package com.fendebex.pulse.utilities.midi.common;

import android.media.midi.MidiDeviceInfo;
import android.media.midi.MidiManager;

/**
 * Utilities class used by the Midi* classes.
 *
 */
public class MidiTools {

  /**
   * Finds a specific MIDI device on the system.
   *
   * @param midiManager the System's MIDI Manager
   * @param manufacturer manufacturer name
   * @param product product name
   * @return MidiDeviceInfo in case of success, null otherwise
   */
  public static MidiDeviceInfo findDevice(MidiManager midiManager, String manufacturer, String product) {
    // Returns the first device whose manufacturer and product both match. A null manufacturer or
    // product never matches.
    MidiDeviceInfo[] infos = midiManager.getDevices();
    for (MidiDeviceInfo info : infos) {
      String manuf = info.getProperties().getString(MidiDeviceInfo.PROPERTY_MANUFACTURER);
      if (manufacturer != null && manufacturer.equals(manuf)) {
        String prod = info.getProperties().getString(MidiDeviceInfo.PROPERTY_PRODUCT);
        if (product != null && product.equals(prod)) {
          return info;
        }
      }
    }
    return null;
  }

  /**
   * Device 3, port 1 gives "3,1".
   */
  public static String buildMidiConnectionConcurrentId(int deviceId, int portId) {
    return deviceId
        + ","
        + portId;
  }
}
