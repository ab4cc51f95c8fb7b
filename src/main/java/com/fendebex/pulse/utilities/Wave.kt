/*
 * Reads WAV assets for the metronome. openWavFile opens the asset, and open checks the 12-byte
 * RIFF header. It then walks the chunks, taking the format from "fmt ", until it reaches "data".
 * There it returns a WavFile whose stream sits at the first sample. readFrames is then called
 * repeatedly. It counts the frames consumed and closes the stream after the last one, so later
 * calls find nothing available and return 0. Samples are little-endian: 8-bit samples are
 * unsigned, and wider ones are signed two's complement.
 */
package com.fendebex.pulse.utilities

import android.content.Context
import java.io.DataInputStream
import java.io.IOException
import java.io.InputStream

/**
 * Reading the metronome's WAV sounds (RIFF, integer PCM of 8 to 32 bits) from the app's assets.
 */
object Wave {

    class WavFile private constructor(
        private val input: DataInputStream,
        val numChannels: Int,
        val numFrames: Long,
        val sampleRate: Float,
        private val bytesPerSample: Int
    ) {
        /**
         * This counter counts frames, not samples; one frame holds one sample per channel.
         */
        private var framesRead = 0L

        /** Reads up to [count] samples (interleaved channels) as floats in -1..1; returns how many. */
        fun readFrames(buffer: FloatArray?, count: Int): Int {
            if (buffer == null) return 0
            // The sample count still available is the remaining frames times the channel count.
            // For example, 1000 frames in stereo with 100 frames read leaves 1800.
            val available = (numFrames - framesRead) * numChannels
            // The read is capped by the request, by what remains and by the buffer's size.
            val toRead = minOf(count.toLong(), available, buffer.size.toLong()).toInt()
            val bytes = ByteArray(toRead * bytesPerSample)
            // readFully throws EOFException if the stream ends before the data chunk's declared
            // size.
            input.readFully(bytes)
            val bits = bytesPerSample * 8
            // The divisor is 2^(bits-1), for example 32768 for 16-bit samples.
            val scale = (1L shl (bits - 1)).toFloat()
            for (i in 0 until toRead) {
                var value = 0L
                for (b in 0 until bytesPerSample) {
                    // The bytes are assembled little-endian. Masking with 0xFF stops each signed
                    // byte from sign-extending into higher bits.
                    value = value or ((bytes[i * bytesPerSample + b].toLong() and 0xFF) shl (8 * b))
                }
                // 8-bit WAV samples are unsigned and centred on 128, so 0 maps to -1 and 255 maps
                // to about 0.992.
                buffer[i] = if (bits == 8) {
                    (value - 128) / 128f
                } else {
                    (value shl (64 - bits) shr (64 - bits)) / scale
                }
            }
            framesRead += toRead / numChannels
            // The stream is closed as soon as the last frame has been consumed.
            if (framesRead >= numFrames) input.close()
            return toRead
        }

        companion object {
            @JvmStatic
            @Throws(IOException::class)
            fun openWavFile(context: Context, assetName: String): WavFile = open(context.assets.open(assetName))

            private fun open(stream: InputStream): WavFile {
                val input = DataInputStream(stream.buffered())
                // The header holds "RIFF", a 4-byte size that is not used, and "WAVE".
                val header = ByteArray(12)
                input.readFully(header)
                if (String(header, 0, 4, Charsets.US_ASCII) != "RIFF" || String(header, 8, 4, Charsets.US_ASCII) != "WAVE") {
                    throw IOException("not a RIFF/WAVE file")
                }
                var channels = 0
                var sampleRate = 0
                var bitsPerSample = 0
                // The loop ends only by returning at the data chunk or by an exception, for
                // example EOF when no data chunk exists.
                while (true) {
                    val id = ByteArray(4).also { input.readFully(it) }.toString(Charsets.US_ASCII)
                    // The chunk size is a little-endian unsigned 32-bit value, widened to Long and
                    // masked so it can't turn negative.
                    val size = Integer.reverseBytes(input.readInt()).toLong() and 0xFFFFFFFFL
                    when (id) {
                        "fmt " -> {
                            // Format 1 is integer PCM; any other format code is rejected.
                            val format = java.lang.Short.reverseBytes(input.readShort()).toInt()
                            if (format != 1) throw IOException("only integer PCM is read, not format $format")
                            channels = java.lang.Short.reverseBytes(input.readShort()).toInt()
                            sampleRate = Integer.reverseBytes(input.readInt())
                            // These 6 bytes are the byte rate (4) and the block align (2), which
                            // are not needed here.
                            input.skipBytes(6)
                            bitsPerSample = java.lang.Short.reverseBytes(input.readShort()).toInt()
                            // This skips whatever the fmt chunk holds beyond the 16 bytes read,
                            // plus the pad byte when the size is odd.
                            input.skipBytes((size - 16 + (size and 1)).toInt())
                        }
                        "data" -> {
                            // A data chunk seen before any fmt chunk leaves channels at 0 and is
                            // rejected. Bit depths that aren't a whole number of bytes from 8 to
                            // 32 are rejected too.
                            if (channels == 0 || bitsPerSample !in 8..32 || bitsPerSample % 8 != 0) {
                                throw IOException("no usable fmt chunk before the data")
                            }
                            val bytesPerSample = bitsPerSample / 8
                            // For example, 88200 data bytes of 16-bit stereo give 88200 / (2 × 2)
                            // = 22050 frames.
                            return WavFile(input, channels, size / (bytesPerSample * channels), sampleRate.toFloat(), bytesPerSample)
                        }
                        else -> input.skipBytes((size + (size and 1)).toInt())
                    }
                }
            }
        }
    }
}
