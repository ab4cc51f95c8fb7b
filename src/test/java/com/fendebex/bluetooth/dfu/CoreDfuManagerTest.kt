/*
 * Pins down CoreDfuManager.incrementMacAddressByOne: the last byte of a colon-separated hex
 * address goes up by one and stays two uppercase hex digits.
 */
package com.fendebex.bluetooth.dfu

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The address rule needs no app: a plain Application stands in for the manifest's. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CoreDfuManagerTest {

    @Test
    fun bootloaderAddressIsTheMacWithItsLastByteIncremented() {
        assertEquals("AA:BB:CC:DD:EE:0B", CoreDfuManager.incrementMacAddressByOne("AA:BB:CC:DD:EE:0A"))
        // 0F becomes 10, so the increment is hexadecimal, not decimal.
        assertEquals("AA:BB:CC:DD:EE:10", CoreDfuManager.incrementMacAddressByOne("AA:BB:CC:DD:EE:0F"))
    }

    @Test
    fun lastByteWrapsWithoutCarry() {
        // FF becomes 00, and the EE before it stays unchanged.
        assertEquals("AA:BB:CC:DD:EE:00", CoreDfuManager.incrementMacAddressByOne("AA:BB:CC:DD:EE:FF"))
    }

    @Test
    fun nullOrEmptyAddressGivesEmptyString() {
        // Null and empty input give an empty string rather than an exception.
        assertEquals("", CoreDfuManager.incrementMacAddressByOne(null))
        assertEquals("", CoreDfuManager.incrementMacAddressByOne(""))
    }
}
