/*
 * Static helpers for an Android app: unit and drawable conversion, loading a GIF from assets to
 * fill the screen width, Bluetooth broadcast filters, app version strings, YouTube playback
 * routing, a confetti effect, and media playback state names. Almost everything sits in the
 * companion object, so callers use it without an instance, and the three mutable flags there are
 * process-wide state. The YouTube path chains isPackageInstalled into isYouTubeInstalled into
 * openYouTubeVideoWithApiOrBrowser. The version getters build on the fixed appVersionName, so
 * changing that literal changes every derived string.
 */
package com.fendebex.pulse.utilities

import android.app.Activity
import android.app.ActivityManager
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.Canvas
import android.graphics.Point
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.media.session.PlaybackState as PlaybackStateCompat
import android.text.Html
import android.text.Spanned
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.felipecsl.gifimageview.library.GifImageView
import com.fendebex.commons.R
import com.fendebex.commons.util.SbLog
import com.fendebex.commons.util.YouTubeUtils
import com.fendebex.pulse.ui.videos.VideoPlayerActivity
import java.io.IOException
import java.io.InputStream
import nl.dionsegijn.konfetti.KonfettiView
import nl.dionsegijn.konfetti.models.Shape
import nl.dionsegijn.konfetti.models.Size

class Utils {
    /**
     * Member extension, so it is callable only inside a Utils instance scope; applyDimension
     * multiplies by display density, e.g. 16dp on a 2.0-density screen gives 32px.
     */
    fun Context.dpToPx(dp: Float): Float {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp,
            resources.displayMetrics
        )
    }

    companion object {
        /**
         * Mutable companion fields live for the whole process and have no synchronization, so any
         * thread sees and changes the same value.
         */
        var openLibraryMainView = false
        var disableLibraryCloudSync = false
        var countPlayerTab = 0

        @JvmStatic
        fun fromHtml(html: String): Spanned {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
        }

        @JvmStatic
        fun throwClassCastException(activity: Activity?, concatString: String) {
            // Always throws; a null activity puts the literal "Activity " in front of concatString
            // in the message.
            throw ClassCastException("${activity?.localClassName ?: "Activity "}$concatString")
        }

        @JvmStatic
        fun throwClassCastException(source: String?, concatString: String) {
            throw ClassCastException("${source ?: "Source "}$concatString")
        }

        /**
         * A BitmapDrawable hands back its own backing bitmap; any other drawable is rendered into
         * a new ARGB_8888 bitmap at its intrinsic size, and createBitmap throws when that size is
         * not positive, as with drawables that report -1.
         */
        fun drawableToBitmap(drawable: Drawable): Bitmap {
            if (drawable is BitmapDrawable) {
                return drawable.bitmap
            }
            val bitmap = Bitmap.createBitmap(
                drawable.intrinsicWidth,
                drawable.intrinsicHeight,
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmap)
            // Bounds must match the canvas, or draw() paints at whatever bounds the drawable
            // already had.
            drawable.setBounds(0, 0, canvas.width, canvas.height)
            drawable.draw(canvas)
            return bitmap
        }

        /**
         * One filter carrying custom GATT/OTA action strings plus system Bluetooth broadcasts, so
         * a single receiver registered with it sees all of them; matching is by exact action
         * string, and the nullable return type is never null here.
         */
        fun makeGattUpdateIntentFilter(): IntentFilter? {
            val intentFilter = IntentFilter()
            intentFilter.addAction("com.example.bluetooth.le.ACTION_OTA_STATUS")
            intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED")
            intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTING")
            intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED")
            intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED_CAROUSEL")
            intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED_OTA")
            intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECT_OTA")
            intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED_OTA")
            intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
            intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED")
            intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICE_DISCOVERY_UNSUCCESSFUL")
            intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
            intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CHARACTERISTIC_ERROR")
            //Bluetooth Reset broadcasts
            intentFilter.addAction("android.bluetooth.device.action.ACTION_WRITE_SUCCESS")
            intentFilter.addAction("android.bluetooth.device.action.ACTION_WRITE_FAILED")

            intentFilter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
            intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            intentFilter.addAction(BluetoothDevice.EXTRA_BOND_STATE);

            intentFilter.addAction("android.bluetooth.device.action.ACTION_WRITE_COMPLETED")
            return intentFilter
        }

        fun loadGif(
            activity: FragmentActivity,
            gifName: String,
            gifView: GifImageView?,
            wm: WindowManager
        ) {
            // Work runs on the UI thread because the GifImageView and its layout params are
            // touched.
            activity.runOnUiThread {
                try {
                    val inputStream: InputStream = activity.assets.open(gifName)
                    // available() sizes the buffer and a single read() fills it, so the whole
                    // asset is held in memory before decoding.
                    val streamBytes = ByteArray(inputStream.available())
                    inputStream.read(streamBytes)
                    inputStream.close()
                    if (gifView != null) {
                        // Frame duration is set before setBytes and startAnimation so the
                        // animation starts with that timing.
                        gifView.framesDisplayDuration = 10
                        gifView.setBytes(streamBytes)
                        gifView.startAnimation()
                        val display = wm.defaultDisplay
                        val size = Point()
                        display.getSize(size)
                        val width = size.x
                        // Scale the height so the gif keeps its aspect ratio at full screen width
                        val height = width.toDouble() / gifView.gifWidth.toDouble() *
                                gifView.gifHeight.toDouble()
                        val layoutParams = gifView.layoutParams
                        layoutParams?.width = width
                        layoutParams?.height = height.toInt()
                    }
                } catch (e: IOException) {
                    // A missing or unreadable asset is logged and the view is left unchanged; no
                    // exception reaches the caller.
                    SbLog.logToCloud(e)
                }
            }
        }

        val appVersionName: String
            get() {
                // Fixed string that every version helper below derives from.
                return "1.34.0"
            }

        /**
         * Drops everything from the first '-' on: "1.34.0-rc1" becomes "1.34.0"; null returns null
         * and a name without '-' is returned unchanged.
         */
        fun getAppVersionNameWithNumbersOnly(appVersionName: String?): String? {
            var appVersionName = appVersionName
            if (appVersionName != null && appVersionName.contains("-")) {
                appVersionName = appVersionName.substring(
                    0,
                    appVersionName.indexOf("-")
                )
            }
            return appVersionName
        }

        val appVersionCode: Int
            get() = 209

        /**
         * Splits off a prerelease suffix after '-', trims the last dotted segment if ".0" appears
         * anywhere, then appends the suffix after a space: "1.34.0" becomes "1.34", and
         * "1.0.5-beta" becomes "1.0 beta".
         */
        val userPresentableAppVersionName: String
            get() {
                var appVersionName: String = appVersionName
                var prereleasNote: String? = null
                if (appVersionName.contains("-")) {
                    prereleasNote = appVersionName.substring(
                        appVersionName.indexOf("-") + 1,
                        appVersionName.length
                    )
                    appVersionName = appVersionName.substring(
                        0,
                        appVersionName.indexOf("-")
                    )
                }
                // The test is contains(".0"), not endsWith, so any ".0" in the name, not only a
                // trailing one, removes the final segment.
                if (appVersionName.contains(".0")) {
                    appVersionName = appVersionName.substring(
                        0,
                        appVersionName.lastIndexOf(".")
                    )
                }
                if (prereleasNote != null) {
                    appVersionName = "$appVersionName $prereleasNote"
                }
                return appVersionName
            }

        /**
         * getPackageInfo throws NameNotFoundException when the package is not visible, which is
         * turned into false and logged each time.
         */
        fun isPackageInstalled(packageName: String, context: Context): Boolean {
            return try {
                context.packageManager.getPackageInfo(packageName, 0)
                true
            } catch (ex: PackageManager.NameNotFoundException) {
                SbLog.logToCloud(ex)
                false
            }
        }

        /**
         * Short-circuits on the first of the three YouTube package names that is found.
         */
        fun isYouTubeInstalled(context: Context): Boolean {
            return (isPackageInstalled("com.google.android.youtube", context)
                    || isPackageInstalled("com.google.android.youtube.tv", context)
                    || isPackageInstalled("com.google.android.youtube.googletv", context))
        }

        /**
         * @param videoId the YouTube ID of the video in question.
         */
        @JvmStatic
        fun openYouTubeVideoWithApiOrBrowser(videoId: String, activity: Activity) {
            // With a YouTube app present the in-app player starts at 0 ms with autoplay; otherwise
            // the video opens through the browser helper.
            if (isYouTubeInstalled(activity)) {
                val intent = Intent(activity, VideoPlayerActivity::class.java)
                intent.putExtra("VIDEO_ID", videoId)
                intent.putExtra("BEGIN_MILLIS", 0)
                intent.putExtra("AUTO_PLAY", true)
                activity.startActivity(intent)
            } else {
                YouTubeUtils.openYouTubeVideoInBrowser(activity, videoId, true)
            }
        }

        /**
         * A null array yields an empty list rather than null.
         */
        fun convertArray(array: IntArray?): ArrayList<Int> {
            val list = ArrayList<Int>()
            if (array != null) {
                for (i in array) {
                    list.add(i)
                }
            }
            return list
        }

        /**
         * Unlike the IntArray overload, a null list gives null; order is preserved by writing each
         * element at its index.
         */
        fun convertArray(array: ArrayList<Int>?): IntArray? {
            return if (array != null) {
                val arr = IntArray(array.size)
                for ((index, i) in array.withIndex()) {
                    arr[index] = i
                }
                arr
            } else {
                null
            }
        }

        /**
         * Does nothing when context is null; the confetti is attached to the root view of the
         * given view so it draws over the whole screen.
         */
        fun rainingConfetti(context: Context?, view: View?) {
            if (context != null) {
                val viewGroup: ViewGroup = view?.rootView as ViewGroup
                // A KonfettiView already on the root is reused, so repeated calls do not pile
                // views up.
                val konfettiView = (0 until viewGroup.childCount).map { viewGroup.getChildAt(it) }
                    .filterIsInstance<KonfettiView>().firstOrNull()
                    ?: KonfettiView(context).also { viewGroup.addView(it) }
                konfettiView.build()
                    .addColors(
                        *intArrayOf(
                            ContextCompat.getColor(
                                context,
                                R.color.SBPurpleDark
                            )
                        )
                    )
                    .setDirection(0.0, 359.0)
                    .setSpeed(2f, 3f)
                    .setFadeOutEnabled(true)
                    .setTimeToLive(2000L)
                    .addShapes(Shape.Square, Shape.Circle)
                    .addSizes(Size(12))
                    .setPosition(-50f, view.rootView.width + 50f, -50f, -50f)
                    .streamFor(600, 1000L)
            }
        }

        /**
         * Flag 0 requests an unconditional hide for the window that owns the view's token.
         */
        fun hideKeyboard(activity: Activity, view: View) {
            (activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
                view.windowToken,
                0
            )
        }

        /**
         * Maps PlaybackState constants to readable names; any value outside the listed states
         * becomes "!Unknown State!", so the initial empty string is never returned.
         */
        fun playbackStateToName(playbackState: Int): String {
            var name = ""
            when (playbackState) {
                PlaybackStateCompat.STATE_ERROR -> name = "ERROR"
                PlaybackStateCompat.STATE_NONE -> name = "NONE"
                PlaybackStateCompat.STATE_STOPPED -> name = "STOPPED"
                PlaybackStateCompat.STATE_PAUSED -> name = "PAUSED"
                PlaybackStateCompat.STATE_PLAYING -> name = "PLAYING"
                PlaybackStateCompat.STATE_FAST_FORWARDING -> name = "FAST_FORWARDING"
                PlaybackStateCompat.STATE_REWINDING -> name = "REWINDING"
                PlaybackStateCompat.STATE_BUFFERING -> name = "BUFFERING"
                PlaybackStateCompat.STATE_CONNECTING -> name = "CONNECTING"
                PlaybackStateCompat.STATE_SKIPPING_TO_PREVIOUS -> name = "SKIPPING_TO_PREVIOUS"
                PlaybackStateCompat.STATE_SKIPPING_TO_NEXT -> name = "SKIPPING_TO_NEXT"
                PlaybackStateCompat.STATE_SKIPPING_TO_QUEUE_ITEM -> name = "SKIPPING_TO_QUEUE_ITEM"
                else -> name = "!Unknown State!"
            }
            return name
        }

        /**
         * Only STATE_PLAYING counts as true; buffering, fast forwarding and every other state give
         * false.
         */
        fun playbackStateToBoolean(playbackState: Int): Boolean {
            if (playbackState == PlaybackStateCompat.STATE_PLAYING) {
                return true
            }
            return false
        }

        /**
         * Compares the class's canonical name with each running task's base activity class name,
         * ignoring case; the result is only ever true or false despite the nullable type.
         */
        fun isActivityRunning(context: Context, activityClass: Class<*>): Boolean? {
            val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val tasks = activityManager.getRunningTasks(Integer.MAX_VALUE)
            for (task in tasks) {
                if (activityClass.canonicalName.equals(task.baseActivity!!.className, ignoreCase = true))
                    return true
            }
            return false
        }

        /**
         * True on API 31 (Android 12) and higher, not only above it.
         */
        fun checkIfItsAboveAndroid12(): Boolean {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
        }

        /**
         * True on API 33 (Android 13) and higher.
         */
        fun checkIfItsAboveAndroid13(): Boolean {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
        }

        /**
         * Resolves a theme attribute to its resource id, returning -1 when the attribute does not
         * point at a resource.
         */
        fun findDrawableFromAttribute(context: Context, attr: Int): Int {
            val typedAttribute =
                context.obtainStyledAttributes(intArrayOf(attr))
            val resourceId = typedAttribute.getResourceId(0, -1)
            // The TypedArray must be recycled after reading; the id is copied out first so it
            // stays valid.
            typedAttribute.recycle()
            return resourceId
        }

        fun setColorFilter(drawable: Drawable, color: Int) {
            // SRC_ATOP paints the color only where the drawable has pixels and keeps their alpha,
            // tinting the shape without filling transparent areas.
            drawable.colorFilter = BlendModeColorFilter(color, BlendMode.SRC_ATOP)
        }
    }
}
