/*
 * Checks a Parse-backed global setting for a newer app version and, for builds not installed from
 * the store, downloads the new APK with the system DownloadManager into the public Downloads
 * directory, then starts an install intent. A single shared instance carries the state between
 * steps. checkForUpdateOnSbServer fills appURL and versionString. downloadFile stores the
 * DownloadManager and the download id. onDownloadCompleted and updateApp read those. A missing
 * storage permission stops the download, and shouldRetryDownload reports whether the user was sent
 * to settings to grant it.
 */
package com.fendebex.pulse.utilities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.webkit.MimeTypeMap;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.afollestad.materialdialogs.MaterialDialog;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.fendebex.commons.parse.OneParseObjectQueryResultListener;
import com.fendebex.commons.util.ContextUtils;
import com.fendebex.commons.util.SbLog;
import com.fendebex.commons.util.SharedPreferencesUtils;
import com.fendebex.pulse.R;
import com.fendebex.pulse.utilities.datastore.ParseUtilities;

import java.io.File;

public class AppUpdateUtils {
    /**
     * The APK always lands under this fixed name in the public Downloads directory. downloadFile
     * deletes an earlier copy at that path, and updateApp takes the MIME type from the same name.
     */
    private final String apkName = "TheMetronome.apk";
    private final String sbDirectory = Environment.DIRECTORY_DOWNLOADS;
    /**
     * This is both the count at which the optional update dialog is shown again and the default
     * when nothing is stored yet. Because of that default, the first eligible check shows the
     * dialog.
     */
    private static final int TIMES_SINCE_UPDATE_NOTIFICATION = 4;

    private static AppUpdateUtils instance;
    private String versionString;
    /**
     * Set each time downloadFile enqueues a download, and read by onDownloadCompleted and
     * updateApp. Those two need a download to have been enqueued first, since manager is assigned
     * only there.
     */
    private long downloadID;
    private DownloadManager manager;
    private Dialog progressDialog;
    private String appURL;
    /**
     * The storage rationale dialog sets this: true once the user is sent to app settings, false
     * when they decline.
     */
    private boolean shouldRetryDownload = false;

    public static AppUpdateUtils getInstance() {
        if (instance == null) {
            instance = new AppUpdateUtils();
        }
        return instance;
    }

    /**
     * Only non-store builds with a connection query Parse. The fetched URL and version name stay
     * in fields so downloadFile(Activity) can reuse them later. Query errors are only logged.
     */
    public void checkForUpdateOnSbServer(final Activity activity, final boolean isAppUpdateRequired) {
        if (!ContextUtils.isStoreVersion(activity) && ContextUtils.isConnected(activity)) {
            ParseUtilities
                .INSTANCE
                .getMostRecentAppVersionsGlobalSettings(new OneParseObjectQueryResultListener() {
                    @Override
                    public void onSuccess(ParseObject parseObject) {
                        if (parseObject != null) {
                            appURL = parseObject.getString("url");
                            int versionCode = parseObject.getInt("appVersionCode");
                            versionString = parseObject.getString("appVersion");
                            // Nothing happens unless the server's version code is greater than
                            // 152.
                            if (versionCode > 152) {
                                //test if there is a shared preference times_since_update_notice is 4 or above
                                int timeSinceLastNotice = SharedPreferencesUtils.getInt(activity, "times_since_update_notice", TIMES_SINCE_UPDATE_NOTIFICATION);
                                // Counter example: stored values 1, 2 and 3 become 2, 3 and 4 over
                                // the next three checks without a prompt. The check that reads 4
                                // shows the dialog and writes 1 back. A required update downloads
                                // at once and also resets the count to 1.
                                int newTimeSinceLastNotice = 1;
                                if (isAppUpdateRequired) {
                                    downloadFile(appURL, versionString, activity);
                                } else if (timeSinceLastNotice >= TIMES_SINCE_UPDATE_NOTIFICATION) {
                                    showStartUpdateDialog(appURL, versionString, activity);
                                    newTimeSinceLastNotice = 1;
                                } else {
                                    newTimeSinceLastNotice = 1 + timeSinceLastNotice;
                                }
                                SharedPreferencesUtils.setInt(activity, "times_since_update_notice", newTimeSinceLastNotice);
                            }
                        }
                    }
                    @Override
                    public void onError(ParseException e) {
                        SbLog.log(e);
                    }
                });
        }
    }

    /**
     * Uses the URL and version kept from the last successful check. Before any check both are
     * null, so the private overload only logs a warning.
     */
    public void downloadFile(Activity activity) {
        if (activity != null) {
            downloadFile(appURL, versionString, activity);
        }
    }

    /**
     * The dialog is not cancelable, so the user must pick Later, which only dismisses it, or
     * Agree, which starts the download.
     */
    private void showStartUpdateDialog(final String appURL, final String versionString, final Activity activity) {
        AlertDialogWrapper.Builder builder = new AlertDialogWrapper.Builder(activity);
        builder.setTitle(R.string.UPDATE_AVAILABLE_DIALOG_TITLE);
        builder.setMessage(String.format(activity.getResources().getString(R.string.UPDATE_AVAILABLE_DIALOG_MESSAGE), versionString));
        builder.setNegativeButton(R.string.UPDATE_AVAILABLE_LATER, (dialog, which) ->{
            dialog.dismiss();
        });

        builder.setCancelable(false);
        builder.setPositiveButton(R.string.UPDATE_AVAILABLE_AGREE, (dialog ,which) -> {
            downloadFile(appURL, versionString, activity);
        });
        builder.show();
    }

    /**
     * Stops when any argument is null or the storage permission is still missing. In the second
     * case requestExternalStoragePermission has already asked for it, so the download has to be
     * started again after the grant.
     */
    private void downloadFile(String appURL, String versionString, final Activity activity) {
        if (appURL == null || versionString == null || activity == null || requestExternalStoragePermission(activity)) {
            SbLog.logw("Trying to download the apk without valid params or permission");
            return;
        }

        if (CommonUtils.canRequestPackageInstalls(activity) ) {
            // Clears an earlier download at the exact path the new request will write to.
            File file = new File(Environment.getExternalStorageDirectory() + File.separator + sbDirectory, apkName);
            if(file.exists()) {
                file.delete();
            }

            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(appURL));
            request.setDescription("The Metronome By Fendebex");
            request.setTitle(activity.getResources().getString(R.string.UDATE_PROGRESS_DIALOG_TITLE));

            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationInExternalPublicDir(sbDirectory, apkName);
            manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
            // onDownloadCompleted later queries this id to find the download.
            downloadID = manager.enqueue(request);
            // A blocking, indeterminate progress dialog. Only onDownloadCompleted dismisses it,
            // and only after a successful status.
            progressDialog = new MaterialDialog.Builder(activity)
                .cancelable(false)
                .title(R.string.UDATE_PROGRESS_DIALOG_TITLE)
                .content(String.format(activity.getResources().getString(R.string.UPDATE_PROGRESS_DIALOG_MESSAGE), versionString))
                .progress(true, 0)
                .show();

        } else {
            // show alert dialog to enable unknown sources
            AlertDialogWrapper.Builder builder = new AlertDialogWrapper.Builder(activity);
            builder.setTitle(R.string.UNKNOWN_SOURCES_DIALOG_TITLE);
            builder.setMessage(R.string.UNKNOWN_SOURCES_DIALOG_MESSAGE);
            builder.setCancelable(false);
            builder.setNegativeButton(R.string.GENERAL_DECLINE, (dialog, which) -> {
                dialog.dismiss();
            });
            builder.setPositiveButton(R.string.GENERAL_ACKNOWLEDGE, (dialog, which) -> {
                // Opens the security settings so the user can allow installs. The download is not
                // restarted from here.
                Intent intent = new Intent(android.provider.Settings.ACTION_SECURITY_SETTINGS);
                int REQUEST_CODE = 5;
                ActivityCompat.startActivityForResult(activity, intent, REQUEST_CODE, null);
            });
            builder.show();
        }
    }

    /**
     * Looks up the enqueued download by its id. Only a successful status dismisses the progress
     * dialog and hands off to updateApp. The cursor is closed whether or not a row was found.
     */
    public void onDownloadCompleted(Activity activity) {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadID,0);
        Cursor cursor = manager.query(query);
        if(cursor.moveToFirst()){
            int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
            int status = cursor.getInt(columnIndex);
            int columnReason = cursor.getColumnIndex(DownloadManager.COLUMN_REASON);
            int reason = cursor.getInt(columnReason);
            if(status == DownloadManager.STATUS_SUCCESSFUL) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                updateApp(activity);
            }
        }
        cursor.close();
    }

    void updateApp(Activity activity) {
        File file = new File(Environment.getExternalStorageDirectory() + File.separator + sbDirectory, apkName);
        MimeTypeMap myMime = MimeTypeMap.getSingleton();
        String fileExtension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
        String mimeType = myMime.getMimeTypeFromExtension(fileExtension);
        if (mimeType == null) {
            mimeType = "*/*";
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri data = manager.getUriForDownloadedFile(downloadID);
        intent.setDataAndType(data, mimeType);
        // Lets the receiving installer read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
        activity.finishAffinity();
    }

    public boolean shouldRetryDownload() {
        return shouldRetryDownload;
    }

    /**
     * Returns true when READ_EXTERNAL_STORAGE is not granted, after showing either an explanation
     * dialog or the system permission request. Returns false when the permission is granted or
     * activity is null. downloadFile treats true as a reason to stop.
     */
    private boolean requestExternalStoragePermission(Activity activity) {
        if (activity == null) {
            return false;
        }

        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    AlertDialogWrapper.Builder builder = new AlertDialogWrapper.Builder(activity);
                    builder.setMessage(R.string.STORAGE_PERMISSION_ALERT_APP_UPDATE);

                    builder.setPositiveButton(R.string.GENERAL_ACKNOWLEDGE, (dialog, which) -> {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", activity.getPackageName(), null));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Records that the user went to app settings, so shouldRetryDownload
                        // reports that a retry is wanted.
                        shouldRetryDownload = true;
                        activity.startActivity(intent);
                    });

                    builder.setNegativeButton(R.string.GENERAL_DECLINE, (dialog, which) -> {
                        shouldRetryDownload = false;
                    });
                    builder.show();
                } else {
                    ActivityCompat.requestPermissions(
                        activity,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        9);
                }
            return true;
        }
        return false;
    }
}
