/*
 * Builds and shows coloured Snackbar messages on a given layout for device connection, device
 * disconnection and Ableton Link counts, using resource strings prefixed by the device name or a
 * default name. Disconnect and link messages are kept in the snackbar field so smartDismiss can
 * hide them later. Each show method forces parentLayout and resources with !!, so a null value for
 * either throws.
 */
package com.fendebex.pulse.utilities.messages

import android.content.res.Resources
import com.google.android.material.snackbar.Snackbar
import android.view.View
import android.view.ViewGroup

import com.fendebex.commons.util.SbLog
import com.fendebex.pulse.R

import java.util.UnknownFormatConversionException

class SnackbarUtils {

    var snackbar: Snackbar? = null
    val defaultName = "Fendebex Pulse"

    fun deviceConnected(parentLayout: ViewGroup?, deviceNameString: String?, resources: Resources?) {
        val name: String
        if (deviceNameString != null) {
            name = deviceNameString
        } else {
            name = defaultName
        }
        // This local value shadows the field, so smartDismiss cannot hide the connect message.
        val snackbar = Snackbar.make(parentLayout!!, "$name " + resources?.getString(R.string.DEVICE_POPUP_DEVICE_CONNECTED), Snackbar.LENGTH_SHORT)
        snackbar.view.setBackgroundColor(resources!!.getColor(R.color.SBTeal))
        snackbar.show()
    }

    fun deviceDisconnected(disconnectionIntended: Boolean, parentLayout: ViewGroup?, deviceNameString: String?, resources: Resources?, clickListener: View.OnClickListener?) {
        val name: String
        if (deviceNameString != null) {
            name = deviceNameString
        } else {
            name = defaultName
        }
        // An unexpected loss stays on screen until it is dismissed or its action button, which
        // runs clickListener, is tapped, and a red background marks it.
        if (!disconnectionIntended) {
            snackbar = Snackbar.make(parentLayout!!, name + " " + resources?.getString(R.string.DEVICE_POPUP_DEVICE_DISCONNECTED_INVOLUNTARILY) +
                    " " + resources?.getString(R.string.DEVICE_STATUS_RECONNECTING), Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.GENERAL_DECLINE, clickListener)
                    .setActionTextColor(resources!!.getColor(R.color.SBWhite))
            snackbar?.view?.setBackgroundColor(resources!!.getColor(R.color.SBRed))
        } else {
            snackbar = Snackbar.make(parentLayout!!, "$name " + resources?.getString(R.string.DEVICE_POPUP_DEVICE_DISCONNECTED_INVOLUNTARILY), Snackbar.LENGTH_SHORT)
            snackbar?.view?.setBackgroundColor(resources!!.getColor(R.color.SBTeal))
        }

        snackbar?.show()
    }

    fun abletonLinksConnected(parentLayout: ViewGroup?, linksConnected: Int, resources: Resources?) {

        // The plural form is chosen by linksConnected, and the same number fills the format, so 3
        // gives the resource's quantity text with 3 inserted; if formatting throws
        // UnknownFormatConversionException, the text falls back to the bare number followed by the
        // number-free string, and a non-fatal issue is logged.
        val text: String = try {
            resources?.getQuantityString(R.plurals.ABLETON_LINK_LINKS, linksConnected, linksConnected)!!
        } catch (e: UnknownFormatConversionException) {
            "${linksConnected.toString()} ${resources?.getString(R.string.ABLETON_LINK_LINKS_NO_NUMBER)}".also {
                SbLog.logToCloudNonFatalIssue("NumberFormatException on plurals")
            }
        }

        snackbar = Snackbar.make(parentLayout!!, text, Snackbar.LENGTH_SHORT)
        snackbar?.view?.setBackgroundColor(resources!!.getColor(R.color.SBAlertAbletonAquaColor))
        snackbar?.show()
    }

    fun smartDismiss() {
        snackbar?.let {
            // Only a snackbar still on screen is dismissed; nothing happens when none has been
            // stored.
            if(it.isShown){
                it.dismiss()
            }
        }
    }
}
