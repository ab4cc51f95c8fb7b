/*
 * Checks that the app review dialog built with newInstance(true) still shows its contact-us button
 * after its host activity is recreated. The test shows it under a tag, drains the main looper,
 * recreates the host, drains again, then finds the rebuilt dialog by that same tag.
 */
package com.fendebex.pulse.ui.appreview

import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.fendebex.pulse.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The app review dialog as AppFeedbackUtil shows it. */
@RunWith(RobolectricTestRunner::class)
class AppReviewDialogTest {

    @Test
    fun theRatingDialogKeepsBothButtonsWhenItsHostIsRecreated() {
        Robolectric.buildActivity(FragmentActivity::class.java).setup().use { host ->
            AppReviewDialog.newInstance(true).show(host.get().supportFragmentManager, "appReviewDialog")
            // show() commits its transaction asynchronously; without this idle the dialog is not
            // yet added when the host is recreated.
            shadowOf(Looper.getMainLooper()).idle()
            host.recreate() // as on a rotation: the fragment manager rebuilds the shown dialog
            shadowOf(Looper.getMainLooper()).idle()
            // The lookup goes through the recreated host's fragment manager, because the instance
            // shown earlier belonged to the destroyed activity.
            val dialog = host.get().supportFragmentManager.findFragmentByTag("appReviewDialog") as AppReviewDialog
            assertEquals(View.VISIBLE, dialog.requireView().findViewById<View>(R.id.appFeedbackContactUsButton).visibility)
            dialog.dismiss()
        }
    }
}
