/*
 * Takes a photo with the device's camera app, or opens an image Uri passed in the intent, and
 * shows it in ImageCropFragment inside camera_capture_container. onCreate picks the path. A
 * source-image extra goes straight to cropping. A recreated activity only restores captureUri.
 * Otherwise it checks for a camera handler and the CAMERA permission, then launchTakePicture hands
 * a cache-file Uri to the camera app. captureUri is shared between the launch, the TakePicture
 * callback and onSaveInstanceState. A cancelled capture, a denied permission, a missing camera app
 * or a back press all end with RESULT_CANCELED.
 */
package com.fendebex.camera

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.widget.Toast
import androidx.activity.addCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.content.IntentCompat
import com.fendebex.commons.util.ColorsUtil
import com.fendebex.commons.util.context.CommonAppContext
import com.fendebex.commons.util.context.ThemeManager
import com.fendebex.commons.util.SystembarUtils.setEdgeToEdge
import com.fendebex.commons.util.SystembarUtils.setNavigationBarTransparent
import com.fendebex.commons.util.SystembarUtils.setStatusBarIconsTheme
import com.fendebex.commons.util.SystembarUtils.setStatusBarTransparent
import java.io.File

class CameraCaptureActivity : AppCompatActivity() {
    /**
     * Read once when the activity object is built, and passed to the status and navigation bar
     * setup in onCreate.
     */
    private val lightTheme = ColorsUtil.isSystemLight(CommonAppContext.context)

    /**
     * Set just before the camera launches and read when its result returns; it is saved in the
     * instance state so that the result can still be used after the activity is recreated.
     */
    private var captureUri: Uri? = null

    /**
     * Registered as a property initializer, so registration happens before the activity starts, as
     * the Activity Result API requires; true is passed to the fragment here and false in crop-only
     * mode.
     */
    private val takePicture = registerForActivityResult(ActivityResultContracts.TakePicture()) { success ->
        val uri = captureUri
        if (success && uri != null) {
            val circleCrop = intent.getBooleanExtra(EXTRA_CIRCLE_CROP, false)
            supportFragmentManager.beginTransaction()
                .replace(
                    R.id.camera_capture_container,
                    ImageCropFragment.newInstance(uri, true, circleCrop),
                )
                .commit()
        } else {
            // A failed or cancelled capture, or a missing Uri after restore, produces no image, so
            // the activity cancels.
            setResult(RESULT_CANCELED)
            finish()
        }
    }

    private val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) launchTakePicture() else {
            setResult(RESULT_CANCELED)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        ThemeManager.applyTheme(CommonAppContext.context)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_camera_capture)
        setEdgeToEdge(this, true)
        setStatusBarTransparent(this, lightTheme)
        setStatusBarIconsTheme(this)
        setNavigationBarTransparent(this, lightTheme)

        // Back always cancels the whole flow, even while the crop fragment is shown.
        onBackPressedDispatcher.addCallback(this) {
            setResult(RESULT_CANCELED)
            finish()
        }

        val sourceImageUri = IntentCompat.getParcelableExtra(intent, EXTRA_SOURCE_IMAGE_URI, Uri::class.java)
        if (sourceImageUri != null) {
            // After recreation the FragmentManager restores the existing fragment, so adding it
            // again would stack a duplicate; the return below keeps crop-only mode from reaching
            // the camera path.
            if (savedInstanceState == null) {
                val circleCrop = intent.getBooleanExtra(EXTRA_CIRCLE_CROP, false)
                supportFragmentManager.beginTransaction()
                    .replace(
                        R.id.camera_capture_container,
                        ImageCropFragment.newInstance(
                            sourceImageUri,
                            false,
                            circleCrop,
                        ),
                    )
                    .commit()
            }
            return
        }

        // A recreated activity has already launched the camera, so it only restores the Uri and
        // waits for the pending result instead of launching again.
        if (savedInstanceState != null) {
            captureUri = savedInstanceState.getParcelable(STATE_CAPTURE_URI)
            return
        }

        if (!hasCameraCaptureHandler()) {
            finishCameraCaptureUnavailable()
            return
        }

        // With permission already granted the camera launches at once; otherwise launchTakePicture
        // runs from the permission callback.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) ==
            PackageManager.PERMISSION_GRANTED
        ) {
            launchTakePicture()
        } else {
            permissionLauncher.launch(Manifest.permission.CAMERA)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        captureUri?.let { outState.putParcelable(STATE_CAPTURE_URI, it) }
    }

    private fun launchTakePicture() {
        // Checked again because this is also reached from the permission callback.
        if (!hasCameraCaptureHandler()) {
            finishCameraCaptureUnavailable()
            return
        }

        // Stored before launch so that the callback and onSaveInstanceState can see it.
        val uri = createCaptureUri()
        captureUri = uri
        try {
            takePicture.launch(uri)
        } catch (e: ActivityNotFoundException) {
            // Covers a handler that disappears between the resolve check and the launch.
            finishCameraCaptureUnavailable()
        }
    }

    private fun hasCameraCaptureHandler(): Boolean {
        return Intent(MediaStore.ACTION_IMAGE_CAPTURE).resolveActivity(packageManager) != null
    }

    private fun finishCameraCaptureUnavailable() {
        captureUri = null
        Toast.makeText(this, com.fendebex.commons.R.string.ERROR_LOADING_IMAGE, Toast.LENGTH_SHORT).show()
        setResult(RESULT_CANCELED)
        finish()
    }

    private fun createCaptureUri(): Uri {
        // Only the folder is created here; the camera app writes the file through the FileProvider
        // Uri, and the millisecond timestamp gives each capture its own name.
        val dir = File(cacheDir, "sb_camera_capture").apply { mkdirs() }
        val file = File(dir, "capture_${System.currentTimeMillis()}.jpg")
        // The authority must match a FileProvider declared for this package, or getUriForFile
        // throws.
        return FileProvider.getUriForFile(this, "$packageName.cropper.fileprovider", file)
    }

    companion object {
        const val EXTRA_CIRCLE_CROP = "extra_circle_crop"
        const val EXTRA_SOURCE_IMAGE_URI = "extra_source_image_uri"

        private const val STATE_CAPTURE_URI = "state_capture_uri"

        @JvmStatic
        @JvmOverloads
        fun createIntent(context: Context, circleCrop: Boolean = false): Intent {
            return Intent(context, CameraCaptureActivity::class.java)
                .putExtra(EXTRA_CIRCLE_CROP, circleCrop)
        }

        /**
         * Opens [sourceImageUri] in crop-only mode without launching the camera.
         */
        @JvmStatic
        @JvmOverloads
        fun createIntentForCrop(
            context: Context,
            sourceImageUri: Uri,
            circleCrop: Boolean = false,
        ): Intent {
            return Intent(context, CameraCaptureActivity::class.java).apply {
                putExtra(EXTRA_SOURCE_IMAGE_URI, sourceImageUri)
                putExtra(EXTRA_CIRCLE_CROP, circleCrop)
            }
        }
    }
}
