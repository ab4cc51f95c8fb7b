/*
 * The three results an unpair command can report back.
 */
package com.fendebex.bluetooth.wearable

enum class WearableUnpairCommandOutcome { ACKNOWLEDGED, UNSUPPORTED, UNAVAILABLE }
