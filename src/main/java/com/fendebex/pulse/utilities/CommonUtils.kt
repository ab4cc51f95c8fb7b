/*
 * Wraps Android intents for leaving the app: opening store listings, searching the store,
 * composing email, and reading a few device settings and Bundle values. Store navigation tries an
 * app scheme URI first and falls back to a web URI, both through checkIfResolvable, which starts
 * the activity only when something can handle it. updateAppThroughGooglePlay and rateApp choose
 * the store from isStoreVersion, Play services status or a caller flag. The CommonUtils object
 * exposes the same functions as static calls that take the Context as their first argument.
 */
package com.fendebex.pulse.utilities

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.provider.Settings
import android.text.format.DateFormat
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.fendebex.commons.util.ContextUtils
import com.fendebex.commons.util.SbLog

/**
 * Opens the Play listing and returns true only when both checks pass; otherwise nothing is
 * launched and it returns false, leaving any other route to the caller.
 */
fun Context.updateAppThroughGooglePlay(): Boolean {
    if (ContextUtils.isStoreVersion(this) && checkPlayServicesAvailability()) {
        goToGooglePlay()
        return true
    }
    return false
}

fun Context.sendEmailViaIntent(sendTo: Array<String>, subject: String, body: String) {
    val intent = Intent(Intent.ACTION_SEND)
    intent.type = "text/plain"
    intent.putExtra(Intent.EXTRA_EMAIL, sendTo)
    intent.putExtra(Intent.EXTRA_SUBJECT, subject)
    intent.putExtra(Intent.EXTRA_TEXT, body)
    // Starting the chooser only after resolveActivity finds a handler keeps startActivity from
    // throwing when no app accepts ACTION_SEND; in that case the call does nothing and reports
    // nothing.
    if (intent.resolveActivity(packageManager) != null) {
        startActivity(Intent.createChooser(intent, ""))
    }
}

fun Context.sendEmailViaIntent(
    sendTo: String,
    subject: String,
    body: String,
    callBack: ((isSuccess: Boolean) -> (Unit))? = null
) {
    // Here startActivity is tried directly and ActivityNotFoundException is caught instead, so the
    // callback reports false when no app handles the mailto URI and true once the activity has
    // been started.
    try {
        val intent = Intent(Intent.ACTION_VIEW)
        val data = Uri.parse("mailto:?to=$sendTo&subject=${Uri.encode(subject)}&body=${Uri.encode(body)}")

        intent.data = data
        startActivity(intent)
        callBack?.invoke(true)
    } catch (activityNotFoundException: ActivityNotFoundException) {
        SbLog.log("SendEmail", activityNotFoundException.message ?: "")
        callBack?.invoke(false)
    }
}

fun Context.searchAppOnPlayStore(keyword: String) {
    val uri: Uri = Uri.parse("market://search?q=${Uri.encode(keyword)}")
    // When the market scheme has no handler, the web URI is tried; if that also fails, nothing
    // opens and the caller is not told.
    if (!checkIfResolvable(uri)) {
        val webUri = Uri.parse("http://play.google.com/store/search?q=${Uri.encode(keyword)}&c=apps")
        checkIfResolvable(webUri)
    }
}

fun Context.rateApp(isGooglePlayAvailable: Boolean) {
    if (isGooglePlayAvailable) {
        goToGooglePlay()
    } else {
        goToAmazonAppStore()
    }
}

/**
 * Starts the activity for [uri] if one can handle it.
 * Returns `true` if resolvable, `false` otherwise.
 */
fun Context.checkIfResolvable(uri: Uri): Boolean {
    val intent = Intent(Intent.ACTION_VIEW, uri)
    return if (intent.resolveActivity(packageManager) != null) {
        startActivity(intent)
        true
    } else {
        false
    }
}

/**
 * Returns `true` if available, `false` otherwise.
 */
fun Context.checkPlayServicesAvailability(): Boolean {
    val googleApiAvailability = GoogleApiAvailability.getInstance()

    val status = googleApiAvailability.isGooglePlayServicesAvailable(this)
    val errorString = "Error while trying to check Play services availability: $status"

    // Only user-resolvable failures are logged; any other non-success status just yields false.
    if (status != ConnectionResult.SUCCESS) {
        if (googleApiAvailability.isUserResolvableError(status)) {
            SbLog.loge(errorString)
        }
    }
    return status == ConnectionResult.SUCCESS
}

fun Context.goToGooglePlay() {
    val uri: Uri = Uri.parse("market://details?id=com.fendebex.pulse")
    if (!checkIfResolvable(uri)) {
        val webUri = Uri.parse("https://play.google.com/store/apps/details?id=com.fendebex.pulse")
        checkIfResolvable(webUri)
    }
}

fun Context.goToAmazonAppStore() {
    val uri: Uri = Uri.parse("amzn://apps/android?s=Fendebex%20Pulse")
    if (!checkIfResolvable(uri)) {
        val webUri = Uri.parse("http://www.amazon.com/gp/mas/dl/android?s=Fendebex%20Pulse")
        checkIfResolvable(webUri)
    }
}

/**
 * Reads the global unknown-sources flag; a missing setting is logged and treated as not allowed.
 */
fun Context.canRequestPackageInstalls(): Boolean {
    try {
        val nonMarketAppsAllowed = Settings.Secure.getInt(this.contentResolver,
          Settings.Secure.INSTALL_NON_MARKET_APPS)

        return nonMarketAppsAllowed == 1 // On : 1 / Off : 0
    } catch (e: Settings.SettingNotFoundException) {
        SbLog.log(e)
    }
    return false
}

fun Context.is24HourFormat(): Boolean {
    return DateFormat.is24HourFormat(this)
}

@Suppress("UNCHECKED_CAST", "DEPRECATION")
fun <T : Parcelable> Bundle.getParcelableCompat(key: String, clazz: Class<T>): T? {
    // API 33 added the typed getParcelable(key, Class); earlier releases only have the untyped
    // getter, whose result is cast to T.
    if (Build.VERSION.SDK_INT >= 33) {
        return getParcelable(key, clazz)
    } else {
        return this.getParcelable<Parcelable>(key) as? T
    }
}

/**
 * The functions above in the static form their callers use (CommonUtils.x(context, ...)).
 */
object CommonUtils {
    @JvmStatic fun updateAppThroughGooglePlay(context: Context) = context.updateAppThroughGooglePlay()
    @JvmStatic fun sendEmailViaIntent(context: Context, sendTo: String, subject: String, body: String, callBack: ((isSuccess: Boolean) -> Unit)? = null) =
        context.sendEmailViaIntent(sendTo, subject, body, callBack)
    @JvmStatic fun searchAppOnPlayStore(context: Context, keyword: String) = context.searchAppOnPlayStore(keyword)
    @JvmStatic fun rateApp(context: Context, isGooglePlayAvailable: Boolean) = context.rateApp(isGooglePlayAvailable)
    @JvmStatic fun checkPlayServicesAvailability(context: Context) = context.checkPlayServicesAvailability()
    @JvmStatic fun canRequestPackageInstalls(context: Context) = context.canRequestPackageInstalls()
    @JvmStatic fun is24HourFormat(context: Context) = context.is24HourFormat()
    @JvmStatic fun <T : Parcelable> getParcelableCompat(bundle: Bundle, key: String, clazz: Class<T>): T? = bundle.getParcelableCompat(key, clazz)
}
