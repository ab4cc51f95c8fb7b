/*
 * Decodes bootloader replies into named string extras for the update step that is waiting for
 * them. A reply is read the same way a request frame is built: status in byte 1, data length low
 * byte first in bytes 2 and 3, data from byte 4. The extras that get filled depend on the state
 * stored before the command was written, so a stale state puts a reply under the wrong keys.
 */
package com.fendebex.bluetooth.dfu.pulseutils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.fendebex.commons.util.ContextUtils
import com.fendebex.commons.util.SbLog
import com.fendebex.commons.util.SharedPreferencesUtils

/**
 * Receives the bootloader's replies from the DFU characteristic (ACTION_OTA_DATA_AVAILABLE) and
 * turns each into a local ACTION_OTA_STATUS broadcast whose extras are the ones the command sent
 * last (the state in PREF_BOOTLOADER_STATE) answers with.
 */
class PulseDfuResponseReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != ACTION_OTA_DATA_AVAILABLE) return
        // A broadcast without the reply bytes is dropped, and no status broadcast follows.
        val response = intent.getByteArrayExtra(EXTRA_BYTE_VALUE) ?: return
        @Suppress("DEPRECATION")
        val targetClass = intent.getSerializableExtra(EXTRA_CLASS) as? Class<*>
        val state = SharedPreferencesUtils.getString(context, "PREF_BOOTLOADER_STATE")
        val extras = Bundle()

        // State "59" is EXIT_BOOTLOADER (0x3B) written in decimal. That reply is passed on whole
        // as hex, with no length or status check.
        if (state == "59") {
            extras.putString("$PREFIX.EXTRA_VERIFY_EXIT_BOOTLOADER", BootLoaderUtils.toHex(*response))
        } else if (response.size >= 4) {
            val status = BootLoaderUtils.toHex(response[1])
            // The length is little-endian: bytes 05 00 give 5.
            val length = (response[2].toInt() and 0xFF) or ((response[3].toInt() and 0xFF) shl 8)
            // The range is clamped to the bytes actually received. A length of 5 in an 8-byte
            // reply yields only 4 data bytes, so a branch below that needs more adds nothing.
            val data = response.copyOfRange(4, minOf(response.size, 4 + length))
            when (state) {
                "56" -> if (data.size >= 5) {
                    // The silicon id comes low byte first; the file header writes it high byte first.
                    extras.putString("$PREFIX.EXTRA_SILICON_ID", BootLoaderUtils.toHex(data[3], data[2], data[1], data[0]))
                    extras.putString("$PREFIX.EXTRA_SILICON_REV", BootLoaderUtils.toHex(data[4]))
                }
                "50" -> if (data.size >= 4) {
                    // Start and end rows are two bytes each, low byte first: 1A 00 gives "26".
                    extras.putString("$PREFIX.EXTRA_START_ROW", readShort(data, 0).toString())
                    extras.putString("$PREFIX.EXTRA_END_ROW", readShort(data, 2).toString())
                }
                "55" -> extras.putString("$PREFIX.EXTRA_SEND_DATA_ROW_STATUS", status)
                "57" -> extras.putString("$PREFIX.EXTRA_PROGRAM_ROW_STATUS", status)
                "58" -> {
                    extras.putString("$PREFIX.EXTRA_VERIFY_ROW_STATUS", status)
                    if (data.isNotEmpty()) {
                        extras.putString("$PREFIX.EXTRA_VERIFY_ROW_CHECKSUM", BootLoaderUtils.toHex(data[0]))
                    }
                }
                "49" -> if (data.isNotEmpty()) {
                    extras.putString("$PREFIX.EXTRA_VERIFY_CHECKSUM_STATUS", BootLoaderUtils.toHex(data[0]))
                }
            }
            // Any non-zero status byte adds EXTRA_ERROR_OTA on top of whatever the state's branch
            // put in.
            if (response[1].toInt() != 0) {
                extras.putString("$PREFIX.EXTRA_ERROR_OTA", status)
            }
        } else {
            SbLog.loge(TAG, "Bootloader reply too short: ${BootLoaderUtils.toHex(*response)}")
            return
        }
        // The Bundle is broadcast even when it is empty, for example when the state matches no
        // branch.
        ContextUtils.createIntentAndBroadcastLocally(context, ACTION_OTA_STATUS, extras, targetClass)
    }

    private fun readShort(data: ByteArray, offset: Int): Int =
        (data[offset].toInt() and 0xFF) or ((data[offset + 1].toInt() and 0xFF) shl 8)

    companion object {
        private const val TAG = "PulseDfuResponseReceiver"
        private const val PREFIX = "com.cypress.cysmart.backgroundservices"
        const val ACTION_OTA_DATA_AVAILABLE = "com.fendebex.bluetooth.fota.constants.ACTION_OTA_DATA_AVAILABLE"
        const val ACTION_OTA_STATUS = "com.example.bluetooth.le.ACTION_OTA_STATUS"
        private const val EXTRA_BYTE_VALUE = "$PREFIX.EXTRA_BYTE_VALUE"
        private const val EXTRA_CLASS = "extraClass"
    }
}
