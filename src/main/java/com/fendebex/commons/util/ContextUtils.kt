package com.fendebex.commons.util

import android.app.Activity
import android.app.ActivityManager
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.widget.Toast
import androidx.annotation.AttrRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.fendebex.commons.R
import java.util.ArrayList
import java.util.Calendar

/**
 * False when the context is null, there is no active network, or its capabilities are unavailable.
 * Only the internet capability is checked.
 */
fun Context?.isConnected(): Boolean = (this?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)
  ?.let { connectivityManager ->
    connectivityManager.activeNetwork?.let { network ->
      connectivityManager.getNetworkCapabilities(network)?.let { networkCapabilities ->
        return@isConnected networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
      } ?: return@isConnected false
    } ?: return@isConnected false
  } ?: false

/**
 * Get the string from the specified resources
 * @param resId Resource identifier of the string that will be retrived
 * @return String from the specified resource ID
 */
fun Context?.getStringRes(@StringRes resId: Int) = this?.getString(resId) ?: ""

/**
 *
 * Iterates all the resource identifiers passed in an array to get the corresponding String from the specified resources
 *
 * @param resIds Array of resource identifiers of the String that will be retrieved
 * @return The Strings from the specified resources IDs
 *
 */
fun Context?.getStringRes(resIds: Array<Int>): ArrayList<String> {
  arrayListOf<String>().let {
    // A null context yields one empty string per id, in the same order.
    resIds.forEach { id ->
      it.add(this.getStringRes(id))
    }
    return it
  }
}

/**
 * Indicates whether or not the running device is a tablet
 *
 * @return True if running on a tablet, false otherwise
 */
fun Context?.isTablet() = this?.resources?.getBoolean(R.bool.isTablet) ?: false

/**
 * Inclusive range, so 390 dp counts as small.
 */
fun Context?.isSmallWidthDevice() = this?.resources?.configuration?.smallestScreenWidthDp?.let { it in 100..390 } ?: false

fun Context?.is7InchTablet() = this?.resources?.configuration?.smallestScreenWidthDp?.let { it in 600..719 } ?: false

/**
 * Indicates whether or not the app is the Store Version
 *
 * @return True if the installer package name is not empty, false otherwise
 */
fun Context?.isStoreVersion() = try {
  // A null or empty installer name gives false, and any throwable is logged and also gives false.
  val packageManager = this?.packageManager
  val installerPackageName = this?.let {packageManager?.getInstallerPackageName(this.packageName) }
  (installerPackageName?.isNotEmpty() ?: false)
} catch (e: Throwable) {
  SbLog.log(e)
  false
}

/**
 * Indicates whether or not the app has been launched for the first time after a new installation
 *
 * @return True if the app is runned for the first time, false otherwise
 */
fun Context?.isANewAppInstallation(): Boolean =
    if (this != null && SharedPreferencesUtils.getString(this, "last_app_version_name", "0.0.0") == "0.0.0") true else false

/**
 * Checks if the last stored app version name is the same as the current app version name
 *
 * @param currentAppVersionName App version name to be compared with
 * @return True if the app was updated OR is a new installation, false otherwise
 */
fun Context?.wasAppUpdatedOrIsANewInstallation(currentAppVersionName: String): Boolean =
    if (this != null && currentAppVersionName != SharedPreferencesUtils.getString(this, "last_app_version_name")) true else false

/**
 * Checks if the Sharedpreferences value is not "0.0.0" AND if the Sharedpreferences value is different from the App version
 */
fun Context?.wasAppUpdatedSinceLastUse(currentAppVersionName: String): Boolean =
    if (this != null) {
      val lastAppVersionName = SharedPreferencesUtils.getString(this, "last_app_version_name", "0.0.0")
      // "0.0.0" means no version was stored, so a fresh install never counts as an update here.
      if (lastAppVersionName == "0.0.0") false else currentAppVersionName != lastAppVersionName
    } else {
      false
    }

/**
 * Converts from dp to pixels
 *
 * @param dp Value in dp that will be converted in pixels
 * @return Value converted in pixels
 */
fun Context?.dpToPx(dp: Int): Int {
  // Scales by the logical density, so a density of 2 turns 10 dp into 20 px; with
  // no context or metrics the dp value comes back unchanged.
  val displayMetrics = this?.resources?.displayMetrics
  return displayMetrics?.let{
    Math.round(dp.toFloat() * displayMetrics.density).toInt()
  } ?: dp
}

/**
 * Converts from sp to pixels
 *
 * @param sp Value in sp that will be converted in pixels
 * @return Value converted in pixels
 */
fun Context?.spToPx(sp: Int): Int {
  val displayMetrics = this?.resources?.displayMetrics
  return displayMetrics?.let {
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP ,sp.toFloat(), displayMetrics).toInt()
  } ?: sp
}

/**
 * Creates an Intent with the given action and if present, a link to its componentName and a bundle and sends it to all the local broadcastReceivers,
 * which have registered the action with this Intent
 * as the component (eg. activity/service/receiver) in order to make the Intent is explicit
 *
 * @param action The action base to set for the intent
 * @param extras The extras to set for the intent, can could be null
 * @param targetClass The component class to set for the intent, it could be null
 */
fun Context?.createIntentAndBroadcastLocally(action: String, extras: Bundle?, targetClass: Class<*>?) {
  if (this == null) {
    SbLog.loge("Cannot call this on a null context: createIntentAndBroadcastLocally")
    return
  }

  Intent(action).also {
    // Set the component class, if it provided
    targetClass ?. let { targetClass ->
      it.setClass(this, targetClass)
    }
    // Add the extra, if it provided
    extras?.let { extras ->
      it.putExtras(extras)
    }

    LocalBroadcastManager.getInstance(this.applicationContext).sendBroadcast(it)
  }
}

fun Context?.createIntentAndBroadcast(action: String, extras: Bundle?, targetClass: Class<*>?) {
  if (this == null) {
    SbLog.loge("Cannot call this on a null context: createIntentAndBroadcast")
    return
  }

  // System-wide broadcast, unlike the local variant above; setting a class makes the intent
  // explicit, so only that component receives it.
  Intent(action).also {
    // Set the component class, if it provided
    targetClass ?. let { targetClass ->
      it.setClass(this.applicationContext, targetClass)
    }
    // Add the extra, if it provided
    extras?.let { extras ->
      it.putExtras(extras)
    }

    sendBroadcast(it)
  }
}

fun Context?.registerToLocalReceiver(receiver: BroadcastReceiver?, intentFilter: IntentFilter?) {
  if (this == null) return
  // A null context returns silently, but null arguments are logged.
  if (receiver == null || intentFilter == null) {
    SbLog.loge("registerToLocalReceiver cannot be performed with null values!")
    return
  }

  LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter)
}

fun Context?.unregisterFromLocalReceiver(receiver: BroadcastReceiver?) {
  if (this == null || receiver == null) return

  LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
}

fun Context.showToast(text: CharSequence, duration: Int = Toast.LENGTH_SHORT){
  Toast.makeText(this, text, duration).show()
}

fun Context.firstInstallTime(): Long {
  return try {
    // If the own package cannot be found, the current time is used as the install time.
    this.packageManager.getPackageInfo(packageName,  0).firstInstallTime
  } catch (e: PackageManager.NameNotFoundException){
    Calendar.getInstance().timeInMillis
  }
}

fun Context.isServiceRunning(serviceClass: Class<*>): Boolean {
  val manager = this.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
  return manager.getRunningServices(Int.MAX_VALUE).any { serviceClass.name == it.service.className }
}

fun Context.areServicesRunning(serviceNames: List<String>): Boolean {
    val manager = this.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    val runningServices = manager.getRunningServices(Int.MAX_VALUE).map { it.service.className }
    // Names must be fully qualified class names; an empty list always returns true.
    return runningServices.containsAll(serviceNames)
}

/**
 * Starts a service.
 * If the service cannot be started, the failure is logged.
 */
fun Context?.startServiceCompat(startServiceIntent: Intent) {
  if (this == null) return
  try {
    // On API 26 and above this starts a foreground service, which must call startForeground soon
    // after starting. Start failures are logged at debug level and swallowed.
    ContextCompat.startForegroundService(this, startServiceIntent)
  } catch (e: Exception) {
    Log.d(TAG, "cannot start service ${e.message}")
  }
}

/**
 * Stops a foreground service.
 */
fun Service?.stopServiceCompat() {
  if (this == null) return
  // Removes the notification before stopping, so it does not linger after the service ends.
  stopForeground(true)
  stopSelf()
}

fun Context.resolveColorAttr(@AttrRes colorAttr: Int): Int {
  val resolvedAttr = this.resolveThemeAttr(colorAttr)
  // A resourceId of 0 means the attribute holds an inline value rather than a reference, so data
  // is used instead.
  val colorRes = if (resolvedAttr.resourceId != 0) resolvedAttr.resourceId else resolvedAttr.data
  return if (resolvedAttr.resourceId != 0) ContextCompat.getColor(this, colorRes) else colorRes
}

fun Context.resolveThemeAttr(@AttrRes attrRes: Int): TypedValue {
  val typedValue = TypedValue()
  // Passing true follows references to the final value; an unresolved attribute leaves the
  // TypedValue at its defaults.
  this.theme.resolveAttribute(attrRes, typedValue, true)
  return typedValue
}

fun Context.getStatusBarHeight(): Int {
  var result = 0
  val resourceId = this.resources.getIdentifier("status_bar_height", "dimen", "android")
  // getIdentifier returns 0 when the dimen does not exist, so the height stays 0.
  if (resourceId > 0) {
    result = this.resources.getDimensionPixelSize(resourceId)
  }
  return result
}

fun Context.getRootView(): View {
  // Throws for any context that is not itself an Activity.
  return (this as? Activity)?.window?.decorView?.findViewById<View>(android.R.id.content)
      ?: throw IllegalStateException("Context is not an Activity")
}

/**
 * The helpers above in call form, for callers that write ContextUtils.isConnected(context).
 */
object ContextUtils {

  @JvmStatic
  fun getStringRes(context: Context?, @StringRes resId: Int): String = context.getStringRes(resId)

  @JvmStatic
  fun getStringRes(context: Context?, resIds: Array<Int>): ArrayList<String> = context.getStringRes(resIds)

  @JvmStatic
  fun isConnected(context: Context?): Boolean = context.isConnected()

  @JvmStatic
  fun isTablet(context: Context?): Boolean = context.isTablet()

  @JvmStatic
  fun is7InchTablet(context: Context?): Boolean = context.is7InchTablet()

  @JvmStatic
  fun isSmallWidthDevice(context: Context?): Boolean = context.isSmallWidthDevice()

  @JvmStatic
  fun isStoreVersion(context: Context?): Boolean = context.isStoreVersion()

  @JvmStatic
  fun wasAppUpdatedOrIsANewInstallation(context: Context?, currentAppVersionName: String): Boolean =
    context.wasAppUpdatedOrIsANewInstallation(currentAppVersionName)

  @JvmStatic
  fun wasAppUpdatedSinceLastUse(context: Context?, currentAppVersionName: String): Boolean =
    context.wasAppUpdatedSinceLastUse(currentAppVersionName)

  @JvmStatic
  fun dpToPx(context: Context?, dp: Int): Int = context.dpToPx(dp)

  @JvmStatic
  fun spToPx(context: Context?, sp: Int): Int = context.spToPx(sp)

  @JvmStatic
  fun createIntentAndBroadcastLocally(context: Context?, action: String, extras: Bundle?, targetClass: Class<*>?) =
    context.createIntentAndBroadcastLocally(action, extras, targetClass)

  @JvmStatic
  fun createIntentAndBroadcast(context: Context?, action: String, extras: Bundle?, targetClass: Class<*>?) =
    context.createIntentAndBroadcast(action, extras, targetClass)

  @JvmStatic
  fun registerToLocalReceiver(context: Context?, receiver: BroadcastReceiver?, intentFilter: IntentFilter?) =
    context.registerToLocalReceiver(receiver, intentFilter)

  @JvmStatic
  fun unregisterFromLocalReceiver(context: Context?, receiver: BroadcastReceiver?) =
    context.unregisterFromLocalReceiver(receiver)

  @JvmStatic
  fun showToast(context: Context, text: CharSequence) = context.showToast(text)

  /**
   * Without a context, the current time stands in for the install time, as it does when the
   * package cannot be found.
   */
  @JvmStatic
  fun firstInstallTime(context: Context?): Long =
    context?.firstInstallTime() ?: Calendar.getInstance().timeInMillis

  @JvmStatic
  fun isServiceRunning(context: Context, serviceClass: Class<*>): Boolean = context.isServiceRunning(serviceClass)

  @JvmStatic
  fun areServicesRunning(context: Context, serviceNames: List<String>): Boolean = context.areServicesRunning(serviceNames)

  @JvmStatic
  fun startServiceCompat(context: Context?, startServiceIntent: Intent) = context.startServiceCompat(startServiceIntent)

  @JvmStatic
  fun stopServiceCompat(service: Service?) = service.stopServiceCompat()

  @JvmStatic
  fun resolveColorAttr(context: Context, @AttrRes colorAttr: Int): Int = context.resolveColorAttr(colorAttr)

  @JvmStatic
  fun getStatusBarHeight(context: Context): Int = context.getStatusBarHeight()

  /**
   * Null for a null context or one that is not an Activity.
   */
  @JvmStatic
  fun getRootView(context: Context?): View? = (context as? Activity)?.getRootView()

  @JvmStatic
  fun hideSoftKeyboard(activity: AppCompatActivity?) = activity.hideSoftKeyboard()
}
