/*
 * Fetches a Parse object's "file" attachment in the background and copies it into private internal
 * storage under its own name, telling the listener that name on success. Copies go through an 8 KB
 * buffer, deletion by path reports a boolean, and zip archives are extracted into a directory
 * while entries resolving outside it are rejected.
 */
package com.fendebex.commons.util

import android.app.Activity
import android.content.Context
import com.parse.GetFileCallback
import com.parse.ParseObject
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipInputStream

object FileUtils {
    val TAG: String = javaClass.simpleName
    const val EIGHT_KB_IN_BYTES = 8192

    interface StoreCoreDfuFileListener {
        fun onFileStoringSucceeded(fileName: String)
    }

    fun storeCoreDfuFile(activity: Activity?, parseObject: ParseObject?, listener: StoreCoreDfuFileListener?) {
        if (parseObject == null || activity == null) return

        // Nothing happens, and the listener is not called, when the object has no file, the fetch
        // fails or no file comes back; a failed copy is only logged.
        parseObject.getParseFile("file")?.getFileInBackground(GetFileCallback { file, e ->
            if (e != null || file == null) return@GetFileCallback
            val fileName: String = file.name
            try {
                storeFileInInternalStorage(activity, file, fileName)
                listener?.onFileStoringSucceeded(fileName)
            } catch (ioException: IOException) {
                loge(com.fendebex.commons.util.TAG, "\u26A0\uFE0F IO exception while saving file $ioException")
            }
        })
    }

    /**
     * Opens the target in MODE_PRIVATE, replacing any earlier file of that name, and streams the
     * source until read returns -1; both streams close even if a write throws.
     */
    @Throws(IOException::class)
    fun storeFileInInternalStorage(context: Context?, selectedFile: File, internalStorageFileName: String) {
        var outputStream: FileOutputStream? = null
        selectedFile.inputStream().use {
            outputStream = context?.applicationContext?.openFileOutput(internalStorageFileName, Context.MODE_PRIVATE)
            try {
                val buffer = ByteArray(EIGHT_KB_IN_BYTES)
                var read = it.read(buffer)
                while (read >= 0) {
                    outputStream?.write(buffer, 0, read)
                    read = it.read(buffer)
                }
            } finally {
                outputStream?.close()
            }
        }
    }

    /**
     * Returns the result of File.delete, or false for a null or blank path, a missing file or a
     * SecurityException, logging each of those cases.
     */
    fun deleteFileIfExists(filePath: String?): Boolean {
        return if (filePath.isNullOrBlank()) {
            logw(TAG, "Can't delete the File since the specified path is null or blank")
            false
        } else {
            try {
                val file = File(filePath)
                if (file.exists()) {
                    file.delete()
                } else {
                    logw(TAG, "File does not exist: $filePath")
                    false
                }
            } catch (securityException: SecurityException) {
                loge(TAG, securityException)
                false
            }
        }
    }

    /**
     * Returns the absolute path of the first regular file extracted, or null when the archive
     * holds only directories or nothing.
     */
    @Throws(IOException::class)
    fun unzip(zipFile: File, targetDirectory: File): String? {
        log(TAG, "📦 unzipping")

        return try {
            ZipInputStream(BufferedInputStream(FileInputStream(zipFile))).use { zis ->
                var pathToDfuZip: String? = null
                val buffer = ByteArray(EIGHT_KB_IN_BYTES)

                var zipEntry = zis.nextEntry
                while (zipEntry != null) {
                    val file = File(targetDirectory, zipEntry.name)
                    // reject entries that would be written outside the target directory
                    val targetPath = targetDirectory.canonicalPath
                    val entryPath = file.canonicalPath
                    // The separator suffix keeps a sibling such as /data/out2 from passing for
                    // target /data/out; an entry like ../x fails and aborts the whole extraction.
                    if (entryPath != targetPath && !entryPath.startsWith(targetPath + File.separator)) {
                        throw IOException("Zip entry outside target directory: ${zipEntry.name}")
                    }
                    // Creates the entry's own directory, or a file's parent, so files listed
                    // before their folders still extract.
                    val dir = if (zipEntry.isDirectory) file else file.parentFile
                    if (!dir.isDirectory && !dir.mkdirs()) throw FileNotFoundException("Failed to ensure directory: ${dir.absolutePath}")
                    if (zipEntry.isDirectory) {
                        zipEntry = zis.nextEntry
                        continue
                    }

                    FileOutputStream(file).use { fos ->
                        var count: Int
                        // read returns -1 at the end of the current entry, so this copies exactly
                        // one entry.
                        while (zis.read(buffer).also { count = it } != -1) {
                            fos.write(buffer, 0, count)
                        }
                    }

                    if (pathToDfuZip == null) {
                        pathToDfuZip = file.absolutePath
                    }
                    zipEntry = zis.nextEntry
                }
                pathToDfuZip
            }
        } finally {
            log(TAG, "👌 unzip finished")
        }
    }
}
