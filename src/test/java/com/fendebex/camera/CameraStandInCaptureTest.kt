/*
 * Builds CameraCaptureActivity with circle crop after CommonAppContext and CameraStandIn are set
 * up on the application. It takes a photo through CameraStandIn and checks that the crop fragment
 * then fills the capture container.
 */
package com.fendebex.camera

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.fendebex.commons.util.context.CommonAppContext
import com.fendebex.standins.CameraStandIn
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A photo taken by the camera stand-in reaches the crop screen. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CameraStandInCaptureTest {

    @Test
    fun aPhotoTakenReachesTheCropScreen() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        CommonAppContext.init(app)
        CameraStandIn.install(app)
        val activity = Robolectric.buildActivity(
            CameraCaptureActivity::class.java, CameraCaptureActivity.createIntent(app, circleCrop = true),
        ).setup().get()

        assertNotNull(CameraStandIn.takePhoto(activity))
        // Runs the work queued on the main looper after the capture, such as a pending fragment
        // transaction, before the container is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.camera_capture_container) is ImageCropFragment)
    }
}
