package com.fendebex.pulse.utilities.bluetooth.fota;

import java.util.UUID;

/**
 * UUIDDatabase presets all the required UUID for OTA Support
 */
public class UUIDDatabase {

    /**
     * Over the air update Service UUID
     */
    public  static final UUID UUID_OTA_UPDATE_SERVICE                 = UUID.fromString("00060000-f8ce-11e4-abf4-0002a5d5c51b");

    /**
     * Over the air update Characteristic UUID
     */
    public  static final UUID UUID_OTA_UPDATE_CHARACTERISTIC          = UUID.fromString("00060001-f8ce-11e4-abf4-0002a5d5c51b");

    /**
     * Holds the same UUID as UUID_OTA_UPDATE_CHARACTERISTIC, so both names match one
     * characteristic; changing only one would make them refer to different characteristics.
     */
    public  static final UUID UUID_OTA_CHARACTERISTIC                 = UUID.fromString("00060001-f8ce-11e4-abf4-0002a5d5c51b");

    /**
     * Over the air update Client Characteristic Configuration Descriptor
     */
    public  static final UUID UUID_CLIENT_CHARACTERISTIC_CONFIG       = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
}
