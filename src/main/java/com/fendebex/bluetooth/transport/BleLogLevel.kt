/*
 * Declares four log severities, listed from DEBUG up to ERROR.
 */
package com.fendebex.bluetooth.transport

enum class BleLogLevel {
    DEBUG,
    INFO,
    WARNING,
    ERROR,
}
