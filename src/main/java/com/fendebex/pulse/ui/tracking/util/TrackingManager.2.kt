package com.fendebex.pulse.ui.tracking.util

import android.app.Activity
import com.fendebex.bluetooth.gatt.pojos.proto.ProtoPractice
import com.fendebex.commons.parse.sendErrorToFireBase
import com.fendebex.commons.util.NetworkUtils
import com.fendebex.pulse.ui.tracking.model.PracticeTrackingSession
import com.fendebex.pulse.ui.tracking.model.TrackingSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object TrackingManager {

    fun startNewSession(
        session: ProtoPractice.Session,
        practiceTrackingSession: PracticeTrackingSession,
        activity: Activity
    ) {
        // The body runs on the main thread because it reads strings from the activity and shows a
        // snackbar.
        CoroutineScope(Dispatchers.IO).launch {
            withContext(Dispatchers.Main) {

                // A null or blank instrument id, or a failed lookup, clears any instrument already
                // on the session.
                if (!session.instrument_id.isNullOrEmpty())
                    getInstrumentById(session.instrument_id!!,
                        {
                            practiceTrackingSession.instrumentForUser = it
                        },
                        {
                            practiceTrackingSession.instrumentForUser = null
                        })
                else
                    practiceTrackingSession.instrumentForUser = null

                startTracking(activity)

                //save start time of tracking session
                saveTrackingStartedTime(
                    activity,
                    practiceTrackingSession.startDate.time
                )

                TrackingSession.setPracticeSessionModel(practiceTrackingSession)

                //record last user interaction time
                PracticeSessionActivityUpdates.recordInteractionAndSave(activity)

                //send active practice session to core
                sendActiveSessionToCore(activity, practiceTrackingSession)

                //show snackbar message
                activity.getString(
                    com.fendebex.commons.R.string.PRACTICE_SESSION_STARTED_POPUP
                ).also {
                    showSnack(
                        activity, it, com.fendebex.pulse.R.drawable.ic_snackbar_tick
                    )
                }

                // When online, the session is saved at once; when offline, it is queued to save
                // later. In both cases a non-null error from the callback is reported to Firebase.
                if (NetworkUtils.isNetworkAvailable(activity)) {
                    practiceTrackingSession.saveInBackground {
                        it?.also {
                            sendErrorToFireBase(it, activity)
                        }
                    }
                } else {
                    practiceTrackingSession.saveEventually {
                        it?.also {
                            sendErrorToFireBase(it, activity)
                        }
                    }
                }
            }
        }
    }
}
