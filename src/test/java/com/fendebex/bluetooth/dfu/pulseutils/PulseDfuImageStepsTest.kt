/*
 * Runs CustomFileReader on a temporary one-row image file. It then feeds PulseDfuResponseReceiver
 * three reply packets built with the image's checksum type and collects the status broadcasts the
 * receiver sends. Each status is checked against the values read from the file or against the
 * reply's payload.
 */
package com.fendebex.bluetooth.dfu.pulseutils

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Looper
import com.fendebex.commons.util.ContextUtils
import com.fendebex.commons.util.SharedPreferencesUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

/**
 * A Pulse image is read as the update reads it, and the bootloader's replies, forwarded as the DFU transport forwards
 * them, come back as the status the update's steps compare with the image (silicon id and revision, row bounds).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PulseDfuImageStepsTest {
    /**
     * Prefix of the intent extra keys the receiver reads and writes.
     */
    private val prefix = "com.cypress.cysmart.backgroundservices"

    @Test
    fun imageHeaderMatchesTheBootloaderRepliesStepByStep() {
        val context = RuntimeEnvironment.getApplication()
        val image = File.createTempFile("pulse", ".cyacd").apply {
            deleteOnExit()
            writeText("1E9602AA0000\n:000010000401020304F2\n")
        }
        val reader = CustomFileReader(image.path)
        val (siliconId, siliconRev, checkSumType) = reader.analyseFileHeader()
        val row = reader.readDataLines().single()
        // The header gives silicon id, revision and checksum type, and the single row gives its
        // number and data length.
        assertEquals(listOf("1E9602AA", "00", "00", "0010", 4), listOf(siliconId, siliconRev, checkSumType, row.rowNo, row.dataLength))

        val statuses = mutableListOf<Bundle>()
        // Statuses are collected in broadcast order, so statuses[0], [1] and [2] answer the three
        // replies in turn.
        ContextUtils.registerToLocalReceiver(context, object : BroadcastReceiver() {
            override fun onReceive(c: Context, intent: Intent) { statuses += intent.extras!! }
        }, IntentFilter(PulseDfuResponseReceiver.ACTION_OTA_STATUS))
        fun reply(state: String, vararg data: Int) {
            // The state is stored before each packet is delivered, pairing the reply with the step
            // named in its trailing comment.
            SharedPreferencesUtils.setString(context, "PREF_BOOTLOADER_STATE", state)
            val payload = data.map { it.toByte() }.toByteArray()
            val packet = BootLoaderUtils.buildPacket(0, payload, checkSumType)
            PulseDfuResponseReceiver().onReceive(context, Intent(PulseDfuResponseReceiver.ACTION_OTA_DATA_AVAILABLE)
                .putExtra("$prefix.EXTRA_BYTE_VALUE", packet))
            // Idling the main looper delivers the pending local broadcast before the next reply is
            // sent.
            shadowOf(Looper.getMainLooper()).idle()
        }
        reply("56", 0xAA, 0x02, 0x96, 0x1E, 0x00) // enter bootloader: silicon id low byte first, revision
        reply("50", 0x00, 0x00, 0xFF, 0x01) // flash size: rows 0..511
        reply("58", 0x5A) // verify row: the row's checksum
        // Uppercased to compare with the header's id, since the receiver's hex, as the checksum
        // below shows, is lowercase.
        assertEquals(siliconId, statuses[0].getString("$prefix.EXTRA_SILICON_ID")!!.uppercase())
        assertEquals(siliconRev, statuses[0].getString("$prefix.EXTRA_SILICON_REV"))
        // Rows come back as decimal strings, 0 and 511.
        assertEquals(listOf("0", "511"), listOf(statuses[1].getString("$prefix.EXTRA_START_ROW"), statuses[1].getString("$prefix.EXTRA_END_ROW")))
        assertEquals(listOf("00", "5a"), listOf(statuses[2].getString("$prefix.EXTRA_VERIFY_ROW_STATUS"), statuses[2].getString("$prefix.EXTRA_VERIFY_ROW_CHECKSUM")))
    }
}
