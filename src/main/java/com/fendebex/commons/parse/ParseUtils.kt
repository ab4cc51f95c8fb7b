/*
 * Reads state about the current Parse user and installation for the app. Most checks first use
 * isRegistered, which treats both "no user" and an anonymous user as unregistered. They then read
 * a single field from ParseUser, so an unregistered user always gets false or null. Other methods
 * save the installation, call cloud functions, and load the user's avatar into an ImageView. The
 * loaded bitmap is cached in userAvatar on this instance.
 */
package com.fendebex.commons.parse

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.parse.ParseAnonymousUtils
import com.parse.ParseCloud
import com.parse.ParseException
import com.parse.ParseFile
import com.parse.ParseInstallation
import com.parse.ParseUser
import com.fendebex.commons.R
import com.fendebex.commons.util.BitmapUtils
import com.fendebex.commons.util.DateUtils
import com.fendebex.commons.util.SbLog
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.commons.util.material_dialogs.BasicMaterialDialog
import java.util.Calendar
import java.util.Date
import java.util.HashMap

open class ParseUtils {
    /**
     * Because javaClass is used, a subclass logs under its own simple name.
     */
    open val TAG: String = javaClass.simpleName

    /**
     * Once set, this bitmap is reused by every later avatar load on this instance. The server is
     * not asked again until the field is cleared.
     */
    var userAvatar: Bitmap? = null

    fun getCurrentUser(): ParseUser? = ParseUser.getCurrentUser()

    fun isRegistered(): Boolean {
        return !isUserAnonymous()
    }

    /**
     * With no current user, for example before the first sign-in, this returns true, so
     * isRegistered is false.
     */
    fun isUserAnonymous(): Boolean {
        // before any sign-in (first start) there is no user: not registered either
        return getCurrentUser()?.let { ParseAnonymousUtils.isLinked(it) } ?: true
    }

    fun saveCurrentInstallationInBackground() {
        // A failed save is passed to ParseErrorHandler; a successful one is logged to both SbLog
        // and logcat.
        ParseInstallation.getCurrentInstallation()?.saveInBackground { e ->
            if (e != null) {
                ParseErrorHandler.handleParseError(e)
            } else {
                SbLog.log(TAG, "Parse Installation saved")
                Log.d("MC_", "Parse Installation saved $TAG")
            }
        }
    }

    fun executeCloudCodeFun(
        cloudFunction: String
        , params: HashMap<String, String>
        , parseCloudCodeResponseListener: ParseCloudCodeResponseListener
    ) {
        // The call is made only when the installation has an objectId, meaning it has been saved.
        // Otherwise the listener is never called at all.
        ParseInstallation.getCurrentInstallation()?.apply {
            if (objectId != null) {
                ParseCloud.callFunctionInBackground(
                    cloudFunction, params
                ) { _: Map<*, *>?, e: ParseException? ->
                    if (e.logIfErrored()) {
                        // The function's result map is ignored; only whether an error occurred
                        // decides which callback runs.
                        parseCloudCodeResponseListener.onSuccess()
                    } else {
                        parseCloudCodeResponseListener.onError()
                    }
                }
            }
        }
    }

    interface ParseCloudCodeResponseListener {
        fun onSuccess()
        fun onError()
    }

    /**
     * The debug preference decides first, even for unregistered users. Otherwise a registered user
     * passes with a userLevel of 2 or more, or with any core flag; for example, level 1 with
     * isCoreSteelUser set returns true.
     */
    fun isAnyWearableUserFlag(context: Context? = null): Boolean {
        // Check for debug mode first (independent of user registration)
        if (SharedPreferencesUtils.getBoolean(context, "is_wearable_debug", false)) {
            return true
        }

        // Flag checks (require registered user)
        if (isRegistered()) {
            getCurrentUser()?.let {
                return (it.getInt("userLevel") >= 2) || isAnyCoreUserFlag()
            }
        }
        return false
    }

    fun isAnyCoreUserFlag(): Boolean {
        // This is true if any one of the four core flags is set on a registered user.
        return if (isRegistered()) {
            isCorePolycarbonateUserFlag()
                    || isCoreSteelUserFlag()
                    || isCore2SteelUserFlag()
                    || isCore2PolyUserFlag()
        } else false
    }

    fun isCorePolycarbonateUserFlag(): Boolean {
        if (isRegistered()) {
            getCurrentUser()?.let {
                return it.getBoolean("isCorePolycarbonateUser")
            }
        }
        return false
    }

    fun isCoreSteelUserFlag(): Boolean {
        if (isRegistered()) {
            getCurrentUser()?.let {
                return it.getBoolean("isCoreSteelUser")
            }
        }
        return false
    }

    fun isCore2SteelUserFlag(): Boolean {
        if (isRegistered()) {
            getCurrentUser()?.let {
                return it.getBoolean("isCore2SteelUser")
            }
        }
        return false
    }

    fun isCore2PolyUserFlag(): Boolean {
        if (isRegistered()) {
            getCurrentUser()?.let {
                return it.getBoolean("isCore2PolycarbonateUser")
            }
        }
        return false
    }

    fun pulseFirstConnectedAt(): Boolean {
        if (isRegistered()) {
            getCurrentUser()?.let {
                // Only the presence of the field is checked, not its value or type.
                if(it["pulseFirstConnectedAt"] != null) return true
            }
        }
        return false
    }

    fun coreFirstConnectedAt(): Boolean {
        if (isRegistered()) {
            getCurrentUser()?.let {
                if(it["coreFirstConnectedAt"] != null) return true
            }
        }
        return false
    }

    /**
     * Returns null for an unregistered user and otherwise passes on whatever getDate returns for
     * the field.
     */
    fun plusSubscriptionExpiresAt() : Date? {
        if (isRegistered()) {
            getCurrentUser()?.let {
                return it.getDate("plusSubscriptionExpiresAt")
            }
        }
        return null
    }

    fun is3MonthPassedFromFirstCoreConnection(): Boolean {
        // Unlike the flag checks, this does not require a registered user. A missing user, a
        // missing field, or a value that is not a Date all give false.
        val user = getCurrentUser()
        val firstConnectedAtObject = user?.get("coreFirstConnectedAt")
        val firstConnectedAt = if (firstConnectedAtObject is Date) firstConnectedAtObject else null

        if (firstConnectedAt != null) {
            val cal = Calendar.getInstance()
            cal.time = firstConnectedAt
            // Three calendar months are added, not a fixed number of days. The result is true from
            // that moment on, including the boundary itself.
            cal.add(Calendar.MONTH, 3)
            return DateUtils.isAfterOrOn(Date(), cal.time)
        } else {
            return false
        }
    }

    /**
     * This mirrors the core check but uses pulseFirstConnectedAt.
     */
    fun is3MonthPassedFromFirstPulseConnection(): Boolean {
        val user = getCurrentUser()
        val firstConnectedAtObject = user?.get("pulseFirstConnectedAt")
        val firstConnectedAt = if (firstConnectedAtObject is Date) firstConnectedAtObject else null
        if (firstConnectedAt != null) {
            val cal = Calendar.getInstance()
            cal.time = firstConnectedAt
            cal.add(Calendar.MONTH, 3)
            return DateUtils.isAfterOrOn(Date(), cal.time)
        } else {
            return false
        }
    }

    fun setUserImage(imageView: ImageView) {
        getCurrentUser()?.getParseFile("imageFile")?.let { thumbnail ->
            loadParseImageFromServer(thumbnail, imageView)
        }
    }

    fun loadParseImageFromServer(thumbnail: ParseFile?, imageView: ImageView) {
        // A cached bitmap wins over the thumbnail passed in. Clearing the color filter drops any
        // tint set on the placeholder.
        userAvatar?.let {
            imageView.setImageBitmap(it)
            imageView.clearColorFilter()
            return
        }
        thumbnail?.getDataInBackground { bytes: ByteArray?, e: ParseException? ->
            if (e == null) {
                bytes?.let {
                    // The bitmap is drawn and cached only when the download succeeded and returned
                    // bytes; a failure is sent to the cloud log.
                    val bitmap = BitmapUtils.decodeSampledBitmapFromByteArray(bytes)
                    imageView.setImageBitmap(bitmap)
                    imageView.clearColorFilter()
                    userAvatar = bitmap
                }
            } else {
                SbLog.logToCloud(e)
            }
        }
    }

    fun showServerErrorDialog(activity: AppCompatActivity) {

        val basicNotificationDialog = BasicMaterialDialog.getInstance(
            activity.getString(R.string.GENERAL_ALERT_TITLE_PARSE_IS_DOWN),
            activity.getString(R.string.GENERAL_ALERT_MESSAGE_PARSE_IS_DOWN),
            null,
            activity.getString(R.string.GENERAL_ACKNOWLEDGE),
            null,
            null
        )
        val fm = activity.supportFragmentManager
        // Any exception thrown while showing the dialog is swallowed, so the dialog may simply not
        // appear.
        try {
            basicNotificationDialog.show(fm, "server_request_error")
        } catch (e: Exception) {}
    }
}
