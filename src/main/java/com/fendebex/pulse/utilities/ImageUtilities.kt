package com.fendebex.pulse.utilities

import android.content.Context
import android.net.Uri

/**
 * The pulse name of commons' ImageUtilities: the bytes behind a content URI, null when it can't be read.
 */
object ImageUtilities {
    @JvmStatic
    fun getBytesFromUri(context: Context?, uri: Uri?): ByteArray? =
        if (context == null || uri == null) null
        else com.fendebex.commons.util.ImageUtilities.getBytesFromUri(context, uri)
}
