/*
 * Holds exactly sixteen application IDs, each from 0 to 15, as a read-only list, and compares
 * instances only by that list. The codec packs these IDs two to a byte, so a payload is eight
 * bytes.
 */
package com.fendebex.bluetooth.wearable.settings.appdock

import java.util.Collections

/** Sixteen nibble-encoded App Dock slots. */
public class AppDockConfiguration(appIds: List<Int>) {

    public val appIds: List<Int>

    init {
        require(appIds.size == APP_ID_COUNT) {
            "An App Dock configuration must contain exactly $APP_ID_COUNT application IDs."
        }
        require(appIds.all { it in MINIMUM_APP_ID..MAXIMUM_APP_ID }) {
            "Every App Dock application ID must fit in one four-bit nibble."
        }
        // Copies the list before wrapping it, so later changes to the caller's list do not reach
        // this configuration.
        this.appIds = Collections.unmodifiableList(appIds.toList())
    }

    override fun equals(other: Any?): Boolean =
        other is AppDockConfiguration && appIds == other.appIds

    override fun hashCode(): Int = appIds.hashCode()

    /**
     * Prints only the count, never the IDs themselves.
     */
    override fun toString(): String = "AppDockConfiguration(appIdCount=${appIds.size})"

    public companion object {
        public const val APP_ID_COUNT: Int = 16
        public const val MINIMUM_APP_ID: Int = 0
        public const val MAXIMUM_APP_ID: Int = 15
        /**
         * Two IDs share one byte, so 16 / 2 = 8 bytes.
         */
        public const val PAYLOAD_SIZE_BYTES: Int = APP_ID_COUNT / 2
    }
}
