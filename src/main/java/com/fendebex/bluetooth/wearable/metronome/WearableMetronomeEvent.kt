/*
 * Defines the closed set of events a wearable metronome link can report, each tagged with a
 * connection generation and a service generation. Variants that carry a raw ByteArray override
 * equals and hashCode, so they compare by byte contents rather than array identity. Those
 * overrides mix the generations in the same fixed order as the generated ones, so equal events
 * hash alike. Variants holding only scalars, enums or nothing rely on the data class members the
 * compiler generates.
 */
package com.fendebex.bluetooth.wearable.metronome

import com.fendebex.bluetooth.transport.BleCharacteristic
import com.fendebex.bluetooth.wearable.profile.DeviceChargerState
import com.fendebex.devices.arch.enums.SbSystemOperations

/**
 * Sealed, so every subtype is declared here and a `when` over it can be exhaustive without an else
 * branch; a new variant makes each such `when` fail to compile until it handles the variant.
 */
sealed interface WearableMetronomeEvent {
    /**
     * Both generations take part in every variant's equality, so identical payloads reported under
     * different generations are distinct events.
     */
    val connectionGeneration: Long
    val serviceGeneration: Long

    data class Bpm(
        val payload: ByteArray,
        override val connectionGeneration: Long,
        override val serviceGeneration: Long,
    ) : WearableMetronomeEvent {
        /**
         * The `is Bpm` check means a Settings or Configuration with the same bytes and generations
         * is never equal to a Bpm. Two Bpm events built from separate arrays holding the same
         * bytes are equal.
         */
        override fun equals(other: Any?): Boolean =
            other is Bpm &&
                payload.contentEquals(other.payload) &&
                connectionGeneration == other.connectionGeneration &&
                serviceGeneration == other.serviceGeneration

        /**
         * Folds the fields with multiplier 31 to match equals. For example, payload byteArrayOf(5)
         * gives contentHashCode 36; with connectionGeneration 2 and serviceGeneration 3 this is
         * 31*36+2 = 1118, then 31*1118+3 = 34661. Int overflow wraps silently for large values.
         */
        override fun hashCode(): Int {
            var result = payload.contentHashCode()
            result = 31 * result + connectionGeneration.hashCode()
            result = 31 * result + serviceGeneration.hashCode()
            return result
        }
    }

    /**
     * Compares and hashes exactly like Bpm; only the type check keeps the two apart.
     */
    data class Settings(
        val payload: ByteArray,
        override val connectionGeneration: Long,
        override val serviceGeneration: Long,
    ) : WearableMetronomeEvent {
        override fun equals(other: Any?): Boolean =
            other is Settings &&
                payload.contentEquals(other.payload) &&
                connectionGeneration == other.connectionGeneration &&
                serviceGeneration == other.serviceGeneration

        override fun hashCode(): Int {
            var result = payload.contentHashCode()
            result = 31 * result + connectionGeneration.hashCode()
            result = 31 * result + serviceGeneration.hashCode()
            return result
        }
    }

    data class Configuration(
        val payload: ByteArray,
        override val connectionGeneration: Long,
        override val serviceGeneration: Long,
    ) : WearableMetronomeEvent {
        override fun equals(other: Any?): Boolean =
            other is Configuration &&
                payload.contentEquals(other.payload) &&
                connectionGeneration == other.connectionGeneration &&
                serviceGeneration == other.serviceGeneration

        override fun hashCode(): Int {
            var result = payload.contentHashCode()
            result = 31 * result + connectionGeneration.hashCode()
            result = 31 * result + serviceGeneration.hashCode()
            return result
        }
    }

    /**
     * No array field, so the compiler-generated equals, hashCode and toString already compare and
     * print by value.
     */
    data class PlayPause(
        val isPlaying: Boolean,
        override val connectionGeneration: Long,
        override val serviceGeneration: Long,
    ) : WearableMetronomeEvent

    data class SongIndexRequested(
        val songIndex: Int,
        override val connectionGeneration: Long,
        override val serviceGeneration: Long,
    ) : WearableMetronomeEvent

    /**
     * Generated toString is not overridden, so payload prints as an array reference rather than
     * its bytes; the same holds for every ByteArray variant.
     */
    data class Raw(
        val characteristic: BleCharacteristic,
        val payload: ByteArray,
        override val connectionGeneration: Long,
        override val serviceGeneration: Long,
    ) : WearableMetronomeEvent {
        /**
         * Characteristic equality delegates to BleCharacteristic's own equals, so Raw events match
         * by value only if that type defines it.
         */
        override fun equals(other: Any?): Boolean =
            other is Raw &&
                characteristic == other.characteristic &&
                payload.contentEquals(other.payload) &&
                connectionGeneration == other.connectionGeneration &&
                serviceGeneration == other.serviceGeneration

        override fun hashCode(): Int {
            // Hashing starts from the characteristic, keeping the same field order as equals.
            var result = characteristic.hashCode()
            result = 31 * result + payload.contentHashCode()
            result = 31 * result + connectionGeneration.hashCode()
            result = 31 * result + serviceGeneration.hashCode()
            return result
        }
    }

    data class SystemOperation(
        val operation: SbSystemOperations,
        override val connectionGeneration: Long,
        override val serviceGeneration: Long,
    ) : WearableMetronomeEvent

    data class PulseReadback(
        val payload: ByteArray,
        override val connectionGeneration: Long,
        override val serviceGeneration: Long,
    ) : WearableMetronomeEvent {
        override fun equals(other: Any?): Boolean =
            other is PulseReadback &&
                payload.contentEquals(other.payload) &&
                connectionGeneration == other.connectionGeneration &&
                serviceGeneration == other.serviceGeneration

        override fun hashCode(): Int {
            var result = payload.contentHashCode()
            result = 31 * result + connectionGeneration.hashCode()
            result = 31 * result + serviceGeneration.hashCode()
            return result
        }
    }

    data class BatteryLevelChanged(
        val percentage: Int,
        override val connectionGeneration: Long,
        override val serviceGeneration: Long,
    ) : WearableMetronomeEvent

    data class ChargingStateChanged(
        val state: DeviceChargerState,
        override val connectionGeneration: Long,
        override val serviceGeneration: Long,
    ) : WearableMetronomeEvent

    /**
     * The direction is kept as a raw Byte, while Wheel uses an Int; values are stored unconverted.
     */
    data class SongSwitch(
        val direction: Byte,
        override val connectionGeneration: Long,
        override val serviceGeneration: Long,
    ) : WearableMetronomeEvent

    /**
     * With no payload, two taps under the same generations are equal, so a set or
     * distinctUntilChanged collapses repeated taps into one.
     */
    data class Tap(
        override val connectionGeneration: Long,
        override val serviceGeneration: Long,
    ) : WearableMetronomeEvent

    data class Wheel(
        val direction: Int,
        override val connectionGeneration: Long,
        override val serviceGeneration: Long,
    ) : WearableMetronomeEvent

    /**
     * copy() and the constructor keep the caller's array reference; mutating it afterwards changes
     * this event's equals and hashCode, which breaks lookups in any hash-based collection already
     * holding it.
     */
    data class TimestampSync(
        val payload: ByteArray,
        override val connectionGeneration: Long,
        override val serviceGeneration: Long,
    ) : WearableMetronomeEvent {
        override fun equals(other: Any?): Boolean =
            other is TimestampSync &&
                payload.contentEquals(other.payload) &&
                connectionGeneration == other.connectionGeneration &&
                serviceGeneration == other.serviceGeneration

        override fun hashCode(): Int {
            var result = payload.contentHashCode()
            result = 31 * result + connectionGeneration.hashCode()
            result = 31 * result + serviceGeneration.hashCode()
            return result
        }
    }

    data class ClassicSyncRoundTrip(
        val payload: ByteArray,
        override val connectionGeneration: Long,
        override val serviceGeneration: Long,
    ) : WearableMetronomeEvent {
        override fun equals(other: Any?): Boolean =
            other is ClassicSyncRoundTrip &&
                payload.contentEquals(other.payload) &&
                connectionGeneration == other.connectionGeneration &&
                serviceGeneration == other.serviceGeneration

        override fun hashCode(): Int {
            var result = payload.contentHashCode()
            result = 31 * result + connectionGeneration.hashCode()
            result = 31 * result + serviceGeneration.hashCode()
            return result
        }
    }

    /**
     * Like Tap, equality rests on the two generations alone.
     */
    data class DisconnectRequested(
        override val connectionGeneration: Long,
        override val serviceGeneration: Long,
    ) : WearableMetronomeEvent
}
