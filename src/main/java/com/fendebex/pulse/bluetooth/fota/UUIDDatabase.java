/*
 * Fixed Bluetooth UUIDs for the OTA update service, its characteristic and the standard Client
 * Characteristic Configuration descriptor.
 */
package com.fendebex.pulse.bluetooth.fota;

import java.util.UUID;

public class UUIDDatabase {

	public static final UUID UUID_OTA_UPDATE_SERVICE =
	UUID.fromString("00060000-f8ce-11e4-abf4-0002a5d5c51b");
	public static final UUID UUID_OTA_UPDATE_CHARACTERISTIC =
	UUID.fromString("00060001-f8ce-11e4-abf4-0002a5d5c51b");

	/**
	 * Holds the same value as UUID_OTA_UPDATE_CHARACTERISTIC.
	 */
	public static final UUID UUID_OTA_CHARACTERISTIC =
	UUID.fromString("00060001-f8ce-11e4-abf4-0002a5d5c51b");
	public static final UUID UUID_CLIENT_CHARACTERISTIC_CONFIG =
	UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
}
