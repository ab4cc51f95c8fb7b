/*
 * Saves every session in a sync payload on the main thread. Each proto session is converted, then
 * saved with its instrument when it has an instrument id and the lookup succeeds, and with no
 * instrument otherwise.
 */
package com.fendebex.pulse.ui.tracking.util

import android.content.Context

import com.fendebex.bluetooth.gatt.pojos.proto.ProtoPractice

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun practiceTrackingReceivedSyncSessions(
  practice: ProtoPractice,
  appContext: Context?
) {
  withContext(Dispatchers.Main) {
    // A null or empty sessions list does nothing. When a session is saved, appContext must not be
    // null, or the !! throws.
    practice.sessions?.let { protoSessions ->
      if (protoSessions.isNotEmpty()) {
        protoSessions.forEach { protoSession ->
          val parseSession =
            PracticeTrackingConverter.convertProtoSessionToParseSession(protoSession)

          // Both lookup callbacks save the session, so a failed lookup still keeps it, just
          // without an instrument.
          if (protoSession.instrument_id.isNullOrEmpty().not()) {
            TrackingManager.getInstrumentById(
              protoSession.instrument_id!!,
              { instrument ->
                TrackingManager.savePracticeTrackingSession(
                  appContext!!,
                  parseSession,
                  instrument
                )
              },
              {
                TrackingManager.savePracticeTrackingSession(
                  appContext!!,
                  parseSession,
                  null
                )
              })
          } else {
            TrackingManager.savePracticeTrackingSession(
              appContext!!,
              parseSession,
              null
            )
          }
        }
      }
    }
  }
}
