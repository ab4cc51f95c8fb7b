/*
 * Shows the splash layout for one second, then opens MetronomeActivity and finishes itself with a
 * fade. PulseService is started with the prepare action before the layout is shown, and onDestroy
 * removes the pending close task.
 */
package com.fendebex.pulse.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import com.fendebex.pulse.R;
import com.fendebex.pulse.services.PulseService;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SplashScreenActivity extends AppCompatActivity {

    private Handler mHandler;

    Runnable mLDelayedCloseTask = new Runnable() {
        public void run() {
            quit();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent startIntent = new Intent(this, PulseService.class);
        startIntent.setAction("com.fendebex.pulse.ACTION_PREPARE");
        startService(startIntent);

        // API 19 and above get a translucent status bar, so the splash layout can draw beneath it.
        if (Build.VERSION.SDK_INT >= 19) {
            Window w = getWindow();
            w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow();
        }

        setContentView(R.layout.activity_splash_screen);

        mHandler = new Handler();
        // The close task runs on the main thread after 1000 ms.
        mHandler.postDelayed(mLDelayedCloseTask, 1000);
    }

    private void quit() {
        final Intent intent = new Intent(this, MetronomeActivity.class);
        startActivity(intent);
        finish();
        // Called right after startActivity and finish so the switch uses the fade animations
        // instead of the default transition.
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    @Override
    protected void onDestroy() {
        if (mHandler != null) {
            // Removing the pending task stops quit from launching MetronomeActivity after this
            // activity is destroyed, for example when the user backs out during the delay.
            mHandler.removeCallbacks(mLDelayedCloseTask);
        }
        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
