/*
 * Turns two WAV streams into arrays of 16-bit samples, a low tick and a high tick, and plays them
 * back one sample at a time. The constructor runs each stream through getTickBytes and then
 * getShortArrayFromBytes. It leaves the read position at the end of the low tick, so readTick
 * returns silence at first. startTick picks the tick and volume for an accent and rewinds. After
 * that, each readTick call returns the next scaled sample until the tick runs out, and then zeros.
 */
package com.fendebex.pulse.metronome;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class AudioFileLoader {

    /**
     * The standard WAV header length, read in one go before the chunk search.
     */
    private static final int HEADER_SIZE = 44;

    private short[] lowTickShorts;
    private short[] highTickShorts;

    private short[] playingShorts;
    /**
     * Volume by accent: 0 plays at 0.7, 1 and 2 at full level; the accent must be 0 to 2.
     */
    private float[] accents = {.7f, 1f, 1f};
    private int readingIndex = 0;
    private float volume;

    private int sampleRate;

    public AudioFileLoader(InputStream lowInputStream, InputStream highInputStream) {
        lowTickShorts = getShortArrayFromBytes(getTickBytes(lowInputStream));
        highTickShorts = getShortArrayFromBytes(getTickBytes(highInputStream));

        playingShorts = lowTickShorts;
        // Starting past the end makes readTick return 0 until the first startTick.
        readingIndex = lowTickShorts.length;
    }


    public byte[] getTickBytes(InputStream inputStream) {
        ByteBuffer header = ByteBuffer.allocate(HEADER_SIZE);
        header.order(ByteOrder.LITTLE_ENDIAN);

        byte[] byteBuffer = null;

        try {

            // The format, channel, rate and bit-depth fields are read only to move the position
            // and are thrown away, so samples are used as they are. Skipping 20 lands on the
            // format field; 20+2+2+4=28, plus 6 gives 34 for the bit depth, which ends at 36,
            // where the first chunk ID sits.
            inputStream.read(header.array(), header.arrayOffset(), header.capacity());
            ((Buffer) header).rewind();
            ((Buffer) header).position(header.position() + 20);

                /* int format = */
            header.getShort();
                /* int channels = */
            header.getShort();
                /* int rate = */
            header.getInt();
            ((Buffer) header).position(header.position() + 6);


            /* int bits = */
            header.getShort();

            /* dataID */
            while (header.getInt() != 0x61746164) {
                // Any chunk other than the data chunk is skipped by its size, and the next 8-byte
                // ID and size are read into the start of the header and checked again.
                int size = header.getInt();
                inputStream.skip(size);
                ((Buffer) header).rewind();
                inputStream.read(header.array(), header.arrayOffset(), 8);
                ((Buffer) header).rewind();
            }
            // The data chunk size sets the array length. Reads continue until it is full, and an
            // early end of stream leaves the rest as zeros.
            int size = header.getInt();
            byteBuffer = new byte[size];
            int offset = 0;
            while (offset < byteBuffer.length) {
                int read = inputStream.read(byteBuffer, offset, byteBuffer.length - offset);
                if (read < 0) {
                    break;
                }
                offset += read;
            }

        } catch (IOException e) {
            // On an I/O error the bytes read so far are kept, or an empty array is used if none
            // was allocated, which gives a silent tick.
            Log.d("exception", e.toString());
            if (byteBuffer == null) {
                byteBuffer = new byte[0];
            }
        }


        return byteBuffer;
    }


    private short[] getShortArrayFromBytes(byte[] bytes) {
        // Pairs bytes low-first into signed shorts and pads an odd count. For example, 0x34, 0x12
        // gives 0x1234, and 3 bytes give 2 shorts, the last with a zero high byte. Masking the low
        // byte stops sign extension.
        short[] shorts = new short[bytes.length / 2 + bytes.length % 2];
        int i = 0;
        for (int shortIndex = 0; shortIndex < shorts.length; shortIndex++) {
            byte firstHalf = bytes[i];
            byte secondHalf = i + 1 < bytes.length ? bytes[i + 1] : 0;
            short value = (short) ((secondHalf << 8) | (firstHalf & 0xff));
            shorts[shortIndex] = value;
            i = i + 2;
        }
        return shorts;
    }


    public short readTick() {

        short shortValue = 0;
        if (readingIndex < playingShorts.length) {
            // Scales by the accent volume, e.g. a sample of 10000 at accent 0 gives 7000.
            shortValue = (short) (playingShorts[readingIndex] * volume);
            readingIndex++;
        }
        return shortValue;
    }

    public void startTick(int accent) {
        // accent 2 plays the high tick, all others the low one
        if (accent == 2) {
            playingShorts = highTickShorts;
        } else {
            playingShorts = lowTickShorts;
        }
        volume = accents[accent];
        readingIndex = 0;
    }
}
