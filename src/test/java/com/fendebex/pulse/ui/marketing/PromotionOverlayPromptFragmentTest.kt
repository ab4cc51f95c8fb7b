/*
 * Shows the promotion overlay prompt in a bare FragmentActivity with an expiration date a fixed
 * span ahead, then reads the days, hours and minutes TextViews after one run of the main looper.
 * newInstance takes its arguments by position, so a new parameter shifts every later one.
 */
package com.fendebex.pulse.ui.marketing

import android.graphics.Bitmap
import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.fendebex.pulse.R
import com.fendebex.pulse.data.model.pojos.PromotionType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Date
import java.util.concurrent.TimeUnit

/** The promotion overlay prompt as BaseActivity shows it, with an expiration date: its counter shows the time left. */
@RunWith(RobolectricTestRunner::class)
class PromotionOverlayPromptFragmentTest {

    @Test
    fun theCounterShowsTheTimeLeftUntilTheExpiration() {
        // 2 d + 3 h + 30 min + 30 s = 172,800,000 + 10,800,000 + 1,800,000 + 30,000 = 185,430,000
        // ms. The extra 30 seconds absorb the time spent before the first tick, so the minutes
        // still read 30 rather than 29.
        val left = TimeUnit.DAYS.toMillis(2) + TimeUnit.HOURS.toMillis(3) + TimeUnit.MINUTES.toMillis(30) + TimeUnit.SECONDS.toMillis(30)
        // use closes the activity controller when the block ends, even when an assertion fails.
        Robolectric.buildActivity(FragmentActivity::class.java).setup().use { host ->
            val prompt = PromotionOverlayPromptFragment().newInstance(null, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888),
                "Sale", "Ends soon", "All metronomes", null, Date(System.currentTimeMillis() + left),
                "Shop", null, "https://example.com/", null, null, null, PromotionType.FOR_INSTALLATION, null)
            prompt.show(host.get().supportFragmentManager, "promotionOverlayPromptFragment")
            shadowOf(Looper.getMainLooper()).idle() // the shown dialog and the counter's first tick
            // Each value is read from the dialog's own view, so requireView fails if the dialog
            // has not been created yet.
            val counter = listOf(R.id.daysTextView, R.id.hoursTextView, R.id.minutesTextView)
                .map { prompt.requireView().findViewById<TextView>(it).text.toString() }
            assertEquals(listOf("02", "03", "30"), counter) // 2 days, 3 hours, 30 minutes (and 30 seconds) left
            // Dismissed inside the block, while the host activity is still alive.
            prompt.dismiss()
        }
    }
}
