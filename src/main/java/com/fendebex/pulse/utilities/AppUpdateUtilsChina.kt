/*
 * Downloads and installs an APK update from a URL kept in a Parse settings object, for builds that
 * are not store builds. The process-wide singleton registers a settings-screen launcher first,
 * then reads the server record and chooses between forcing the download and showing a throttled
 * prompt. startDownload checks install permission, shows a progress dialog, downloads on the IO
 * dispatcher into filesDir, and hands the file to the system installer through a FileProvider URI.
 * The URL, version label and progress dialog are shared fields, so each step reads what the
 * earlier step stored.
 */
package com.fendebex.pulse.utilities

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.util.Log
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import com.afollestad.materialdialogs.AlertDialogWrapper
import com.afollestad.materialdialogs.MaterialDialog
import com.parse.ParseException
import com.parse.ParseObject
import com.fendebex.commons.R
import com.fendebex.commons.parse.OneParseObjectQueryResultListener
import com.fendebex.commons.util.ContextUtils
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.pulse.utilities.datastore.ParseUtilities
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

class AppUpdateUtilsChina private constructor() {

    /**
     * Set from the server record by handleUpdateCheck and read later by downloadApk; if it is
     * still null there, the download fails with IllegalStateException and the error dialog is
     * shown.
     */
    private var appURL: String? = null
    private var versionString: String? = null
    private var progressDialog: MaterialDialog? = null
    /**
     * Keeps the base title so each progress update rebuilds "title (n%)" from it instead of
     * appending to an earlier percentage.
     */
    private var progressDialogtitle: String = ""

    /**
     * Main-bound scope, so code in a launched coroutine touches dialogs directly and moves
     * blocking work to IO itself.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Main + Job())
    private var shouldRetryDownload: Boolean = false

    private val okHttpClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .build()
    /**
     * Assigned only in checkForUpdateOnSbServer, so that call must run before any dialog button
     * launches it, or the lateinit access throws.
     */
    lateinit var appUpdateLauncher: ActivityResultLauncher<Intent>

    companion object {
        // Reads are made in 1 MiB chunks, and progress is posted once per chunk read.
        private const val BUFFER_SIZE = 1024 * 1024
        private const val APK_NAME = "TheMetronomeChina.apk"
        private const val APK_MIME_TYPE = "application/vnd.android.package-archive"

        @JvmStatic
        val instance: AppUpdateUtilsChina by lazy {
            AppUpdateUtilsChina()
        }
    }

    fun checkForUpdateOnSbServer(activity: AppCompatActivity?, isAppUpdateRequired: Boolean) {
        // Returns early for a null activity or when either ContextUtils check rules the update
        // out; no launcher is registered in that case.
        if (activity == null || !ContextUtils.isConnected(activity) || ContextUtils.isStoreVersion(activity)) {
            return
        }

        // AndroidX requires this registration before the activity reaches STARTED, otherwise it
        // throws. Each call replaces the previous launcher. The download is retried only when the
        // security-settings screen returns RESULT_OK.
        appUpdateLauncher = activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                startDownload(activity)
            }
        }

        ParseUtilities.getMostRecentAppVersionsGlobalSettings(object : OneParseObjectQueryResultListener {
            override fun onSuccess(parseObject: ParseObject) {
                handleUpdateCheck(parseObject, activity, isAppUpdateRequired)
            }

            override fun onError(e: ParseException?) {
                Log.e("UpdateFlow", "Parse query failed", e)
            }
        })

    }

    /**
     * Parse's getInt yields 0 for a missing key, so a record without appVersionCode never counts
     * as an update.
     */
    private fun handleUpdateCheck(parseObject: ParseObject, activity: Activity, isAppUpdateRequired: Boolean) {
        appURL = parseObject.getString("url")
        val serverVersion = parseObject.getInt("appVersionCode")
        versionString = parseObject.getString("appVersion")
        Log.d("MC_", "appUrl = $appURL | serverVersion = $serverVersion | versionString = $versionString | isAppUpdateRequired=$isAppUpdateRequired")
        // Only server version codes above 209 count as an update
        if (serverVersion > 209) {
            // A required update skips both the prompt and its time throttle.
            if (isAppUpdateRequired) {
                startDownload(activity)
            } else if (shouldShowUpdateDialog(activity)) {
                Log.d("MC_", "should show app update dialog")
                showUpdateDialog(activity)
                // The time is stamped whenever the prompt appears, whatever the user picks, so
                // pressing Later also suppresses the prompt for the whole window.
                updateLastDialogShownTime(activity)
            }
        } else {
            Log.d("UpdateFlow", "No update needed")
        }
    }

    private fun shouldShowUpdateDialog(activity: Activity): Boolean {
        val lastDialogShownTime = SharedPreferencesUtils.getLong(
            activity, AppUpdateManager.LAST_UPDATE_DIALOG_SHOWN_TIME, 0)
        Log.d("MC_", "shouldShowUpdateDialog = " +
                "${System.currentTimeMillis()} | lastDialogShownTime=$lastDialogShownTime | " +
                "${TimeUnit.DAYS.toMillis(AppUpdateManager.timeLimitForUpdateDialogToShow)}")
        // Strict comparison of elapsed milliseconds. With the default of 0 on first run, the
        // elapsed time is huge and the prompt shows. With a limit of 3 days (259,200,000 ms), a
        // prompt shown 2 days earlier is skipped.
        return (System.currentTimeMillis() - lastDialogShownTime) >
                TimeUnit.DAYS.toMillis(AppUpdateManager.timeLimitForUpdateDialogToShow)
    }

    private fun updateLastDialogShownTime(activity: Activity) {
        SharedPreferencesUtils.setLong(
            activity,
            AppUpdateManager.LAST_UPDATE_DIALOG_SHOWN_TIME, System.currentTimeMillis()
        )
    }

    private fun showUpdateDialog(activity: Activity) {
        Log.d("MC_", "showing dialog...")
        MaterialDialog.Builder(activity)
            .title(R.string.UPDATE_AVAILABLE_DIALOG_TITLE)
            .content(String.format(activity.getString(R.string.UPDATE_AVAILABLE_DIALOG_MESSAGE), versionString))
            .positiveText(R.string.UPDATE_AVAILABLE_AGREE)
            .negativeText(R.string.UPDATE_AVAILABLE_LATER)
            .cancelable(false)
            .onPositive { _, _ -> startDownload(activity) }
            .onNegative { _, _ -> }
            .show()
    }

    private fun startDownload(activity: Activity) {
        // Without install permission, a dialog leads to security settings and the download waits
        // for the launcher callback.
        if (!checkAndRequestPermissions(activity)) {
            return
        }
        showProgressDialog(activity)

        // The steps run in order: delete any old file, download, then install on Main. Any
        // exception dismisses the progress dialog and shows the error dialog instead.
        coroutineScope.launch {
            try {
                cleanupExistingApk(activity)
                downloadApk(activity)
                withContext(Dispatchers.Main) {
                    progressDialog?.dismiss()
                    installApk(activity)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    progressDialog?.dismiss()
                    showErrorDialog(activity)
                }
            }
        }
    }


    private fun showProgressDialog(activity: Activity) {
        progressDialogtitle = activity.getString(R.string.UDATE_PROGRESS_DIALOG_TITLE)
        // Indeterminate and not cancelable, so the user cannot dismiss it while the coroutine is
        // still writing the file.
        progressDialog = MaterialDialog.Builder(activity)
            .title(progressDialogtitle)
            .content(String.format(activity.getString(R.string.UPDATE_PROGRESS_DIALOG_MESSAGE), versionString))
            .progress(true, 0)
            .cancelable(false)
            .show()
    }

    private fun showErrorDialog(activity: Activity) {
        val builder = AlertDialogWrapper.Builder(activity)
        builder.setTitle(R.string.UNKNOWN_SOURCES_DIALOG_TITLE)
        builder.setMessage(R.string.UNKNOWN_SOURCES_DIALOG_MESSAGE)
        builder.setCancelable(false)
        builder.setNegativeButton(R.string.GENERAL_DECLINE, fun(dialog: DialogInterface, _: Int) {
            dialog.dismiss()
        })
        // Uses the same launcher as the permission path, so returning from settings with RESULT_OK
        // restarts the download.
        builder.setPositiveButton(R.string.GENERAL_ACKNOWLEDGE) { _, _ ->
            appUpdateLauncher.launch(Intent(android.provider.Settings.ACTION_SECURITY_SETTINGS))
        }
        builder.show()
    }

    private suspend fun downloadApk(activity: Activity) {
        // OkHttp's execute() blocks, so the whole request and file write run on the IO dispatcher.
        withContext(Dispatchers.IO) {
            val downloadUrl = appURL ?: throw IllegalStateException("Download URL is null")
            // Use internal storage
            val downloadDir = activity.filesDir ?: throw IllegalStateException("Cannot access download directory")
            val outputFile = File(downloadDir, APK_NAME)

            try {
                val request = Request.Builder()
                    .url(downloadUrl)
                    .build()

                // use closes the response and its body stream even when a non-2xx code throws.
                okHttpClient.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) {
                        throw Exception("Download failed with code: ${response.code}")
                    }

                    val body = response.body ?: throw Exception("Response body is null")
                    val contentLength = body.contentLength()

                    downloadDir.mkdirs()

                    if (outputFile.exists()) {
                        outputFile.delete()
                    }
                    // The file is deleted and recreated here, after a successful response, so a
                    // failed request leaves no empty file behind.
                    outputFile.createNewFile()

                    FileOutputStream(outputFile).use { output ->
                        body.byteStream().use { input ->
                            val buffer = ByteArray(BUFFER_SIZE)
                            var bytesRead: Int
                            var totalBytes = 0L

                            // also stores each read count in bytesRead before comparing it with
                            // -1, which marks end of stream.
                            while (input.read(buffer).also { bytesRead = it } != -1) {
                                output.write(buffer, 0, bytesRead)
                                totalBytes += bytesRead

                                // Example: 1,048,576 bytes of a 4,000,000-byte body gives
                                // 104,857,600 / 4,000,000 = 26%. An unknown length reports -1, so
                                // progress stays 0.
                                val progress = if (contentLength > 0) {
                                    ((totalBytes * 100) / contentLength).toInt()
                                } else {
                                    0
                                }

                                updateProgress(progress)
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // Removes a partly written APK before rethrowing to startDownload's catch, so
                // installApk never sees a truncated file.
                if (outputFile.exists()) {
                    outputFile.delete()
                }
                throw e
            }
        }
    }

    private suspend fun updateProgress(progress: Int) {
        withContext(Dispatchers.Main) {
            // A value of 0, from an unknown length or under 1% done, leaves the plain title in
            // place.
            if ( progress != 0 ) {
                val progresstext = "$progressDialogtitle ($progress%)"
                progressDialog?.setTitle(progresstext)
            }
        }
    }

    private fun cleanupExistingApk(activity: Activity) {
        val apkFile = File(activity.filesDir, APK_NAME)
        if (apkFile.exists()) {
            apkFile.delete()
        }
    }
    private suspend fun installApk(activity: Activity) {
        withContext(Dispatchers.Main) {
            progressDialog?.dismiss()
            val apkFile = File(activity.filesDir, APK_NAME)
            // getUriForFile needs a FileProvider registered under this authority whose paths cover
            // filesDir, otherwise it throws.
            val apkUri = FileProvider.getUriForFile(
                activity,
                "${activity.packageName}.provider",
                apkFile
            )

            Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(apkUri, APK_MIME_TYPE)
                // The read grant lets the installer open the content URI, and NEW_TASK lets it
                // start outside this task.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }.also {
                activity.startActivity(it)
                // Closes this task's activities after handing off, so the installer can replace
                // the running app.
                activity.finishAffinity()
            }
        }
    }

    private fun checkAndRequestPermissions(activity: Activity): Boolean {
        if (!CommonUtils.canRequestPackageInstalls(activity)) {
            showUnknownSourcesDialog(activity)
            return false
        }

        return true
    }

    private fun showUnknownSourcesDialog(activity: Activity) {
        MaterialDialog.Builder(activity)
            .title(R.string.UNKNOWN_SOURCES_DIALOG_TITLE)
            .content(R.string.UNKNOWN_SOURCES_DIALOG_MESSAGE)
            .positiveText(R.string.GENERAL_ACKNOWLEDGE)
            .negativeText(R.string.GENERAL_DECLINE)
            .onPositive { _, _ ->
                appUpdateLauncher.launch(Intent(android.provider.Settings.ACTION_SECURITY_SETTINGS))
            }
            .show()
    }

    fun onRequestPermissionsResult(activity: Activity?, requestCode: Int, grantResults: IntArray) {
        // Only request code 9 with a first result of PERMISSION_GRANTED restarts the download. An
        // empty result array counts as a denial.
        if (requestCode == 9 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            activity?.let { startDownload(it) }
        } else {
            Log.d("UpdateFlow", "Permission denied or request cancelled")
        }
    }
    fun onDestroy() {
        // cancelChildren stops running downloads but keeps the scope's Job active, so later
        // startDownload calls can still launch coroutines.
        coroutineScope.coroutineContext.cancelChildren()
        progressDialog?.dismiss()
        progressDialog = null
    }
}
