/*
 * Builds raw MIDI messages (start, stop, clock, control change) and hands them to a listener's
 * send, which also supplies the selected channel. The constructor binds a Handler to the calling
 * thread's Looper, so the builder must be created on a thread with a Looper, or requireNonNull
 * throws. Wheel sends share throttle state: each send raises a step scalar and schedules its
 * reset, so rapid turns move the value in growing steps.
 */
package com.fendebex.pulse.utilities.midi;

import android.os.Handler;
import android.os.Looper;

import com.fendebex.devices.SbDevice;

import java.util.Objects;

public class SBMidiMessageBuilder {

    private boolean midiCcThrottleFlag = false;
    private int midiCcThrottleScalar = 0;
    private Handler ccTimerHandler;
    private Runnable ccThrottlerRunnable;
    /**
     * Built once at field initialisation and reused by every clock send; only its first byte is
     * sent, since the count passed is 1.
     */
    public byte[] midiClockMessage = buildMidiSystemClockMessage();

    interface Listener {
        void send(byte[] byteBuffer, int offset, int count, long timestamp);

        int getMidiChannelSelected();
    }

    private Listener mMidiServiceManager;

    public void sendMidiStart() {
        byte[] midiStartMessage = buildMidiSystemStartMessage();
        // Timestamp 0 is passed, unlike clock sends, which carry a computed timestamp.
        mMidiServiceManager.send(midiStartMessage, 0, 1, 0);
    }

    public void sendMidiStop() {
        byte[] midiStopMessage = buildMidiSystemStopMessage();
        mMidiServiceManager.send(midiStopMessage, 0, 1, 0);
    }


    private long MIDI_CC_SEND_TROTTLE_INTERVAL = 0;

    public void sendMidiCCWheelWithDirection(int direction, SbDevice device) {
        int cc = device.getMidiMappingWheelCCSelected();
        // Direction 0 steps up and 1 steps down; any other value leaves cc unchanged. With a
        // stored value of 60, the first call sends 60 and sets the scalar to 2, and a second call
        // before the reset sends 63.
        if (midiCcThrottleFlag) {
            if (direction == 0) { // increment
                cc += (midiCcThrottleScalar + 1);
            } else if (direction == 1) { // decrement
                cc -= (midiCcThrottleScalar + 1);
            }
        }

        // Cancelling the pending reset keeps only the latest send's reset alive; with an interval
        // of 0 it runs on the Looper's next turn.
        if (ccThrottlerRunnable != null && ccTimerHandler != null) {
            ccTimerHandler.removeCallbacks(ccThrottlerRunnable);
        }
        ccThrottlerRunnable = new Runnable() {
            @Override
            public void run() {
                midiCcThrottleFlag = false;
                midiCcThrottleScalar = 0;
            }
        };
        ccTimerHandler.postDelayed(ccThrottlerRunnable, MIDI_CC_SEND_TROTTLE_INTERVAL);
        midiCcThrottleFlag = true;
        midiCcThrottleScalar += 2;

        // Clamps to the 0..127 range of a MIDI data byte.
        if (cc > 127) {
            cc = 127;
        } else if (cc < 0) {
            cc = 0;
        }

        // The stepped value fills the controller-number byte, while the value byte is fixed at
        // 127.
        byte[] wheelMessage =
                buildMidiCCMessage(mMidiServiceManager.getMidiChannelSelected(), cc, 127, 0);

        mMidiServiceManager.send(wheelMessage, 0, 3, 0);
        device.setMidiMappingWheelCCSelected(cc);
    }


    public void sendMidiNoteForAccent(int accentHexValue) {

    }


    public void sendMidiClockMessageWithTimestamp(double timestamp) {
        // Seconds become nanoseconds: 1.5 gives 1500000000.
        mMidiServiceManager.send(midiClockMessage, 0, 1, (long) (timestamp * 1000000000));
    }


    SBMidiMessageBuilder(Listener listener) {
        mMidiServiceManager = listener;

        ccTimerHandler = new Handler(Objects.requireNonNull(Looper.myLooper()));
    }

    // STATUS_CONTROL_CHANGE, channel, controller, value
    private byte[] buildMidiCCMessage(int channel, int controller, int value, int numBytes) {
        byte[] message = new byte[24];

        // Channel is 1-based: channel 1 gives 0xB0 and channel 16 gives 0xBF.
        int firstByte = 0xAF + channel;

        message[0] = (byte) firstByte;
        message[1] = (byte) controller;
        message[2] = (byte) value;

        return message;
    }

    // STATUS_CLOCK
    private byte[] buildMidiSystemClockMessage() {
        byte[] message = new byte[8];
        message[0] = (byte) 0xF8;
        return message;
    }


    // STATUS_NOTE_ON, channel, pitch, velocity
    private byte[] buildMidiNoteOn(int channel, int pitch, int velocity, int numBytes) {
        byte[] message = new byte[24];

        // Channel 1 gives 0x90, the note-on status.
        int firstByte = 0x8F + channel;

        message[0] = (byte) firstByte;
        message[1] = (byte) pitch;
        message[2] = (byte) velocity;

        return message;
    }

    private byte[] buildMidiNoteOff(int channel, int pitch, int velocity, int numBytes) {
        byte[] message = new byte[24];

        // Channel 1 gives 0x80, the note-off status.
        int firstByte = 0x7F + channel;

        message[0] = (byte) firstByte;
        message[1] = (byte) pitch;
        message[2] = (byte) velocity;

        return message;
    }

    // STATUS_START
    private byte[] buildMidiSystemStartMessage() {
        byte[] message = new byte[8];
        message[0] = (byte) 0xFA;
        return message;
    }

    // STATUS_STOP
    private byte[] buildMidiSystemStopMessage() {
        byte[] message = new byte[8];
        message[0] = (byte) 0xFC;
        return message;
    }

}
