/*
 * Shows a non-cancelable "what's new" dialog that lists update notes in a RecyclerView, adds the
 * app version to its title and can hide the video thumbnail views. The dialog is the list
 * adapter's video listener, so video taps in the list go to the host's listener, as do rate taps
 * and dismissal. The listener and video flag are set only through newInstance, and the listener is
 * dropped in onDestroy.
 */
package com.fendebex.pulse.ui.appupdate

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.fendebex.pulse.R
import com.fendebex.pulse.utilities.Utils

class AppUpdateDialog() : DialogFragment(), UpdateFeatureAdapter.VideoClickedListener {
  override fun onVideoClicked() {
    mListener?.onVideoClicked()
  }

  interface AppUpdateDialogListener {
    fun onDismiss()
    fun onRateButtonClicked()
    fun onVideoClicked()
  }

  private var hasVideo = false
  private var mListener: AppUpdateDialogListener? = null

  fun newInstance() = AppUpdateDialog()
  /**
   * Builds a fresh dialog and writes the flag and listener straight into its fields. The
   * no-argument newInstance leaves hasVideo false and sets no listener, so every callback does
   * nothing.
   */
  fun newInstance(hasVideo: Boolean, appUpdateDialogListener: AppUpdateDialogListener) = AppUpdateDialog().apply {
    this.hasVideo = hasVideo
    mListener = appUpdateDialogListener
  }

  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    // Back press and outside taps cannot close the dialog, so the dismiss button is the only way
    // out.
    isCancelable = false
    // Splits the text on the double-backtick delimiter, and each piece becomes one entry passed to
    // the adapter.
    val listItems =
      "``(n)Core push notifications are here! Update the firmware to try it out``(n)Added weekly firmware update reminders for Core``(u)Refreshed the app's icon``(u)Improved firmware update process for Pulse``(f)Fixed inconsistency issues when coming back to the metronome's Load tab``(f)Small house-keeping improvements to keep everything running smoothly"
        .split("``").toMutableList()
    val adapter = UpdateFeatureAdapter(context!!, listItems, true, this)
    val view = inflater.inflate(R.layout.dialog_app_update_whats_new, container, false)
    val versionTextView: TextView? = view?.findViewById(R.id.whatsNewVersionTextView)
    val recyclerViewWhatsNew: RecyclerView? = view?.findViewById(R.id.recyclerViewWhatsNew)
    recyclerViewWhatsNew?.layoutManager = LinearLayoutManager(context)
    recyclerViewWhatsNew?.adapter = adapter
    val dismissTextButton: MaterialButton? = view?.findViewById(R.id.dismissTextButton)
    dismissTextButton?.setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View?) {
        dismiss()
      }
    })
    val rateButton: MaterialButton? = view?.findViewById(R.id.rateButton)
    rateButton?.setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View?) {
        mListener?.onRateButtonClicked()
      }
    })
    // Adds a space and the version name after the title text that the layout already sets.
    versionTextView?.text =
      "${versionTextView?.text} ${Utils.userPresentableAppVersionName}"

    if (!hasVideo) {
      view?.findViewById<ImageView>(R.id.videoThumbnailImageView)?.visibility =
        View.GONE
      view?.findViewById<ImageView>(R.id.videoPlayButtonImageView)?.visibility =
        View.GONE
      view?.findViewById<TextView>(R.id.videoDurationTextView)?.visibility =
        View.GONE
    }
    return view
  }

  override fun onStart() {
    super.onStart()

    // The dialog window exists by onStart, so the attributes are changed here. Reassigning them
    // makes the window apply content width, full height and the bottom animation.
    val window = dialog?.window
    val params = window?.attributes
    params?.width = ViewGroup.LayoutParams.WRAP_CONTENT
    params?.height = ViewGroup.LayoutParams.MATCH_PARENT
    params?.windowAnimations = R.style.dialogBottomAnimation
    window?.attributes = params
  }

  override fun onDestroy() {
    // Releases the host so the destroyed fragment no longer holds a reference to it.
    mListener = null
    super.onDestroy()
  }

  override fun onDismiss(dialog: DialogInterface) {
    super.onDismiss(dialog)
    // Runs after the base dismissal, and the listener is reached only if onDestroy has not already
    // cleared it.
    mListener?.onDismiss()
  }
}
