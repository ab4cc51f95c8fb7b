/*
 * Lets the user crop an image given by URI to a square or oval region, then returns the cropped
 * JPEG to the hosting activity as its result. The settings go into the arguments bundle in
 * newInstance and are read back in onViewCreated. The save button starts an asynchronous crop into
 * a cache file. The crop-complete listener may shrink that file to a byte limit on the IO
 * dispatcher through compressJpegToMaxFileSize, then sets the result with a read grant and
 * finishes the activity. compressJpegToMaxFileSize first lowers JPEG quality and then scales the
 * bitmap down, measuring each attempt with jpegBytes.
 */
package com.fendebex.camera

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageButton
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.google.android.material.appbar.MaterialToolbar
import com.fendebex.camera.cropper.CropImageView
import java.io.ByteArrayOutputStream
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ImageCropFragment : Fragment(R.layout.fragment_image_crop) {

    companion object {
        private const val ARG_IMAGE_URI = "arg_image_uri"
        private const val ARG_MATCH_PREVIEW_MIRROR = "arg_match_preview_mirror"
        private const val ARG_CIRCLE_CROP = "arg_circle_crop"
        private const val ARG_MAX_OUTPUT_EDGE_PX = "arg_max_output_edge_px"
        private const val ARG_MAX_OUTPUT_FILE_BYTES = "arg_max_output_file_bytes"
        /**
         * JPEG quality (0 to 100) for the first crop save; any later size limiting re-encodes at
         * its own qualities.
         */
        private const val DEFAULT_JPEG_QUALITY = 20
        private const val DEFAULT_MAX_OUTPUT_EDGE_PX = 200
        /**
         * Zero means no file-size limit, because the crop listener only compresses when the limit
         * is above 0.
         */
        private const val DEFAULT_MAX_OUTPUT_FILE_BYTES = 0L

        /**
         * Generates Java overloads so Java callers can leave out the trailing defaulted
         * parameters.
         */
        @JvmOverloads
        fun newInstance(
            imageUri: Uri,
            matchCameraPreviewMirror: Boolean = true,
            circleCrop: Boolean = false,
            maxOutputEdgePx: Int = DEFAULT_MAX_OUTPUT_EDGE_PX,
            maxOutputFileBytes: Long = 0L
        ): ImageCropFragment {
            // Settings travel in the arguments bundle so they survive fragment recreation; the URI
            // is stored as its string form.
            return ImageCropFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_IMAGE_URI, imageUri.toString())
                    putBoolean(ARG_MATCH_PREVIEW_MIRROR, matchCameraPreviewMirror)
                    putBoolean(ARG_CIRCLE_CROP, circleCrop)
                    putInt(ARG_MAX_OUTPUT_EDGE_PX, maxOutputEdgePx)
                    putLong(ARG_MAX_OUTPUT_FILE_BYTES, maxOutputFileBytes)
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Throws if the fragment was built without the image URI argument.
        val uri = Uri.parse(requireArguments().getString(ARG_IMAGE_URI)!!)
        val matchPreviewMirror = requireArguments().getBoolean(ARG_MATCH_PREVIEW_MIRROR, true)
        val circleCrop = requireArguments().getBoolean(ARG_CIRCLE_CROP, false)
        val maxOutputEdgePx = requireArguments()
            .getInt(ARG_MAX_OUTPUT_EDGE_PX, DEFAULT_MAX_OUTPUT_EDGE_PX)
        val maxOutputFileBytes = requireArguments()
            .getLong(ARG_MAX_OUTPUT_FILE_BYTES, DEFAULT_MAX_OUTPUT_FILE_BYTES)

        view.findViewById<MaterialToolbar>(R.id.imageCropToolbar).setNavigationOnClickListener {
            requireActivity().finish()
        }

        val cropView = view.findViewById<CropImageView>(R.id.cropImageView)
        val mirrorBtn = view.findViewById<AppCompatImageButton>(R.id.imageCropMirror)
        val saveBtn = view.findViewById<Button>(R.id.imageCropSave)

        val facing = CameraFacingDetector.detect(requireContext(), uri)
        // UNKNOWN counts as back camera, so an image of unclear origin is never flipped
        // automatically.
        val isFrontCamera = when (facing) {
            CameraFacingDetector.Result.LIKELY_FRONT -> true
            CameraFacingDetector.Result.LIKELY_BACK,
            CameraFacingDetector.Result.UNKNOWN -> false
        }

        cropView.setMultiTouchEnabled(true)
        // The fixed 1:1 ratio keeps the crop square, matching the equal reqWidth and reqHeight
        // passed on save.
        cropView.setFixedAspectRatio(true)
        cropView.setAspectRatio(1, 1)
        cropView.cropShape = if (circleCrop) {
            CropImageView.CropShape.OVAL
        } else {
            CropImageView.CropShape.RECTANGLE
        }
        // Runs after croppedImageAsync finishes; an error or a missing output URI shows a toast
        // and leaves the screen open.
        cropView.setOnCropImageCompleteListener { _, result ->
            result.error?.let { e ->
                Toast.makeText(requireContext(), e.message ?: "Crop failed", Toast.LENGTH_SHORT).show()
                return@setOnCropImageCompleteListener
            }
            val out = result.uriContent
            if (out == null) {
                Toast.makeText(
                    requireContext(),
                    getString(com.fendebex.commons.R.string.ERROR_LOADING_IMAGE),
                    Toast.LENGTH_SHORT
                ).show()
                return@setOnCropImageCompleteListener
            }
            // Tied to the view lifecycle, so the coroutine is cancelled if the view is destroyed
            // during compression.
            viewLifecycleOwner.lifecycleScope.launch {
                val finalUri = withContext(Dispatchers.IO) {
                    if (maxOutputFileBytes > 0L) {
                        compressJpegToMaxFileSize(requireContext(), out, maxOutputFileBytes)
                    } else {
                        out
                    }
                }
                // The fragment may have been detached while IO ran, and requireActivity would then
                // throw.
                if (!isAdded) return@launch
                // The read grant lets the caller open the FileProvider URI of the cropped file.
                requireActivity().setResult(
                    Activity.RESULT_OK,
                    Intent()
                        .setData(finalUri)
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                )
                requireActivity().finish()
            }
        }

        cropView.setOnSetImageUriCompleteListener { _, _, error ->
            if (error != null) {
                val msg = error.message ?: getString(com.fendebex.commons.R.string.ERROR_LOADING_IMAGE)
                Toast.makeText(requireContext(), msg, Toast.LENGTH_SHORT).show()
                requireActivity().finish()
                return@setOnSetImageUriCompleteListener
            }
            // The automatic flip is applied only after the image has loaded without error.
            if (matchPreviewMirror && isFrontCamera) {
                cropView.flipImageHorizontally()
            }
        }
        cropView.setImageUriAsync(uri)

        mirrorBtn.setOnClickListener {
            cropView.flipImageHorizontally()
        }

        saveBtn.setOnClickListener {
            // The timestamp gives each save its own file name in the cache directory.
            val dest = File(
                requireContext().cacheDir,
                "sb_cropped_${System.currentTimeMillis()}.jpg"
            )
            // FileProvider throws IllegalArgumentException if no provider with this authority
            // covers the cache path.
            val destUri = FileProvider.getUriForFile(
                requireContext(),
                "${requireContext().packageName}.cropper.fileprovider",
                dest
            )
            // RESIZE_INSIDE scales the crop down so both edges fit within maxOutputEdgePx, 200 by
            // default.
            cropView.croppedImageAsync(
                saveCompressFormat = Bitmap.CompressFormat.JPEG,
                saveCompressQuality = DEFAULT_JPEG_QUALITY,
                reqWidth = maxOutputEdgePx,
                reqHeight = maxOutputEdgePx,
                options = CropImageView.RequestSizeOptions.RESIZE_INSIDE,
                saveUri = destUri
            )
        }
    }
}

/**
 * Re-encodes the image as JPEG until it fits [maxBytes] (reduces quality, then scales down dimensions)
 * and writes it back to [uri]. Files that are already small enough or cannot be read or decoded
 * are left unchanged.
 */
private fun compressJpegToMaxFileSize(
    context: Context,
    uri: Uri,
    maxBytes: Long
): Uri {
    // If the file descriptor cannot be opened, the URI is returned untouched.
    val originalSize = context.contentResolver.openFileDescriptor(uri, "r")?.use {
        it.statSize
    } ?: return uri
    if (originalSize <= maxBytes) return uri

    val inputBytes = context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
        ?: return uri

    // Decoding failure also leaves the file untouched.
    var bitmap = BitmapFactory.decodeByteArray(inputBytes, 0, inputBytes.size) ?: return uri
    try {
        // Quality steps 88, 82, 76 and so on; the loop stops once it reaches 34 or the bytes fit.
        var quality = 88
        var scaledBytes = jpegBytes(bitmap, quality)

        while (scaledBytes.size > maxBytes && quality > 36) {
            quality -= 6
            scaledBytes = jpegBytes(bitmap, quality)
        }

        // Each pass shrinks both edges to 88 percent, with a floor of 256: 1000x800 becomes
        // 880x704. Scaling stops once either edge is 256 or less.
        while (scaledBytes.size > maxBytes && bitmap.width > 256 && bitmap.height > 256) {
            val newW = (bitmap.width * 0.88f).toInt().coerceAtLeast(256)
            val newH = (bitmap.height * 0.88f).toInt().coerceAtLeast(256)
            val scaled = Bitmap.createScaledBitmap(bitmap, newW, newH, true)
            // createScaledBitmap can return the same instance, and recycling that bitmap would
            // break the next encode.
            if (scaled != bitmap) bitmap.recycle()
            bitmap = scaled
            // After each scale, quality restarts at 85 and steps down by 6, to 31 at the lowest.
            quality = 85
            scaledBytes = jpegBytes(bitmap, quality)
            while (scaledBytes.size > maxBytes && quality > 36) {
                quality -= 6
                scaledBytes = jpegBytes(bitmap, quality)
            }
        }

        // The last attempt is written over the source even if it still exceeds maxBytes; if no
        // stream opens, nothing is written.
        context.contentResolver.openOutputStream(uri)?.use { it.write(scaledBytes) }
    } finally {
        // Recycles whichever bitmap is current, including one made by scaling.
        bitmap.recycle()
    }
    return uri
}

/**
 * Encodes to memory so the byte length can be compared to the limit without writing a file.
 */
private fun jpegBytes(bitmap: Bitmap, quality: Int): ByteArray {
    val bos = ByteArrayOutputStream()
    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos)
    return bos.toByteArray()
}
