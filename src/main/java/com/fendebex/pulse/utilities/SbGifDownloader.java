/*
 * Downloads the file at the first URL argument on a background thread into a fixed firmware.gif
 * path under external storage. It reports percent progress as strings through publishProgress. The
 * result is null whether the copy finishes or fails, and failures, including a missing argument,
 * are only logged.
 */
package com.fendebex.pulse.utilities;

import android.os.AsyncTask;
import android.os.Environment;

import com.fendebex.commons.util.SbLog;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class SbGifDownloader extends AsyncTask<String, String, String> {

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... f_url) {
        InputStream input = null;
        OutputStream output = null;
        try {
            URL url = new URL(f_url[0]);
            URLConnection connection = url.openConnection();
            connection.connect();
            // The length comes from this first connection, while the bytes are read from a
            // separate stream opened by url.openStream(). A length of -1 makes the percentage
            // negative, and 0 makes the long division throw, which ends in the catch.
            int lenghtOfFile = connection.getContentLength();
            input = new BufferedInputStream(url.openStream(), 8192);
            // The directory must already exist or FileOutputStream throws; an existing file is
            // overwritten.
            output = new FileOutputStream(Environment.getExternalStorageDirectory().toString() + "/Fendebex/" + "firmware.gif");
            byte[] data = new byte[1024];
            long total = 0;
            while (true) {
                int count = input.read(data);
                if (count != -1) {
                    String[] progress = new String[1];
                    total += count;
                    // With a length of 2048, after 1024 bytes total is 1024 and 100*1024/2048
                    // gives "50"; the multiplication is done in long.
                    progress[0] = "" + ((int) ((100 * total) / lenghtOfFile));
                    publishProgress(progress);
                    output.write(data, 0, count);
                } else {
                    output.flush();
                    output.close();
                    input.close();
                    return null;
                }
            }
        } catch (Exception e) {
            SbLog.loge("an error has occurred while downloading GIF");
            return null;
        } finally {
            // Runs on both the normal return and the exception path, so streams opened before a
            // failure get closed; errors from closing are swallowed.
            try { if (output != null) output.close(); } catch (Exception ignored) { }
            try { if (input != null) input.close(); } catch (Exception ignored) { }
        }
    }

    @Override
    protected void onProgressUpdate(String... progress) {
    }

    @Override
    protected void onPostExecute(String file_url) {
    }
}
