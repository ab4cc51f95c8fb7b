/*
 * Starts an automatic practice session by sending it to the core on the main thread, then showing
 * a started snackbar. If the context is not an Activity, null is passed to the core call and no
 * snackbar is shown.
 */
package com.fendebex.pulse.ui.tracking.util

import android.app.Activity
import android.content.Context

import com.fendebex.commons.util.snackbar_manager.SnackBarManager
import com.fendebex.pulse.ui.metronome.MainActivity
import com.fendebex.pulse.ui.tracking.model.PracticeTrackingSession

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun startAutoPracticeSession(
  context: Context,
  session: PracticeTrackingSession
) {
  withContext(Dispatchers.Main) {
    TrackingManager.sendActiveSessionToCore(
      context as? Activity,
      session
    )

    (context as? Activity)?.let {
      // The snackbar is anchored to mainNavigationAnchor only on MainActivity; on any other
      // activity the anchor argument is null.
      SnackBarManager.showSnackBarWithCustomIcon(
        com.fendebex.pulse.R.drawable.ic_snackbar_tick,
        it.getString(com.fendebex.commons.R.string.PRACTICE_SESSION_STARTED_POPUP),
        it,
        (it as? MainActivity)?.mainNavigationAnchor
      )
    }
  }
}
