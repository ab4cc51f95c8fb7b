/*
 * Maps each step counter command name to its integer protocol code.
 */
package com.fendebex.bluetooth.gatt.pojos.step_counter

enum class StepCounterCommand(val command: Int) {
	SUCCESS(0x81),
	REQUEST_STEP_RECORDS(0x80),
	ON_RECEIVE_STEP_RECORDS(0x01)
}
