package com.fendebex.camera

import android.app.Application
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

/** The detector needs no app: a plain Application stands in for the manifest's. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CameraFacingDetectorTest {

    private val context: Application = ApplicationProvider.getApplicationContext()

    private fun detect(content: String): CameraFacingDetector.Result {
        val file = File.createTempFile("capture", ".jpg", context.cacheDir)
        file.writeText(content, Charsets.ISO_8859_1)
        return CameraFacingDetector.detect(context, Uri.fromFile(file))
    }

    @Test
    fun theSideWithMoreMarkersDecidesWhetherTheCropIsMirrored() {
        // a front-camera photo is flipped in the crop screen to match the mirrored preview
        assertEquals(CameraFacingDetector.Result.LIKELY_FRONT, detect("xx {\"lensFacing\": 0} xx"))
        assertEquals(CameraFacingDetector.Result.LIKELY_BACK, detect("LENS_FACING_BACK rearCamera\": true LENS_FACING_FRONT"))
        // lensFacing 10 must not count as 1 (back) or 0 (front); a tie or nothing is unknown
        assertEquals(CameraFacingDetector.Result.UNKNOWN, detect("\"lensFacing\": 10"))
        assertEquals(CameraFacingDetector.Result.UNKNOWN, detect("LENS_FACING_BACK LENS_FACING_FRONT"))
    }
}
