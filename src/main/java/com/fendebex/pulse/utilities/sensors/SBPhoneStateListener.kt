package com.fendebex.pulse.utilities.sensors

import android.content.Context
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import android.util.Log
import com.fendebex.commons.util.TAG
import com.fendebex.pulse.services.MainService
import java.io.Closeable

/**
 * Registers itself for call-state callbacks when constructed; close() undoes the registration and
 * drops the service reference.
 */
class SBPhoneStateListener(private var mainService: MainService?) : PhoneStateListener(), Closeable {

    init {
        // With a null service or telephony manager, no listener is registered and callbacks never
        // arrive.
        val tm = mainService?.applicationContext?.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        tm?.let {
            try {
                it.listen(this, PhoneStateListener.LISTEN_CALL_STATE)
            } catch (e: Exception) {
                // Any exception is only logged, so the object still exists but receives no
                // call-state changes.
                Log.d(TAG, e.toString())
            }
        }
    }

    /**
     * True only while this listener holds a pause it caused, so IDLE resumes only playback the
     * call interrupted.
     */
    var wasPreviouslyPlaying = false
    private val isMetronomePlaying: Boolean
        get() = mainService?.isMetronomePlaying() ?: false

    private fun setMetronomeOnOff(isPlaying: Boolean) {
        mainService?.setMetronomePlayPauseState(isPlaying, false, false)
    }

    private fun stopMetronomeIfPlaying() {
        if (isMetronomePlaying) {
            setMetronomeOnOff(false)
            // Example: playing, then OFFHOOK pauses it and sets this to true; the following IDLE
            // restarts playback and clears it.
            wasPreviouslyPlaying = true
        }
    }

    // Pauses the metronome when a call goes off-hook and resumes it once the phone is idle again.
    override fun onCallStateChanged(state: Int, incomingNumber: String?) {
        super.onCallStateChanged(state, incomingNumber)
        when (state) {
            // Skipped while a pause is already pending, so repeated OFFHOOK reports change
            // nothing.
            TelephonyManager.CALL_STATE_OFFHOOK -> if (!wasPreviouslyPlaying) stopMetronomeIfPlaying()
            TelephonyManager.CALL_STATE_IDLE -> {
                if (wasPreviouslyPlaying && !isMetronomePlaying) {
                    setMetronomeOnOff(true)
                    wasPreviouslyPlaying = false
                }
            }
            else -> { }
        }
    }

    override fun close() {
        val tm = mainService?.applicationContext?.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        tm?.listen(this, LISTEN_NONE)
        // Dropping the service makes any later callback a no-op through the null-safe calls.
        mainService = null
    }
}
