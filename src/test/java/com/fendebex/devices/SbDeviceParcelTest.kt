/*
 * Round-trips PulseDevice and CoreDevice through an Android Parcel and checks that their fields
 * come back. It also pins a few device rules: equals and hashCode ignoring certain settings,
 * pre-release firmware parsing, battery smoothing after charging, and SemanticVersion.isUpdate.
 * Each parcel test writes, rewinds to position 0, reads, then recycles the parcel. Reading without
 * the rewind would start at the end of the written data.
 */
package com.fendebex.devices

import android.app.Application
import android.os.Parcel
import com.fendebex.devices.arch.chargeable.PulseBatteryReading
import com.fendebex.devices.arch.data.SbDeviceColor
import com.fendebex.devices.arch.enums.SbDeviceControl
import com.fendebex.devices.arch.enums.SbLanguage
import com.fendebex.devices.arch.enums.SbWristPlacement
import com.fendebex.devices.constants.SbDeviceColorConstants
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.Date

/** Device rules need no app: a plain Application stands in for the manifest's. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SbDeviceParcelTest {

    @Test
    fun aPulseDeviceKeepsItsStateAcrossAParcel() {
        // devices travel between the service and the screens as parcels
        val device = PulseDevice("AA:BB:CC:DD:EE:FF", "My Pulse")
        device.isWheelLocked = true
        device.isTapLocked = false
        device.isPlayPauseLocked = true
        device.colorAccent1 = SbDeviceColor(200, 10, 20, 30)
        device.colorAccent2 = SbDeviceColorConstants.pulsePinkTwo
        device.lastFirmwareUpdateReminderDate = Date(1_700_000_000_000L)
        device.sync.queue.skewPolarity = true
        device.sync.queue.isStable = false

        val parcel = Parcel.obtain()
        device.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        val copy = PulseDevice.CREATOR.createFromParcel(parcel) as PulseDevice
        // Recycling returns the parcel to the pool, so it comes only after the copy is read.
        parcel.recycle()

        assertEquals("My Pulse", copy.name)
        assertEquals("AA:BB:CC:DD:EE:FF", copy.macAddress)
        assertTrue(copy.isWheelLocked)
        assertFalse(copy.isTapLocked)
        assertTrue(copy.isPlayPauseLocked)
        // a red of 128 or more makes the RGBW int negative; it must still come back intact
        assertArrayEquals(SbDeviceColor(200, 10, 20, 30).bytes(), copy.colorAccent1.bytes())
        assertArrayEquals(SbDeviceColorConstants.pulsePinkTwo.bytes(), copy.colorAccent2.bytes())
        assertEquals(Date(1_700_000_000_000L), copy.lastFirmwareUpdateReminderDate)
        assertTrue(copy.sync.queue.skewPolarity)
        assertFalse(copy.sync.queue.isStable)
        // The original is compared against the copy, so any field that counts for visual state and
        // is lost in the parcel fails here.
        assertTrue(device.devicesVisualStateIsEqual(copy))
    }

    @Test
    fun aDeviceWithoutABatteryReadingReadsTheFieldsAfterItFromAParcel() {
        val device = PulseDevice("AA:BB:CC:DD:EE:04", "My Pulse")
        device.userInstallationId = "installation-1"
        device.isInUseByOwner = true
        device.isPlayPauseLocked = true

        val parcel = Parcel.obtain()
        device.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        // The copy starts with another address and name and no battery reading, and readFromParcel
        // fills this existing object. The checked fields are the ones after the battery reading,
        // so they match only if reading stays aligned when no reading is present.
        val copy = PulseDevice("AA:BB:CC:DD:EE:05", "Other")
        copy.batteryReading = null
        copy.readFromParcel(parcel)
        parcel.recycle()

        assertEquals("installation-1", copy.userInstallationId)
        assertEquals(true, copy.isInUseByOwner)
        assertTrue(copy.isPlayPauseLocked)
    }

    @Test
    fun aCoreDeviceKeepsItsLanguageAndPracticeLightAcrossAParcel() {
        val device = CoreDevice("AA:BB:CC:DD:EE:01")
        device.language = SbLanguage.german
        device.practiceTrackinLight = SbDeviceControl.on

        val parcel = Parcel.obtain()
        device.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        val copy = CoreDevice.CREATOR.createFromParcel(parcel)
        parcel.recycle()

        assertEquals(SbLanguage.german, copy.language)
        assertEquals(SbDeviceControl.on, copy.practiceTrackinLight)
    }

    @Test
    fun aPreReleaseFirmwareKeepsItsFeatures() {
        // test builds carry a dash suffix on the last part, e.g. 1.7.0-2
        val device = CoreDevice("AA:BB:CC:DD:EE:02")
        // The dash suffix is dropped, leaving 1.7.0, and the step counter is still supported.
        device.firmwareRevision = SemanticVersion("1.7.0-2")

        assertEquals("1.7.0", device.firmwareRevision.toString())
        assertTrue(device.supportsStepCounter)
    }

    @Test
    fun theBatteryLevelAfterChargingFollowsTheNewReadings() {
        val device = CoreDevice("AA:BB:CC:DD:EE:03")
        // Fifteen readings of 80 come first, then five of 85 while charging, then 84. (5 × 85 +
        // 84) / 6 is 509 / 6, about 84.8, and the expected display entry is at index 84, the whole
        // part.
        repeat(15) { device.updateBatteryPercentageWithRawValue(80) }
        device.isCharging = true
        repeat(5) { device.updateBatteryPercentageWithRawValue(85) }
        device.isCharging = false
        device.updateBatteryPercentageWithRawValue(84)

        // the average of 84 and the five charging readings, not of zeros left from before charging
        assertEquals(PulseBatteryReading.BATTERY_DISPLAY[84], device.batteryPercentage)
    }

    @Test
    fun devicesThatDifferOnlyInTheSecondAccentColourHashAlike() {
        val device = CoreDevice("AA:BB:CC:DD:EE:06")
        val other = CoreDevice("AA:BB:CC:DD:EE:06")
        // Only the second accent colour differs, yet the two devices are equal and share a hash
        // code.
        other.colorAccent2 = SbDeviceColorConstants.pulsePinkTwo

        assertEquals(device, other)
        assertEquals(device.hashCode(), other.hashCode())
    }

    @Test
    fun coreDevicesThatDifferOnlyInTheWristHashAlike() {
        val device = CoreDevice("AA:BB:CC:DD:EE:07")
        val other = CoreDevice("AA:BB:CC:DD:EE:07")
        // The same holds for the wrist placement on a CoreDevice.
        other.wristPlacement = SbWristPlacement.left

        assertEquals(device, other)
        assertEquals(device.hashCode(), other.hashCode())
    }

    @Test
    fun aPulseDeviceAndItsParcelCopyHashAlike() {
        val device = PulseDevice("AA:BB:CC:DD:EE:08", "My Pulse")

        val parcel = Parcel.obtain()
        device.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        val copy = PulseDevice.CREATOR.createFromParcel(parcel)
        parcel.recycle()

        // An untouched device and its parcel copy are equal with equal hashes, so the parcel keeps
        // every field that equals and hashCode read.
        assertEquals(device, copy)
        assertEquals(device.hashCode(), copy.hashCode())
    }

    @Test
    fun anOlderAppVersionWithAHigherIntermediatePartIsNoUpdate() {
        // 1.5.0 installed after 2.1.0 went back, though its 5 is above the 1
        assertFalse(SemanticVersion("1.5.0").isUpdate(SemanticVersion("2.1.0")))
    }
}
