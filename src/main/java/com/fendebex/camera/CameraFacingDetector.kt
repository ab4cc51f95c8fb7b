/*
 * Guesses whether a photo came from the front or back camera by searching its metadata text for
 * known facing markers. detect joins two sources. One is up to CHUNK_BYTES from the start and the
 * end of the raw file. The other is a few EXIF string tags. It then counts how many patterns in
 * each list match anywhere in that text and compares the two counts. A file that is unreadable or
 * has no markers gives UNKNOWN.
 */
package com.fendebex.camera

import android.content.Context
import android.net.Uri
import android.os.ParcelFileDescriptor
import androidx.exifinterface.media.ExifInterface
import java.io.FileInputStream
import java.nio.ByteBuffer

/**
 * Best-effort detection of which camera produced a captured [Uri].
 */
object CameraFacingDetector {
    /**
     * 512 KiB, which is 524288 bytes per chunk.
     */
    private const val CHUNK_BYTES = 512 * 1024

    enum class Result {
        LIKELY_BACK,
        LIKELY_FRONT,
        UNKNOWN,
    }

    // Word-boundary matched so a value like `10` or `1500` can't false-match.
    private val BACK_REGEXES = listOf(
        Regex("""(?i)LENS_FACING_BACK"""),
        Regex("""(?i)LENS-FACING-BACK"""),
        Regex("""(?i)"lensFacing"\s*:\s*1\b"""),
        Regex("""(?i)'lensFacing'\s*:\s*1\b"""),
        Regex("""(?i)LensFacing>BACK<"""),
        Regex("""(?i)LensFacing>REAR<"""),
        Regex("""(?i)CameraFacing"\s*:\s*"BACK""""),
        Regex("""(?i)cameraPosition"\s*:\s*"rear""""),
        Regex("""(?i)rearCamera"\s*:\s*true"""),
    )

    /**
     * Each pattern counts once, however often it occurs in the text.
     */
    private val FRONT_REGEXES = listOf(
        Regex("""(?i)LENS_FACING_FRONT"""),
        Regex("""(?i)LENS-FACING-FRONT"""),
        Regex("""(?i)"lensFacing"\s*:\s*0\b"""),
        Regex("""(?i)'lensFacing'\s*:\s*0\b"""),
        Regex("""(?i)LensFacing>FRONT<"""),
        Regex("""(?i)CameraFacing"\s*:\s*"FRONT""""),
        Regex("""(?i)cameraPosition"\s*:\s*"front""""),
        Regex("""(?i)frontCamera"\s*:\s*true"""),
    )

    fun detect(context: Context, uri: Uri): Result {
        val buffer = readHeadAndTailBytes(context, uri)
        val xmp = readExifHintStrings(context, uri)
        // ISO-8859-1 maps every byte to one character, so binary image data always decodes and
        // byte patterns survive as text.
        val text = String(buffer, Charsets.ISO_8859_1) + " " + xmp

        val backHits = BACK_REGEXES.count { it.containsMatchIn(text) }
        val frontHits = FRONT_REGEXES.count { it.containsMatchIn(text) }

        // For example, 2 back hits and 1 front hit give LIKELY_BACK; equal counts, including 0 and
        // 0, give UNKNOWN.
        return when {
            backHits > 0 && frontHits == 0 -> Result.LIKELY_BACK
            frontHits > 0 && backHits == 0 -> Result.LIKELY_FRONT
            backHits > frontHits -> Result.LIKELY_BACK
            frontHits > backHits -> Result.LIKELY_FRONT
            else -> Result.UNKNOWN
        }
    }

    /** Collects EXIF text tags that may carry camera facing hints. */
    private fun readExifHintStrings(context: Context, uri: Uri): String {
        val sb = StringBuilder()
        // Any failure leaves whatever tags were already appended, or an empty string.
        try {
            context.contentResolver.openInputStream(uri)?.use { stream ->
                val exif = ExifInterface(stream)
                sb.append(exif.getAttribute(ExifInterface.TAG_USER_COMMENT) ?: "").append(' ')
                sb.append(exif.getAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION) ?: "").append(' ')
                sb.append(exif.getAttribute(ExifInterface.TAG_SOFTWARE) ?: "").append(' ')
                sb.append(exif.getAttribute(ExifInterface.TAG_MAKE) ?: "").append(' ')
                sb.append(exif.getAttribute(ExifInterface.TAG_MODEL) ?: "")
            }
        } catch (_: Exception) {
            // Ignore
        }
        return sb.toString()
    }

    /** Reads up to [CHUNK_BYTES] from the start and from the end of the file. */
    private fun readHeadAndTailBytes(context: Context, uri: Uri): ByteArray {
        // A null descriptor gives no bytes, so only the EXIF text is searched; exceptions thrown
        // while opening or reading are not caught here.
        val pfd: ParcelFileDescriptor = context.contentResolver.openFileDescriptor(uri, "r") ?: return ByteArray(0)
        pfd.use {
            FileInputStream(it.fileDescriptor).use { fis ->
                fis.channel.use { channel ->
                    val size = channel.size()
                    if (size <= 0L) return ByteArray(0)
                    // For example, a 2 MB file reads 524288 bytes from each end, and a 100 KB file
                    // is read whole.
                    val readSize = minOf(CHUNK_BYTES.toLong(), size).toInt()
                    val head = ByteArray(readSize)
                    val headBuffer = ByteBuffer.wrap(head)
                    channel.position(0L)
                    // Reads until the buffer is full or read returns -1 at end of file.
                    while (headBuffer.hasRemaining() && channel.read(headBuffer) >= 0) Unit
                    // A file no bigger than one chunk is already fully in head, so no tail is
                    // read.
                    if (size <= readSize) return head
                    val tail = ByteArray(readSize)
                    val tailBuffer = ByteBuffer.wrap(tail)
                    // For example, a 600 KiB file has its tail starting at 88 KiB, which overlaps
                    // the head by 424 KiB.
                    channel.position(size - readSize.toLong())
                    while (tailBuffer.hasRemaining() && channel.read(tailBuffer) >= 0) Unit
                    return head + tail
                }
            }
        }
    }
}
