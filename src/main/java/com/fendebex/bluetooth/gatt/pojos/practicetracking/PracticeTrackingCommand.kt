package com.fendebex.bluetooth.gatt.pojos.practicetracking

/**
 * Raw practice-tracking command values, the first byte of a frame on the practice tracking
 * characteristic. As with StepCounterCommand, the commands the app sends have the high bit set and
 * the ones the device sends don't; 0 is no command.
 */
enum class PracticeTrackingCommand(val command: Int) {
	SYNC_SESSIONS(0x01),
	RECEIVE_ACTIVE_SESSION_FROM_REQUEST(0x02),
	RECEIVE_ACTIVE_SESSION_NO_REQUEST(0x03),
	RECEIVE_END_SESSION(0x04),
	RECEIVE_EDIT_SESSION(0x05),
	RECEIVE_PAUSE_EVENT(0x06),
	RECEIVE_CONTINUE_EVENT(0x07),
	RECEIVE_DELETE_SESSION(0x08),
	NO_ACTIVE_SESSION(0x09),
	SEND_REQUEST_CACHED_SESSION(0x80),
	SUCCESS(0x81),
	SEND_REQUEST_ACTIVE_SESSION(0x82),
	SEND_ACTIVE_SESSION(0x83),
	SEND_ACTIVE_SESSION_ENDED(0x84),
	SEND_PAUSE_EVENT(0x85),
	SEND_CONTINUE_EVENT(0x86),
	SEND_INSTRUMENT(0x87),
	SEND_STREAK(0x88)
}
