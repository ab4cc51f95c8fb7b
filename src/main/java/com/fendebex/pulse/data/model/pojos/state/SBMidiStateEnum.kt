/*
 * Lists the states that SBMidiStateLiveData can hold; that holder starts at UNKNOWN.
 */
package com.fendebex.pulse.data.model.pojos.state

enum class SBMidiStateEnum { UNKNOWN, NOT_SUPPORTED, DISABLED, ENABLED, CONNECTING, CONNECTED, CONNECTED_WITH_EXTERNAL_SYNC }
