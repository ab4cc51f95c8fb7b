/*
 * Gates actions behind connectivity checks and shows a dialog when a check fails.
 * runWithInternetCheck first tests the connection and, if it is down, shows the no-internet dialog
 * and stops. When the connection is up, it runs the block either at once or only after the Parse
 * server is found reachable. If the server is unreachable, it shows a server error dialog instead.
 * The Runnable overloads wrap their arguments in lambdas for Java callers.
 */
package com.fendebex.commons.util

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity

import com.fendebex.commons.R
import com.fendebex.commons.network.ReachabilityManager
import com.fendebex.commons.parse.ParseUtils
import com.fendebex.commons.util.material_dialogs.BasicMaterialDialog

object NetworkDialogUtils {

    /**
     * Tag under which the no-internet dialog is added to the fragment manager.
     */
    private const val NO_INTERNET_DIALOG_TAG = "network_no_internet"

    /**
     * Shows an alert dialog telling that there is no internet connection.
     */
    @JvmStatic
    @JvmOverloads
    fun showNoInternetDialog(
        activity: FragmentActivity,
        onOkPressed: (() -> Unit)? = null
    ) {

        val alertDialog = BasicMaterialDialog.getInstance(
            title = activity.getString(R.string.GENERAL_ALERT_TITLE_NO_INTERNET),
            description = activity.getString(R.string.GENERAL_ALERT_MESSAGE_NO_INTERNET),
            action1Title = activity.getString(R.string.GENERAL_ACKNOWLEDGE)
        )

        // Acknowledging the dialog runs only the optional callback. With null, nothing extra
        // happens.
        alertDialog.setAction1ClickListener {
            if (onOkPressed != null) {
                onOkPressed()
            }
        }

        alertDialog.show(activity.supportFragmentManager, NO_INTERNET_DIALOG_TAG)
    }

    @JvmStatic
    @JvmOverloads
    fun runWithInternetCheck(
        activity: FragmentActivity,
        onlyInternetCheck: Boolean = false,
        block: () -> Unit,
        onNoInternetOkPressed: (() -> Unit)? = null
    ) {

        if (!ContextUtils.isConnected(activity)) {
            showNoInternetDialog(activity, onNoInternetOkPressed)
            return
        }

        // Skips the Parse server check, so block runs on connectivity alone.
        if (onlyInternetCheck) {
            block()
            return
        }
        if (ReachabilityManager.isParseServerReachable()
                .not()
        ) { // Internet is available, but the Parse server is not reachable
            // The cast throws if the activity is not an AppCompatActivity.
            ParseUtils().showServerErrorDialog(activity as AppCompatActivity)
            return
        }

        block()

    }

    // JAVA Support methods

    @JvmStatic
    fun runWithInternetCheck(
        activity: FragmentActivity,
        block: Runnable
    ) {
        runWithInternetCheck(
            activity = activity,
            onlyInternetCheck = false,
            block = {
                block.run()
            },
            onNoInternetOkPressed = null
        )
    }

    @JvmStatic
    fun runWithInternetCheck(
        activity: FragmentActivity,
        block: Runnable,
        onNoInternetOkPressed: Runnable?
    ) {
        // A null Runnable still yields a non-null lambda that does nothing. The overload above
        // passes null instead, with the same effect.
        runWithInternetCheck(
            activity = activity,
            onlyInternetCheck = false,
            block = {
                block.run()
            },
            onNoInternetOkPressed = {
                onNoInternetOkPressed?.run()
            }
        )
    }
}
