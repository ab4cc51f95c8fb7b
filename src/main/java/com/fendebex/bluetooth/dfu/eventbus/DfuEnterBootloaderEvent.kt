/*
 * Event carrying whether entering the bootloader succeeded.
 */
package com.fendebex.bluetooth.dfu.eventbus

class DfuEnterBootloaderEvent(val wasSuccess: Boolean)
