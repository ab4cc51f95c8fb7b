/*
 * Builds, styles and shows Material snackbars for device connection, device disconnection, Ableton
 * Link count and confirmation messages. Each show method creates a snackbar on the given parent,
 * applies the rounded background with white semi-bold text, and stores it in the shared snackbar
 * field. Every method except the confirmation one also repositions the snackbar from the display
 * height. smartDismiss hides only that stored snackbar, so it reaches just the last one built.
 */
package com.fendebex.commons.util

import android.content.Context
import android.content.res.Resources
import android.graphics.Point
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.MarginLayoutParamsCompat
import com.google.android.material.snackbar.Snackbar
import com.fendebex.commons.R
import java.util.UnknownFormatConversionException

class SnackbarUtils {
  private val defaultName = "Fendebex Device"
  /**
   * Replaced by every show method, so smartDismiss can only reach the most recent snackbar.
   */
  var snackbar: Snackbar? = null

    fun deviceConnected(parentLayout: ViewGroup?, deviceNameString: String?, resources: Resources?) {
    val deviceName = deviceNameString ?: defaultName
      // If resources is null, the template inserts the text "null" after the name; a null
      // parentLayout throws on the next line because of the !! operator.
      val deviceConnectedMsg = "${deviceName} ${resources?.getString(R.string.DEVICE_POPUP_DEVICE_CONNECTED)}"
      val s = Snackbar.make(parentLayout!!, deviceConnectedMsg, Snackbar.LENGTH_SHORT)
      setRoundedBackgroundAndWhiteTexts(s, R.drawable.shape_bg_snackbar_rounded)
      setBottomMarginForBottomNavigationView(s, resources)
    s.show()
      snackbar = s
  }
  fun deviceDisconnected(disconnectionIntended: Boolean, parentLayout: ViewGroup?, deviceNameString: String?, resources: Resources?, clickListener: View.OnClickListener?) {
      val deviceName = deviceNameString ?: defaultName

      // An unintended drop gets an indefinite snackbar that stays until dismissed, with a decline
      // action wired to clickListener; an intended one shows briefly.
      if (!disconnectionIntended) {
          val deviceDisconnectedMsg = "${deviceName} ${resources?.getString(R.string.DEVICE_POPUP_DEVICE_DISCONNECTED_INVOLUNTARILY)} ${resources?.getString(R.string.DEVICE_STATUS_RECONNECTING)}"
          val s = Snackbar.make(parentLayout!!, deviceDisconnectedMsg, Snackbar.LENGTH_INDEFINITE).setAction(R.string.GENERAL_DECLINE, clickListener)
          setRoundedBackgroundAndWhiteTexts(s, R.drawable.shape_bg_snackbar_rounded)
          setBottomMarginForBottomNavigationView(s, resources)
          snackbar = s
      } else {
          val deviceDisconnectedMsg =
                  "${deviceName} ${resources?.getString(R.string.DEVICE_POPUP_DEVICE_DISCONNECTED_INVOLUNTARILY)}"
          val s = Snackbar.make(parentLayout!!, deviceDisconnectedMsg, Snackbar.LENGTH_SHORT)

          setRoundedBackgroundAndWhiteTexts(s, R.drawable.shape_bg_snackbar_rounded)
          setBottomMarginForBottomNavigationView(s, resources)
          snackbar = s
      }
      // Both branches assign the field first, so this shows whichever snackbar was just built.
      snackbar?.show()
  }
  fun abletonLinksConnected(parentLayout: ViewGroup?, linksConnected: Int, resources: Resources?) {
    val ableTonLinksConnectedMsg = try {
      // The count both selects the plural form and fills the format argument, so 3 yields the
      // "many" wording with 3 inserted.
      resources?.getQuantityString(R.plurals.ABLETON_LINK_LINKS, linksConnected, linksConnected)!!
    } catch (e: UnknownFormatConversionException) {
      "${linksConnected} ${resources?.getString(R.string.ABLETON_LINK_LINKS_NO_NUMBER)}".also {
        SbLog.logToCloudNonFatalIssue("NumberFormatException on plurals")
      }
    }

    // A null parent returns after the message is built, so nothing is shown and the stored
    // snackbar is left unchanged.
    if (parentLayout !is View) { return }
    val s = Snackbar.make(parentLayout, ableTonLinksConnectedMsg, Snackbar.LENGTH_SHORT)
    setRoundedBackgroundAndWhiteTexts(s, R.drawable.shape_bg_snackbar_rounded)
    setBottomMarginForBottomNavigationView(s, resources)
    s.show()
    snackbar = s
  }
  fun confirmationSnackBar(parentLayout: ViewGroup?, messageResId: Int, starDrawableResId: Int?, resources: Resources?) {
    if (parentLayout !is View) {return}

    // Dismisses a still-visible earlier snackbar so the confirmation does not queue behind it.
    smartDismiss()

    // No bottom-margin adjustment is applied here, so this snackbar keeps its default position.
    val s = Snackbar.make(parentLayout, messageResId, Snackbar.LENGTH_SHORT)
    setRoundedBackgroundAndWhiteTexts(s, R.drawable.shape_bg_snackbar_rounded)
    starDrawableResId?.let { s.setStartIcon(it) }
    s.show()
    snackbar = s
  }

  private fun Snackbar.setStartIcon(starDrawableResId: Int) {
    val textView = view.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
    // If the text view is not found, the icon, padding and centering are all skipped.
    textView?.run {
        this.setCompoundDrawablesWithIntrinsicBounds(starDrawableResId, 0, 0, 0)
        this.compoundDrawablePadding = resources.getDimensionPixelOffset(R.dimen.spacing_12dp)
        this.gravity = Gravity.CENTER

    }
  }
  fun smartDismiss() {
    // A null field counts as not shown.
    if (snackbar?.isShown ?: false) {
      snackbar?.dismiss()
    }
  }
  private fun Snackbar.setBackgroundColorAndWhiteTexts(colorResId: Int) {
    this.context?.run {
      this.let {
        val backgroundColor = ContextCompat.getColor(this, colorResId)
        view.setBackgroundColor(backgroundColor)
        val textAndActionIconsColor = ContextCompat.getColor(this, R.color.SBWhite)
        setTextColor(textAndActionIconsColor)
        setActionTextColor(textAndActionIconsColor)
      }
    }
  }

    private fun setRoundedBackgroundAndWhiteTexts(s: Snackbar?, drawableResId: Int ) {
        // A null snackbar or context makes the whole call do nothing.
        s?.context?.run {
            this.let {
                val drawable = ContextCompat.getDrawable(this, drawableResId)
                s.view.background = drawable

                val textAndActionIconsColor = ContextCompat.getColor(this, R.color.SBWhite)
                s.setTextColor(textAndActionIconsColor)
                s.setActionTextColor(textAndActionIconsColor)
                s.setTypeface(FontUtils.getTypeface(s.context, FontUtils.FontStyle.SEMI_BOLD))
            }
        }
    }

    // Moves the snackbar up by a top margin derived from the display height
    private fun setBottomMarginForBottomNavigationView(s: Snackbar, resources: Resources?) {
        // Returns without changing the layout if the view or window manager is unavailable.
        val sBarView = s.view ?: return
        val wm = s.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager? ?: return
        val display = wm.defaultDisplay
        val size = Point()
        display.getSize(size)
        val height = size.y
        // The fixed value 56 is passed through MeasureUtils.pixelsToDp and subtracted twice below.
        val actionBarHeightInDp = MeasureUtils.pixelsToDp(56, resources)
        val sbViewLayoutParams = sBarView.layoutParams as ViewGroup.MarginLayoutParams?
        val sbViewParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        )
        // If the view has no layout params, the cast yields null and the new params are applied
        // with zero margins.
        sbViewLayoutParams?.let {
            // The top margin is the display height minus twice the converted value; for example, a
            // height of 1920 and a converted value of 150 gives 1620. The start and end margins
            // are copied from the old params.
            sbViewParams.setMargins(
                    MarginLayoutParamsCompat.getMarginStart(sbViewLayoutParams),
                    height - actionBarHeightInDp - actionBarHeightInDp,
                    MarginLayoutParamsCompat.getMarginEnd(sbViewLayoutParams),
                    sbViewParams.bottomMargin
            )
        }
        // Replaces the view's layout params outright, so only the width, height and margins set
        // above carry over.
        sBarView.layoutParams = sbViewParams
    }
}
