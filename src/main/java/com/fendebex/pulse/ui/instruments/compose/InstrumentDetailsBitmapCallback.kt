/*
 * Bridges a Parse file download to a suspended coroutine. It resumes the coroutine with a decoded
 * bitmap, or with null when the download failed or returned no bytes.
 */
package com.fendebex.pulse.ui.instruments.compose

import android.graphics.Bitmap
import com.parse.GetDataCallback
import com.parse.ParseException
import com.fendebex.commons.util.BitmapUtils
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

internal class InstrumentDetailsBitmapCallback(
    private val continuation: CancellableContinuation<Bitmap?>
) : GetDataCallback {

    override fun done(bs: ByteArray?, e: ParseException?) {
        // A cancelled or already-resumed continuation is skipped so it is never resumed twice.
        if (!continuation.isActive) {
            return
        }

        val bitmap = if (e == null && bs != null) {
            BitmapUtils.decodeSampledBitmapFromByteArray(bs)
        } else {
            null
        }
        continuation.resume(bitmap)
    }
}
