// Stand-in for ImagePicker (com.github.dhaval2404:imagepicker, not served by a registry).
// It opens the system picker: the gallery (ACTION_GET_CONTENT, the result's data is the picked image's
// uri) or the camera (ACTION_IMAGE_CAPTURE with EXTRA_OUTPUT, a cache file shared through the app's
// cropper FileProvider; the camera returns that uri as the result's data). The crop, compress and
// maximum-size settings are accepted but not applied: the image comes back as the picker gives it.
package com.github.dhaval2404.imagepicker

import android.app.Activity
import android.content.Intent
import android.provider.MediaStore
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import java.io.File

class ImagePicker {

    class Builder internal constructor(private val activity: Activity?, private val fragment: Fragment?) {
        private var cameraOnly = false

        fun crop(x: Float, y: Float): Builder = this

        fun compress(maxSize: Int): Builder = this

        fun maxResultSize(width: Int, height: Int): Builder = this

        fun galleryOnly(): Builder = apply { cameraOnly = false }

        fun cameraOnly(): Builder = apply { cameraOnly = true }

        fun createIntent(onResult: (Intent) -> Unit) {
            onResult(buildIntent())
        }

        /**
         * Starts the picker for a result with REQUEST_CODE.
         */
        @Suppress("DEPRECATION")
        fun start() {
            if (fragment != null) {
                fragment.startActivityForResult(buildIntent(), REQUEST_CODE)
            } else {
                activity?.startActivityForResult(buildIntent(), REQUEST_CODE)
            }
        }

        private fun buildIntent(): Intent =
            if (cameraOnly) {
                Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply {
                    val context = activity ?: fragment?.requireContext()
                    if (context != null) {
                        val file = File(File(context.cacheDir, "image_picker").apply { mkdirs() }, "IMG_${System.currentTimeMillis()}.jpg")
                        putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(context, "${context.packageName}.cropper.fileprovider", file))
                        addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    }
                }
            } else {
                Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE)
            }
    }

    companion object {
        const val REQUEST_CODE = 2404
        const val RESULT_ERROR = 64
        const val EXTRA_ERROR = "extra.error"

        @JvmStatic
        fun with(activity: Activity): Builder = Builder(activity, null)

        @JvmStatic
        fun with(fragment: Fragment): Builder = Builder(fragment.activity, fragment)

        @JvmStatic
        fun getError(data: Intent?): String = data?.getStringExtra(EXTRA_ERROR) ?: "Unknown Error!"
    }
}
