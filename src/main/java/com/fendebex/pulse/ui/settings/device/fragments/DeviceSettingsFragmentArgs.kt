/*
 * Carries one optional device argument for the device settings screen between a navigation Bundle
 * and a SavedStateHandle, always under the key "DEVICE". The two writers pick Parcelable or
 * Serializable storage by checking the device class at runtime, and the two readers read that key
 * back, giving a null device when it is absent.
 */
package com.fendebex.pulse.ui.settings.device.fragments

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import com.fendebex.devices.SbDevice
import java.io.Serializable

data class DeviceSettingsFragmentArgs(
  val DEVICE: SbDevice? = null
) : NavArgs {
  @Suppress("CAST_NEVER_SUCCEEDS")
  fun toBundle(): Bundle {
    val result = Bundle()
    // Only one branch can write, so if the device class were neither Parcelable nor Serializable
    // the bundle would have no DEVICE key and fromBundle would read it back as null.
    if (Parcelable::class.java.isAssignableFrom(SbDevice::class.java)) {
      result.putParcelable("DEVICE", this.DEVICE as Parcelable?)
    } else if (Serializable::class.java.isAssignableFrom(SbDevice::class.java)) {
      result.putSerializable("DEVICE", this.DEVICE as Serializable?)
    }
    return result
  }

  @Suppress("CAST_NEVER_SUCCEEDS")
  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    if (Parcelable::class.java.isAssignableFrom(SbDevice::class.java)) {
      result.set("DEVICE", this.DEVICE as Parcelable?)
    } else if (Serializable::class.java.isAssignableFrom(SbDevice::class.java)) {
      result.set("DEVICE", this.DEVICE as Serializable?)
    }
    return result
  }

  companion object {
    @JvmStatic
    @Suppress("DEPRECATION", "CAST_NEVER_SUCCEEDS")
    fun fromBundle(bundle: Bundle): DeviceSettingsFragmentArgs {
      // The class loader is set before reading so that a Parcelable device can be unmarshalled
      // with this app's classes.
      bundle.setClassLoader(DeviceSettingsFragmentArgs::class.java.classLoader)
      val __DEVICE : SbDevice?
      if (bundle.containsKey("DEVICE")) {
        if (Parcelable::class.java.isAssignableFrom(SbDevice::class.java) ||
            Serializable::class.java.isAssignableFrom(SbDevice::class.java)) {
          // A key that is present but holds null also yields a null device, just as an absent key
          // does.
          __DEVICE = bundle.get("DEVICE") as SbDevice?
        } else {
          // This is reached only when a DEVICE key exists but the device class is neither
          // Parcelable nor Serializable; an absent key never throws.
          throw UnsupportedOperationException(SbDevice::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
      } else {
        __DEVICE = null
      }
      return DeviceSettingsFragmentArgs(__DEVICE)
    }

    @JvmStatic
    @Suppress("DEPRECATION", "CAST_NEVER_SUCCEEDS")
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): DeviceSettingsFragmentArgs {
      val __DEVICE : SbDevice?
      if (savedStateHandle.contains("DEVICE")) {
        if (Parcelable::class.java.isAssignableFrom(SbDevice::class.java) ||
            Serializable::class.java.isAssignableFrom(SbDevice::class.java)) {
          __DEVICE = savedStateHandle.get<SbDevice?>("DEVICE")
        } else {
          throw UnsupportedOperationException(SbDevice::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
      } else {
        __DEVICE = null
      }
      return DeviceSettingsFragmentArgs(__DEVICE)
    }
  }
}
