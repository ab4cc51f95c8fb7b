/*
 * Relays a notification launch: when this activity is the root of its task, it starts MainActivity
 * with a fixed action and the notification's extras, and in every case it finishes at once.
 */
package com.fendebex.pulse.ui.splash

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.fendebex.commons.util.SbLog
import com.fendebex.pulse.ui.metronome.MainActivity

class SbNotificationActivity : Activity() {

    private val TAG = this.javaClass.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Being task root means no other activity sits below this one, so MainActivity must be
        // started; otherwise the existing task is left as it is.
        if (isTaskRoot) {
            SbLog.log(TAG, "Task is root, going into MainActivity")

            val intent = Intent(this, MainActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

            intent.action = "com.fendebex.pulse.ACTION_ENTER_ACTIVITY"
            // forward the extras of the notification intent
            this.intent?.extras?.let { intent.putExtras(it) }

            startActivity(intent)
        } else {
            SbLog.log(TAG, "Task is not root")
        }
        // Runs on both branches, so this activity never stays on the back stack.
        finish()
    }
}
