package com.fendebex.pulse.utilities.midi;

import android.media.midi.MidiReceiver;

import com.fendebex.commons.util.SbLog;
import com.fendebex.pulse.utilities.midi.common.MidiConstants;

import java.io.IOException;

/**
 * Splits a raw MIDI byte stream into whole messages and forwards note-on, song position, clock,
 * start and stop. Framing state persists between onSend calls, so a message may span several
 * calls.
 */
public class SBMidiFramer extends MidiReceiver {

    /**
     * Most MIDI messages are 1,2 or 3 bytes.
     * System Exclusive messages can be longer.
     */
    private byte[] mBuffer = new byte[3];
    private int mCount;
    private int mNeeded;
    private boolean mInSysEx;
    private byte mRunningStatus;
    private int lastSpp = 0;

    private Listener mMidiServiceManager;

    private int numerator;
    private String TAG = this.getClass().getSimpleName();

    interface Listener {
        int getMidiChannelSelected();

        void triggerSBPVibrationForMidiNote(int midiMappingNoteSelected);

        void receivedMidiStart();

        void receivedMidiStop();

        void setMetronomePhaseFromSpp(float phasePercent);

        int getNumerator();
    }

    public SBMidiFramer() {
        // Grab a local instance if available for the midi events
        mMidiServiceManager = SBMidiServiceManager.Companion.getInstanceForVirtualMidiService();
        if (mMidiServiceManager == null) {
            SbLog.log(TAG, "Null SBMidiManager instance, OMG!");
        }
    }

    SBMidiFramer(Listener listener) {
        mMidiServiceManager = listener;
    }

    // SBP MIDI IMPLEMENTATION

    private void midiNoteOnMessageReceived(int channel, int noteNumber, int velocity) {
        SbLog.log(TAG, "midiNoteOnMessageReceived");

        // onSend returns early without a listener, so it is non-null here.
        if (channel == mMidiServiceManager.getMidiChannelSelected()) {

            // Fire vibration here
            mMidiServiceManager.triggerSBPVibrationForMidiNote(noteNumber);
        }
    }

    private void midiSPPMessageReceived(int lsb) {
        SbLog.log(TAG, "midiSPPMessageReceived");

        // Calculate phase depending on numerator count. If SPP message is not at start of bar,
        // we need to calculate it's loc within a bar so we can align the phase correctly
        float phasePercent = (((float) (lsb / 4.0f) / (float) mMidiServiceManager.getNumerator())) % 1;

        if (phasePercent > 0) {
            mMidiServiceManager.setMetronomePhaseFromSpp(phasePercent);
        }

        // Position 0 is never stored as a comparison base, so repeating 0 does not count as a
        // start.
        if (lastSpp != 0) {
            // A repeated song position is treated as a start
            if (lsb == lastSpp) {
                midiStartMessageReceived();
            }
        }

        lastSpp = lsb;
    }

    private void midiStartMessageReceived() {
        SbLog.log(TAG, "midiStartMessageReceived");

        if (null != mMidiServiceManager) {
            mMidiServiceManager.receivedMidiStart();
        }
    }


    private void midiClockMessageReceived() {
        // Uses wall-clock milliseconds at arrival, not the timestamp passed to onSend.
        nativeMidiClockMessageReceived(System.currentTimeMillis());
    }


    private void midiStopMessageReceived() {
        SbLog.log(TAG, "midiStopMessageReceived");

        if (null != mMidiServiceManager) {
            mMidiServiceManager.receivedMidiStop();
        }
    }


    @Override
    public void onSend(byte[] data, int offset, int count, long timestamp) throws IOException {

        // With no listener every byte is dropped and framing state is left untouched.
        if (null == mMidiServiceManager) {
            return;
        }

        // -1 means no SysEx chunk is open. A SysEx begun in an earlier call resumes at this call's
        // first byte.
        int sysExStartOffset = (mInSysEx ? offset : -1);
        int offsetMax = offset + count;

        for (int i = 0; i < count; ++i) {
            byte currentByte = data[offset];
            int currentInt = currentByte & 0xFF;
            // Are we at a real-time message byte?
            if (currentInt >= 0xF8) { // RT message?
                // Real-time bytes may sit inside SysEx, so the chunk before one is emitted first
                // and the next chunk starts after it.
                if (mInSysEx) {
                    // Play a chunk of data as SysEx.
                    if (offset > sysExStartOffset) {
                        parseMidiData(data, sysExStartOffset, offset - sysExStartOffset, timestamp);
                    }
                    sysExStartOffset = offset + 1;
                }
                // Play single byte as the real-time message it is.
                parseMidiData(data, offset++, 1, timestamp);
                // Current byte is a non-real-time status byte (or a data byte we missed).
            } else if (currentInt >= 0x80) { // Status byte
                if (currentInt < 0xF0) { // Voice category message?
                    mRunningStatus = currentByte;
                    // Slot 0 is reserved for the status, which is copied in from mRunningStatus
                    // once the message completes.
                    mCount = 1;
                    mNeeded = MidiConstants.getBytesPerMessage(currentByte) - 1;
                } else if (currentInt < 0xF8) { // System Common category message?
                    if (currentInt == 0xF0) { // Start of SysEx?
                        mInSysEx = true;
                        sysExStartOffset = offset;
                    } else if (currentInt == 0xF7) { // End of SysEx?
                        if (mInSysEx) {
                            // Play chunk as SysEx, including the end byte.
                            parseMidiData(data, sysExStartOffset, offset - sysExStartOffset + 1, timestamp);
                            sysExStartOffset = -1;
                            mInSysEx = false;
                        }
                    } else { // System Common
                        mBuffer[0] = currentByte;
                        // Clearing running status keeps slot 0 holding this System Common status
                        // when the message completes.
                        mRunningStatus = 0;
                        mCount = 1;
                        mNeeded = MidiConstants.getBytesPerMessage(currentByte) - 1;
                    }
                }
                ++offset;
            } else {
                // Must be less than 0x80 so it is a data byte.
                if (!mInSysEx && mNeeded > 0 && mCount < mBuffer.length) {
                    mBuffer[mCount++] = currentByte;
                    if (--mNeeded == 0) {
                        // We have the complete message.
                        // Play data using runningStatus
                        if (mRunningStatus != 0) {
                            mBuffer[0] = mRunningStatus;
                        }
                        parseMidiData(mBuffer, 0, mCount, timestamp);
                        // Reset counters but leave runningStatus intact.
                        mNeeded = MidiConstants.getBytesPerMessage(mBuffer[0]) - 1;
                        mCount = 1;
                    }
                }
                ++offset;
            }
        }
        // Play any remaining SysEx chunk.
        if ((sysExStartOffset >= 0) && (sysExStartOffset < offsetMax)) {
            parseMidiData(data, sysExStartOffset, offsetMax - sysExStartOffset, timestamp);
        }
    }

    private void parseMidiData(byte[] data, int offset, int count, long timestamp) {
        int midiChannel = (data[offset] & 0xF) + 1; // 1-based, as getMidiChannelSelected
        int midiByte = data[offset] & 0xFF;

        // Message bytes are read from the start of the array; a channel message by its kind
        switch (midiByte < 0xF0 ? midiByte & 0xF0 : midiByte) {
        case 0x90: // Note on
            if (count < 3 || data.length < 3 || data[2] == 0) {
                break;
            }
            midiNoteOnMessageReceived(midiChannel, data[1], data[2]);
            break;
        case 0xF2: // Song position pointer
            if (count < 3 || data.length < 3) {
                break;
            }
            int midiSPP = (data[2] << 7) + data[1];
            midiSPPMessageReceived(midiSPP);
            break;
        case 0xF8: // Clock
            midiClockMessageReceived();
            break;
        case 0xFA: // Start
            midiStartMessageReceived();
            break;
        case 0xFC: // Stop
            midiStopMessageReceived();
            break;
        }
    }

    public native static void nativeMidiClockMessageReceived(double timestamp);

}
