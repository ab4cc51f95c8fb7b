/*
 * Resumes a waiting coroutine with a bitmap decoded from Parse file bytes, or with null on error
 * or missing data. It is private to this file.
 */
package com.fendebex.pulse.ui.instruments.compose

import android.graphics.Bitmap
import com.parse.GetDataCallback
import com.parse.ParseException
import com.fendebex.commons.util.BitmapUtils
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

private class ParseBitmapCallback(
    private val continuation: CancellableContinuation<Bitmap?>
) : GetDataCallback {
    override fun done(bs: ByteArray?, e: ParseException?) {
        // An inactive continuation, whether cancelled or already resumed, must not be resumed
        // again.
        if (!continuation.isActive) return
        val bitmap = if (e == null && bs != null) {
            BitmapUtils.decodeSampledBitmapFromByteArray(bs)
        } else {
            null
        }
        continuation.resume(bitmap)
    }
}
