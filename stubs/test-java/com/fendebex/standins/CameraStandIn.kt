package com.fendebex.standins

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.provider.MediaStore
import androidx.core.content.IntentCompat
import org.robolectric.Shadows.shadowOf

/**
 * Stands for the phone's camera app, which the app asks for a photo with MediaStore.ACTION_IMAGE_CAPTURE (profile
 * photo, setlist cover, instrument: com.fendebex.camera.CameraCaptureActivity, and the image picker's camera path).
 * [install] makes the request resolvable and grants the camera permission; [takePhoto] answers the request the
 * activity made last, the way the camera app returns: a plain image written to the request's EXTRA_OUTPUT and
 * RESULT_OK, whose data carries that Uri.
 */
object CameraStandIn {
    private val component = ComponentName("com.fendebex.standins.camera", "com.fendebex.standins.camera.CameraActivity")

    fun install(application: Application) {
        val packages = shadowOf(application.packageManager)
        packages.addActivityIfNotPresent(component)
        packages.addIntentFilterForActivity(component, IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
        })
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA)
    }

    /** Takes the photo [activity] asked for; returns where it was put, or null when no photo was asked for. */
    fun takePhoto(activity: Activity): Uri? {
        val shadow = shadowOf(activity)
        val request = shadow.nextStartedActivityForResult ?: return null
        if (request.intent.action != MediaStore.ACTION_IMAGE_CAPTURE) return null
        val output = IntentCompat.getParcelableExtra(request.intent, MediaStore.EXTRA_OUTPUT, Uri::class.java)
        output?.let { uri ->
            val photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(200, 120, 40)) }
            activity.contentResolver.openOutputStream(uri)!!.use { photo.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        }
        shadow.receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(output))
        return output
    }
}
