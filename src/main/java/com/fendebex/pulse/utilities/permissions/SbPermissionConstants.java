/*
 * Shared constants: a settings intent action string and integer codes that tag which permission or
 * flow a request came from, so those codes should stay distinct from one another.
 */
package com.fendebex.pulse.utilities.permissions;

public class SbPermissionConstants {
  /**
   * The Android settings action that opens the notification listener access screen.
   */
  public final static String ACTION_NOTIFICATION_LISTENER =
      "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS";

  /**
   * Bluetooth permission codes run from 160 to 167, one per calling flow; 161 is declared further
   * down.
   */
  public final static int BLUETOOTH_PERMISSIONS_FROM_ON_ACTIVITY_RESULT = 160;
  public final static int BLUETOOTH_PERMISSIONS_FROM_EVENT = 162;

  public final static int BLUETOOTH_PERMISSIONS_FROM_DFU = 163;
  public final static int BLUETOOTH_PERMISSIONS_FROM_ONBOARDING = 164;
  public final static int BLUETOOTH_PERMISSIONS_FROM_METRONOME = 165;
  public final static int BLUETOOTH_PERMISSIONS_FROM_PULSE = 166;
  public final static int BLUETOOTH_PERMISSIONS_FROM_ON_BOARDING_POWER_ON = 167;

  public final static int READ_EXTERNAL_PERMISSION = 9;
  public final static int NOTIFICATION_LISTENER = 10;
  public final static int BACKGROUND_LOCATION = 11;
  public final static int BLUETOOTH_PERMISSIONS_FROM_SbPermissionUtils = 161;
  public final static int ACCESS_LOCATION = 2;
  public final static int WRITE_EXTERNAL_STORAGE = 3;
  public final static int IGNORE_BATTERY_OPTIMIZATIONS = 4;
  public final static int BLUETOOTH_PERMISSIONS = 14;
  public final static int BLUETOOTH_PERMISSIONS_OLD_DEVICE = 15;

}
