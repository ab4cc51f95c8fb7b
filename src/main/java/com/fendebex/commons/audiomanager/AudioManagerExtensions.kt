package com.fendebex.commons.audiomanager

import android.media.AudioDeviceInfo
import android.media.AudioManager

/**
 * Used when the platform reports no usable value, as in the audio engine.
 */
private const val DEFAULT_SAMPLE_RATE = 44100
private const val DEFAULT_FRAMES_PER_BUFFER = 512

/**
 * Output sample rate the platform prefers, or 44100 Hz when it reports none.
 */
fun AudioManager.getSampleRate(): Int =
  getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE)?.toIntOrNull()?.takeIf { it > 0 } ?: DEFAULT_SAMPLE_RATE

/**
 * Output buffer size in frames the platform prefers, or 512 when it reports none.
 */
fun AudioManager.getFramesPerBuffer(): Int =
  getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER)?.toIntOrNull()?.takeIf { it > 0 } ?: DEFAULT_FRAMES_PER_BUFFER

/**
 * Output latency of the music stream in milliseconds, as the platform's hidden
 * AudioManager.getOutputLatency reports it. Where that method cannot be called, the duration of
 * one output buffer stands in, e.g. 512 frames at 48000 Hz give 10 ms.
 */
fun AudioManager.getSystemOutputLatencyInMs(): Int = try {
  val method = AudioManager::class.java.getMethod("getOutputLatency", Int::class.javaPrimitiveType)
  (method.invoke(this, AudioManager.STREAM_MUSIC) as Int).takeIf { it >= 0 } ?: bufferLatencyInMs()
} catch (e: Exception) {
  bufferLatencyInMs()
}

/**
 * Called when output devices are added or removed. The latency is read again for the route that
 * is now active; the changed devices only signal that the route changed.
 */
fun AudioManager.getOutputLatencyOnAudioRouteChange(audioDevices: Array<out AudioDeviceInfo>): Int =
  getSystemOutputLatencyInMs()

private fun AudioManager.bufferLatencyInMs(): Int = getFramesPerBuffer() * 1000 / getSampleRate()
