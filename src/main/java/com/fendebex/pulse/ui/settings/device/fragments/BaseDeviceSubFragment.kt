/*
 * Base for device sub-screens: subclasses supply the device and its ParseObject, and buildArgs
 * stores the device under SB_DEVICE. The host activity acts as interaction listener from attach to
 * detach. The fragment listens on the default EventBus only while resumed and calls
 * onFragmentInteraction(0) once its device's MAC address is missing from the latest devices map.
 */
package com.fendebex.pulse.ui.settings.device.fragments

import android.content.Context
import android.os.Bundle
import android.os.Parcelable

import androidx.fragment.app.Fragment

import com.parse.ParseObject
import com.fendebex.devices.SbDevice
import com.fendebex.pulse.ui.common.interfaces.OnFragmentInteractionListener
import com.fendebex.pulse.utilities.Utils
import com.fendebex.pulse.utilities.sbpulse.eventbus.DevicesEvent

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

abstract class BaseDeviceSubFragment : Fragment() {
  companion object {
    const val SB_DEVICE = "SbDevice"
    fun buildArgs(device: SbDevice): Bundle {
      val bundle = Bundle()
      // The cast fails with ClassCastException if the device is not Parcelable.
      bundle.putParcelable(SB_DEVICE, device as Parcelable)
      return bundle
    }
  }

  abstract var device: SbDevice?
  abstract var parseDevice: ParseObject
  var interactionListener: OnFragmentInteractionListener? = null
    protected set

  override fun onAttach(context: Context) {
    super.onAttach(context)
    try {
      // A null activity leaves the listener null rather than failing the cast.
      interactionListener = activity as OnFragmentInteractionListener?
    } catch (e: ClassCastException) {
      Utils.throwClassCastException(
        activity,
        "must implement OnFragmentInteractionListener"
      )
    }
  }

  override fun onDetach() {
    super.onDetach()
    interactionListener = null
  }

  override fun onResume() {
    super.onResume()
    // Registering delivers the latest sticky DevicesEvent at once, so a device removed while
    // paused is caught on resume.
    EventBus.getDefault().register(this)
  }

  override fun onPause() {
    super.onPause()
    if (EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().unregister(this)
    }
  }

  // Leaves this screen once the shown device is no longer among the known devices
  @Subscribe(sticky = true)
  fun onEvent(event: DevicesEvent) {
    if (event.devices[this.device?.macAddress] == null) {
      interactionListener?.onFragmentInteraction(0)
    }
  }

}
