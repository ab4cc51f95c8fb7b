package com.fendebex.commons.audiomanager

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Receives the audio route broadcasts (headset, HDMI and Bluetooth audio plugged or unplugged)
 * and hands each one on.
 */
class AudioRouteBroadcastReceiver(private val onAudioRouteChanged: (Intent) -> Unit) : BroadcastReceiver() {

  override fun onReceive(context: Context?, intent: Intent?) {
    intent?.let(onAudioRouteChanged)
  }
}
