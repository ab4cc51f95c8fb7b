package com.fendebex.bluetooth.dfu.pulseutils

/**
 * One flash row of a Pulse firmware file (.cyacd data line), sent to the device row by row.
 * Fields are public and read directly (also from Java).
 */
class PulseDfuFlashRowModel {
    /** Row number as its four hex digits, e.g. "001A". */
    @JvmField var rowNo: String = ""
    @JvmField var dataLength: Int = 0
    @JvmField var data: ByteArray = ByteArray(0)
    @JvmField var arrayId: Int = 0
    @JvmField var rowCheckSum: Int = 0
}
