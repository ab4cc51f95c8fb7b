/*
 * Integer identifiers for debug actions, numbered from 0 for unknown up to 4 for enabling factory
 * reset.
 */
package com.fendebex.bluetooth.constants;

public interface SbPulseBleDebugConstants {

    int sbDebugIdentifierUnknown = 0;
    int sbDebugIdentifierMotorRecalibration = 1;
    int sbDebugIdentifierCapSenseRecalibration = 2;
    int sbDebugIdentifierResetUserSettings = 3;
    int sbDebugIdentifierEnableFactoryReset = 4;
}
