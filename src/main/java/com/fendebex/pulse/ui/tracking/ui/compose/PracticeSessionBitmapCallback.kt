/*
 * Adapts a Parse data callback to a suspended coroutine, resuming it with a decoded bitmap or
 * null.
 */
package com.fendebex.pulse.ui.tracking.ui.compose

import android.graphics.Bitmap
import com.parse.GetDataCallback
import com.parse.ParseException
import com.fendebex.commons.util.BitmapUtils
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

internal class PracticeSessionBitmapCallback(
    private val continuation: CancellableContinuation<Bitmap?>,
) : GetDataCallback {
    override fun done(data: ByteArray?, error: ParseException?) {
        // Skips a cancelled or already resumed continuation, since resuming it again would throw.
        if (!continuation.isActive) {
            return
        }
        // Errors and missing bytes resume with null, not an exception.
        val bitmap = if (error == null && data != null) {
            BitmapUtils.decodeSampledBitmapFromByteArray(data)
        } else {
            null
        }
        continuation.resume(bitmap)
    }
}
