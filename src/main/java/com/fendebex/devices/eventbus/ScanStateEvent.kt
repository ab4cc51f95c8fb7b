/*
 * Event with a mutable flag for whether scanning is running.
 */
package com.fendebex.devices.eventbus

class ScanStateEvent(scanning: Boolean) {

    var isScanning: Boolean = scanning
}
