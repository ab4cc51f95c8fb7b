/*
 * Groups a burst of BPM changes from one input source into one analytics event. Each trackBPM call
 * keeps the latest BPM and restarts a 2000 ms timer; when it expires the runnable reports start
 * value, final value and seconds, then clears the session.
 */
package com.fendebex.pulse.utilities.analytics;

import android.os.Handler;

public class BPMTracker {
  public static final int UNDEFINED = 0;
  public static final int WHEEL = 1;
  public static final int ARROWS = 2;
  public static final int TAPPING = 3;
  public static final int NUMERICAL = 4;
  public static final int DEVICE_WHEEL = 5;
  public static final int DEVICE_TAP = 6;
  public static final int TRACKING_TIME_OUT = 2000;
  float startBpm = -1;
  float bpm;
  long startTimeInMs = -1;
  int identifier = 0;

  /**
   * The no-argument constructor binds to the looper of the thread that creates the tracker, so the
   * runnable runs there.
   */
  private Handler mHandler = new Handler();
  String identifierString = "undefined";
  Runnable endRunnable = new Runnable() {
    @Override
    public void run() {

      // Subtracting the timeout makes the duration span first to last change: start at 0 ms, last
      // change at 1500 ms, firing at 3500 ms reports 1.5 seconds.
      float duration = System.currentTimeMillis() - startTimeInMs - TRACKING_TIME_OUT;
      if (duration >= 0) {
        SBAnalyticsUtils.INSTANCE.trackBPMChange(startBpm, bpm, duration / 1000, identifierString);
      }
      reset();
    }
  };

  public BPMTracker(int identifier) {
    this.identifier = identifier;

    switch (identifier) {
      case WHEEL:
        identifierString = "App wheel";
        break;
      case ARROWS:
        identifierString = "App step arrows";
        break;
      case TAPPING:
        identifierString = "App tapping";
        break;
      case NUMERICAL:
        identifierString = "App numerical";
        break;
      case DEVICE_WHEEL:
        identifierString = "Device wheel";
        break;
      case DEVICE_TAP:
        identifierString = "Device tapping";
        break;
      default:
        break;
    }
  }

  public void trackBPM(float oldBPM, float newBPM) {
    // -1 marks no open session; reset restores it after each report.
    if (startBpm == -1) {
      startBpm = oldBPM;
      startTimeInMs = System.currentTimeMillis();
    }

    bpm = newBPM;

    mHandler.removeCallbacks(endRunnable);
    mHandler.postDelayed(endRunnable, TRACKING_TIME_OUT);
  }

  private void reset() {
    startBpm = -1;
    startTimeInMs = -1;
    bpm = -1;
  }
}
