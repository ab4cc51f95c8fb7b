/*
 * Ends the active practice session from an incoming proto session. On the main thread it copies
 * the instrument and end time into the app's session and publishes that session as the shared
 * model. It then announces the end to in-app listeners and to the core, shows a saved snackbar,
 * and ends the session.
 */
package com.fendebex.pulse.ui.tracking.util

import android.app.Activity

import com.fendebex.bluetooth.gatt.pojos.practicetracking.PracticeTrackingCommand
import com.fendebex.bluetooth.gatt.pojos.proto.ProtoPractice
import com.fendebex.commons.util.snackbar_manager.SnackBarManager
import com.fendebex.pulse.ui.tracking.events.PracticeTrackingEventHub
import com.fendebex.pulse.ui.tracking.model.PracticeTrackingSession
import com.fendebex.pulse.ui.tracking.model.TrackingSession

import java.util.Date

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun practiceTrackingReceivedEndSession(
  protoSession: ProtoPractice.Session,
  trackingSession: PracticeTrackingSession,
  activity: Activity
) {
  // Every step runs on the main thread, because the steps show a snackbar and change shared
  // session state.
  withContext(Dispatchers.Main) {
    // Looked up only when instrument_id is present. The success callback sets the instrument and the
    // failure callback clears it, so the session never keeps an instrument from a failed lookup.
    protoSession.instrument_id?.let { instrumentId ->
      TrackingManager.getInstrumentById(instrumentId, { instrument ->
        trackingSession.instrumentForUser = instrument
      }, { trackingSession.instrumentForUser = null })
    }

    // The proto end_date goes through createTimeStampFromCore to get the millisecond value that
    // Date takes.
    trackingSession.endDate =
      Date(
        PracticeTrackingConverter.createTimeStampFromCore(protoSession.end_date)
      )

    // This shares the same object, so the instrument callback above also changes the shared model
    // whenever it runs.
    TrackingSession.practiceSessionModel = trackingSession

    // The one ended command goes both to in-app listeners through the event hub and to the core,
    // using the activity.
    PracticeTrackingEventHub.emitPracticeTrackingCommand(PracticeTrackingCommand.SEND_ACTIVE_SESSION_ENDED)
    TrackingManager.sendPracticeTrackingCommandToCore(
      PracticeTrackingCommand.SEND_ACTIVE_SESSION_ENDED.command,
      activity
    )

    SnackBarManager.showSnackBarWithCustomIcon(
      com.fendebex.pulse.R.drawable.ic_snackbar_tick,
      activity.getString(com.fendebex.commons.R.string.PRACTICE_TRACKING_SAVED_POPUP),
      activity
    )

    // The deleted-session count is reset only in endSession's completion block, after the session
    // has ended.
    TrackingManager.endSession(activity) {
      TrackingManager.resetAutoTrackingDeletedSessionCount(activity.applicationContext)
    }
  }
}
