/*
 * Streams a video over HTTP into a cache file and hands it to a detail screen for playback. The
 * downloader writes to a sibling .part file and reports fractional progress through a suspend
 * callback. It renames the part file onto the destination only once the body is fully written and
 * non-empty, and any failure deletes the part file. downloadVideoFile pushes progress to the
 * screen's state on the main thread and resets the loading state on I/O errors.
 */
package com.fendebex.pulse.ui.learn

import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

internal object LearnVideoDownloader {

    /**
     * One client is shared by every download, with each timeout set to 30 seconds.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .build()

    suspend fun download(
        url: String,
        destination: File,
        expectedSize: Long?,
        onProgress: suspend (Float?) -> Unit
    ): File = withContext(Dispatchers.IO) {
        // Download into a temporary file first; it is renamed to the destination only when complete.
        val partialFile = File("${destination.path}.part")
        var completed = false

        try {
            val request = Request.Builder().url(url).build()
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    throw IOException("Video download failed with HTTP ${response.code}")
                }

                val body = response.body
                    ?: throw IOException("Video download returned no body")
                // contentLength is -1 when unknown, so a zero or negative value falls back to
                // expectedSize. If that is also missing, totalBytes stays null and only the final
                // 1f is reported.
                val totalBytes = body.contentLength().takeIf { it > 0L }
                    ?: expectedSize?.takeIf { it > 0L }

                partialFile.parentFile?.mkdirs()
                if (partialFile.exists()) partialFile.delete()

                partialFile.outputStream().use { output ->
                    body.byteStream().use { input ->
                        val buffer = ByteArray(BUFFER_SIZE)
                        var downloadedBytes = 0L
                        var lastReportedProgress = -1f

                        // Null progress means the total size is unknown.
                        onProgress(totalBytes?.let { 0f })

                        while (true) {
                            val bytesRead = input.read(buffer)
                            if (bytesRead == -1) break
                            output.write(buffer, 0, bytesRead)
                            downloadedBytes += bytesRead

                            if (totalBytes != null) {
                                val progress = (downloadedBytes.toFloat() / totalBytes.toFloat())
                                    .coerceIn(0f, 1f)
                                // Throttles reports to steps of at least 1%. lastReportedProgress
                                // starts at -1, so the first chunk always reports; after 0.0, a
                                // value of 0.004 is skipped until 0.01 is reached. Reaching 1f
                                // always reports.
                                if (progress - lastReportedProgress >= 0.01f || progress == 1f) {
                                    onProgress(progress)
                                    lastReportedProgress = progress
                                }
                            }
                        }
                    }
                }
            }

            // A successful response with an empty body is rejected here, and finally removes the
            // part file.
            if (partialFile.length() == 0L) {
                throw IOException("Video download returned an empty file")
            }

            if (destination.exists()) destination.delete()
            if (!partialFile.renameTo(destination)) {
                throw IOException("Unable to finalize downloaded video")
            }

            // Set only after the rename succeeds, so any exception or cancellation before this
            // point makes finally delete the part file.
            completed = true
            onProgress(1f)
            destination
        } finally {
            if (!completed && partialFile.exists()) {
                partialFile.delete()
            }
        }
    }

    private const val BUFFER_SIZE = 1024 * 1024
}

/**
 * Downloads the video of [state] into [cacheFile], showing the progress on its screen, and plays
 * the file once complete; a failed download clears the loading state (written from the call in
 * ContentDetailFragment).
 */
internal suspend fun downloadVideoFile(
    videoLink: String,
    cacheFile: File,
    expectedSize: Long?,
    state: ContentDetailFragment,
) {
    try {
        // The download runs on IO, so each progress value is switched to Main before it is written
        // to the screen state.
        val file = LearnVideoDownloader.download(videoLink, cacheFile, expectedSize) { progress ->
            withContext(Dispatchers.Main) { state.videoDownloadProgressState.value = progress }
        }
        state.videoLoadingState.value = false
        state.playVideoFile(file)
    } catch (e: IOException) {
        state.videoLoadingState.value = false
        state.videoDownloadProgressState.value = null
    }
}
