/*
 * Five integer device mode codes, 0x01 through 0x05, shared as constants through this interface.
 */
package com.fendebex.devices.constants;

public interface DeviceModes {

    public static final int sbDeviceModeMetronome = 0x01;
    public static final int sbDeviceModeDeprecated = 0x02;
    public static final int sbDeviceModePerformanceFeedback = 0x03;
    public static final int sbDeviceModeController = 0x04;
    public static final int sbDeviceModeDfu = 0x05;
}
