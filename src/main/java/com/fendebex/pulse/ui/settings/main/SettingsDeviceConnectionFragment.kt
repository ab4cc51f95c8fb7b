package com.fendebex.pulse.ui.settings.main

private const val CORE_TROUBLESHOOTING_URL = "https://support.vendor.example/hc/en-us/articles/14659487836313"
/**
 * Both delays are in milliseconds: 200 ms settle, 15,000 ms search.
 */
private const val DEVICE_CONNECTION_SETTLE_MILLIS = 200L
private const val DEVICE_SEARCH_TIMEOUT_MILLIS = 15_000L
private const val PULSE_TROUBLESHOOTING_URL = "https://support.vendor.example/hc/en-us/articles/14731226935833"
/**
 * State keys for the connection attempt in progress.
 */
private const val STATE_CONNECTING_ADDRESS = "settings_connection.connecting_address"
private const val STATE_CONNECTING_ATTEMPT_TOKEN = "settings_connection.connecting_attempt_token"
private const val STATE_CONNECTING_DEVICE = "settings_connection.connecting_device"
