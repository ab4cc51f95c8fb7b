/*
 * Opens a support email whose body is prefilled with the device maker and model, the Android
 * release and the app version. If starting the mail intent throws, it opens a web support form
 * instead. Both public methods build the body through getSupportEmailText, and
 * sendEmailWithCustomText adds the caller's text after a newline.
 */
package com.fendebex.pulse.utilities.support

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import com.fendebex.pulse.utilities.Utils

object CustomerSupportUtils {
    fun sendEmail(ctx: Context?) {
        val intent = Intent(Intent.ACTION_SENDTO)
        val bodyText = getSupportEmailText(ctx)
        // The body is URI-encoded so spaces and newlines survive inside the mailto query, and
        // ACTION_SENDTO with a mailto URI is aimed at email apps.
        intent.data = Uri.parse("mailto:support@metronome-app.example?body=" + Uri.encode(bodyText))

        try {
            // A null context does nothing at all, and the fallback is not tried either.
            ctx?.startActivity(intent)
        } catch (e: Exception) {
            // No mail client available: fall back to the web support form
            val intent2 = Intent(Intent.ACTION_VIEW)
            intent2.data =
                Uri.parse("https://help.metronome-app.example/hc/requests/new")

            ctx?.startActivity(intent2)
        }
    }

    fun sendEmailWithCustomText(ctx: Context?, customText: String = "") {
        val intent = Intent(Intent.ACTION_SENDTO)
        val bodyText = getSupportEmailText(ctx)
        // With the default empty customText, the body still ends in a trailing newline.
        intent.data =
            Uri.parse("mailto:support@metronome-app.example?body=" + Uri.encode(bodyText + "\n" + customText))

        try {
            ctx?.startActivity(intent)
        } catch (e: Exception) {
            // No mail client available: fall back to the web support form
            val intent2 = Intent(Intent.ACTION_VIEW)
            intent2.data =
                Uri.parse("https://help.metronome-app.example/hc/requests/new")

            ctx?.startActivity(intent2)
        }
    }

    /**
     * ctx is not read: the three lines come only from Build fields and Utils.appVersionName.
     */
    private fun getSupportEmailText(ctx: Context?): String {
        var bodyText = "Device model: ${Build.MANUFACTURER} ${Build.MODEL}"
        bodyText += "\nSystem version: ${Build.VERSION.RELEASE}"
        bodyText += "\nApp version: ${Utils.appVersionName}"

        return bodyText
    }
}
