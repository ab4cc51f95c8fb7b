/*
 * Watches the device's audio outputs and tells a listener when the output latency it computes
 * changes. registerForDeviceCallback must run first. It stores the AudioManager and builds one
 * AudioDeviceCallback whose added and removed events both feed onlyReportLatencyIfItChanged, and
 * cleanup later unregisters that callback. lastSystemLatencyValue is the shared state that filters
 * out repeats. The getters read through the same AudioManager, so they also need registration
 * first.
 */
package com.fendebex.commons.audiomanager

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioDeviceCallback
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.media.AudioRouting
import android.media.AudioTrack

class SbAudioManager {

  private var context: Context? = null

  private lateinit var audioManager: AudioManager

  private var audioRouteBroadcastReceiver: AudioRouteBroadcastReceiver? = null

  private lateinit var audioDeviceCallback: AudioDeviceCallback

  /**
   * Last value sent to the listener; because it starts at 0, a first computed latency of 0 is
   * never reported.
   */
  private var lastSystemLatencyValue = 0

  private val onRoutingChangedListener: (AudioRouting) -> Unit = {}

  /**
   * One shared instance, so removeOnRoutingChangedListener receives the same object that
   * addOnRoutingChangedListener registered.
   */
  private val routingChangedListener =
    AudioRouting.OnRoutingChangedListener { onRoutingChangedListener(it) }

  fun registerForDeviceCallback(
    context: Context,
    audioLatencyChangeListener: AudioLatencyChangeListener,
  ) {
    this.context = context

    audioManager = context.getSystemService(android.content.Context.AUDIO_SERVICE) as AudioManager

    audioDeviceCallback = object : AudioDeviceCallback() {
      override fun onAudioDevicesAdded(addedDevices: Array<out AudioDeviceInfo>) {
        super.onAudioDevicesAdded(addedDevices)

        onlyReportLatencyIfItChanged(audioLatencyChangeListener, addedDevices)
      }

      override fun onAudioDevicesRemoved(removedDevices: Array<out AudioDeviceInfo>) {
        super.onAudioDevicesRemoved(removedDevices)

        onlyReportLatencyIfItChanged(audioLatencyChangeListener, removedDevices)
      }
    }

    // A null handler makes the callbacks arrive on the main looper's thread.
    audioManager.registerAudioDeviceCallback(audioDeviceCallback, null)
  }

  /**
   * Reports the calculated latency to the listener if it has changed to avoid duplicate updates
   *
   * @param audioLatencyChangeListener Listener
   * @param audioDevices Connected audio devices where latency is to be calculated
   */
  private fun onlyReportLatencyIfItChanged(
    audioLatencyChangeListener: AudioLatencyChangeListener,
    audioDevices: Array<out AudioDeviceInfo>,
  ) {
    val outputLatencyOnAudioRouteChange =
      audioManager.getOutputLatencyOnAudioRouteChange(audioDevices)
    // For example, a stored 0 and a computed 40 reports 40 and stores it; a following 40 reports
    // nothing.
    if (outputLatencyOnAudioRouteChange != lastSystemLatencyValue) {
      audioLatencyChangeListener.audioLatencyChanged(outputLatencyOnAudioRouteChange)
      lastSystemLatencyValue = outputLatencyOnAudioRouteChange
    }
  }

  fun cleanup() {
    // Skips unregistering when registration never ran, since reading the uninitialized lateinit
    // would throw.
    if (this::audioManager.isInitialized) {
      audioManager.unregisterAudioDeviceCallback(audioDeviceCallback)
    }
  }

  fun addRouteChangeOnAudioTrack(audioTrack: AudioTrack): AudioTrack {
    audioTrack.addOnRoutingChangedListener(routingChangedListener, null)
    return audioTrack
  }

  fun removeRouteChangeOnAudioTrack(audioTrack: AudioTrack): AudioTrack {
    audioTrack.removeOnRoutingChangedListener(routingChangedListener)
    return audioTrack
  }

  fun getSystemLatency(): Int = audioManager.getSystemOutputLatencyInMs()

  fun getOptimalSampleRate(): Int = audioManager.getSampleRate()

  fun getOptimalBufferSize(): Int = audioManager.getFramesPerBuffer()

  /**
   * Builds a filter for Bluetooth A2DP and headset connection changes, HDMI audio plug and wired
   * headset plug.
   */
  private fun audioRouteChangeIntentFilter(): IntentFilter {
    val intentFilter = IntentFilter()
    intentFilter.addAction("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED")
    intentFilter.addAction("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED")
    intentFilter.addAction(AudioManager.ACTION_HDMI_AUDIO_PLUG)
    intentFilter.addAction(Intent.ACTION_HEADSET_PLUG)
    return intentFilter
  }
}
