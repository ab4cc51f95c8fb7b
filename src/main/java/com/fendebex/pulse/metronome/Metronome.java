/*
 * Makes a metronome click as a continuous 16-bit mono PCM stream on its own thread at maximum
 * priority. The constructor builds the AudioTrack, the tick loader and a PatternPlayer, then
 * starts the thread. run fills a buffer one sample at a time from AudioFileLoader and, while
 * playing, moves the tick and beat counters and consults PatternPlayer at every sample. When
 * PatternPlayer reports an event, onEventSent starts the matching tick and posts a delayed
 * callback so the listener hears of it about when the sound is output. release ends the loop,
 * after which the thread stops and frees the track.
 */
package com.fendebex.pulse.metronome;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;

import java.io.InputStream;
import java.util.ArrayList;

public class Metronome implements Runnable,
        PatternPlayer.EventListener {


    /**
     * Volatile because these flags are written by callers and read by the audio thread.
     */
    private volatile boolean isRunning = true;
    private volatile boolean isPlaying = false;
    private int tick = 0;
    private int measure = 0;
    private int measureTosend = 0;
    private int measureLength;
    private int sampleRate = 44100;
    private int bufferSize = 1024;
    private AudioTrack audioTrack;
    private AudioFileLoader loader;
    private int numerator = 4;
    private int denominator = 4;
    /**
     * 1024 bytes, which is 512 16-bit samples per write.
     */
    private byte[] data = new byte[bufferSize];
    private int latency;
    private MetronomeTickListener mListener;
    /**
     * A Handler built without a Looper binds to the constructing thread's Looper, so that thread
     * needs one and the tick listener runs on it.
     */
    private Handler mHanler = new Handler();
    private float currentDuration = 0;
    PatternPlayer player;
    private volatile ArrayList<Integer> subdivisions;
    private volatile ArrayList<Integer> accents;

    public void setOnMetronomeTickListener(MetronomeTickListener listener) {
        mListener = listener;
    }


    public Metronome(int sampleRate, int bufferSize, int inputBpm, ArrayList<Integer> subs,
                     ArrayList<Integer> accents, InputStream lowInput, InputStream highInput, int latency) {
        System.out.println("sampleRate " + sampleRate + " Buffersize " + bufferSize);
        this.sampleRate = sampleRate;

        this.subdivisions = subs;
        this.accents = accents;

        // Uses the device's minimum buffer for mono 16-bit at this rate.
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                this.sampleRate,
                AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT,
                AudioTrack.getMinBufferSize(this.sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT),
                AudioTrack.MODE_STREAM);

        loader = new AudioFileLoader(lowInput, highInput);

        // Samples per beat, e.g. 44100 * 60 / 120 bpm = 22050.
        this.measureLength = (int) ((sampleRate * 60f / inputBpm));

        player = new PatternPlayer(this.subdivisions, this.accents, measureLength);
        player.setEventListener(this);

        // Half the byte buffer is its sample count, so with the default 1024 bytes at 44100 Hz
        // this gives 1000*512/44100 = 11 ms, plus the caller's extra delay.
        this.latency = 1000 * (this.bufferSize / 2) / audioTrack.getSampleRate() + latency;


        Thread thread = new Thread(this);
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();


    }

    @Override
    public void run() {

        audioTrack.play();

        while (isRunning) {

            int index = 0;
            // Each sample is written low byte first, as 16-bit PCM expects.
            for (int i = 0; i < data.length; i += 2) {
                short nextValue = loader.readTick();
                data[index] = (byte) (nextValue & 0x00FF);
                data[index + 1] = (byte) ((nextValue & 0xFF00) >> 8);
                index += 2;

                if (isPlaying) {
                    // A beat index at or past the numerator, e.g. after the numerator was lowered,
                    // restarts the count before PatternPlayer sees it.
                    if (measure >= numerator) {
                        reset();
                    }
                    // PatternPlayer is consulted at every sample with the current beat and the
                    // sample offset within it.
                    player.playMeasure(measure, tick);
                    updateTick();
                }
            }
            // In stream mode write blocks until the data is queued, which paces this loop to the
            // playback rate.
            audioTrack.write(data, 0, data.length);
        }
        // Stopping and releasing run on the audio thread once release() clears isRunning, so the
        // track is never freed during a write.
        audioTrack.stop();
        audioTrack.release();

    }

    public void release() {
        isPlaying = false;
        isRunning = false;
    }

    /**
     * When starting, the counters are zeroed before the flag turns on; when stopping, the flag
     * turns off first so the loop stops advancing before the reset.
     */
    public void setOnOff(boolean isPlaying) {

        if (isPlaying) {
            reset();
            this.isPlaying = true;
        } else {
            this.isPlaying = false;
            reset();
        }


    }

    public void changePatterns(int numerator, int denominator, ArrayList<Integer> subs, ArrayList<Integer> accents) {
        // Patterns always go to the player, but the counters reset only when the numerator
        // changes.
        player.changePatterns(subs, accents);

        if (numerator != this.numerator) {
            this.numerator = numerator;
            reset();
        }

        this.denominator = denominator;
    }

    public void setBPM(int bpm, boolean change) {
        // Recomputes samples per beat and repositions the player; with change set, the counters
        // restart and any pending tick callback is dropped.
        this.measureLength = (int) (sampleRate * 60f / bpm);
        player.setPositions(this.measureLength);
        if (change) {
            reset();
            mHanler.removeCallbacks(mLatencyTask);
        }
    }

    private void updateTick() {
        // At 22050 samples per beat in 4 beats, the beat index returns to 0 after 88200 samples.
        tick++;
        if (tick >= measureLength) {
            tick = 0;
            measure++;
            if (measure >= numerator) {
                measure = 0;

            }
        }
    }

    private void reset() {
        tick = 0;
        measure = 0;

    }

    @Override
    public void onEventSent(NoteEvent event, int measure) {
        // accent 3 produces no tick
        if (event.getAccent() != 3) {
            loader.startTick(event.getAccent());
            // Click length in ms, e.g. 1000 * 22050 * 0.5 / 44100 = 250 ms.
            currentDuration = 1000f * measureLength * event.getMusicalValue() / sampleRate;
            measureTosend = measure;
            // The delayed task reads the fields when it runs, so if a newer event comes in first,
            // it reports the newer values.
            mHanler.postDelayed(mLatencyTask, latency);
        }
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    Runnable mLatencyTask = new Runnable() {
        @Override
        public void run() {
            mListener.onMetronomeTick(currentDuration, measureTosend);
        }
    };

    public interface MetronomeTickListener {
        void onMetronomeTick(float duration, int measure);
    }

}
