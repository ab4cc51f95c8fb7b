package com.fendebex.commons.util

import android.content.Context
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.atomic.AtomicLong

/**
 * Storage for home banner images
 */
object HomeBannerStorage {
	private const val FOLDER = "InstrumentPracticeCovers"
	private const val FILENAME_PREFIX = "home-banner-for-user-"
	private const val FILENAME_SUFFIX = ".jpg"
	/**
	 * The counter is shared by all banners and restarts at 0 in each process. After a save, the
	 * version switches from a millisecond timestamp to a small counter value: it changes, but it
	 * does not grow.
	 */
	private val updateVersionCounter = AtomicLong(0)
	
	// track when banners were last updated (version counter)
	private val bannerVersions = ConcurrentHashMap<String, Long>()
	
	// track banner update listeners
	private val bannerUpdateListeners = CopyOnWriteArraySet<(String) -> Unit>()
	
	fun saveBanner(context: Context, objectId: String, data: ByteArray) {
		// The result of mkdirs is ignored. If the folder can't be made, writeBytes throws and the
		// catch below logs it.
		val dir = File(context.filesDir, FOLDER).apply { if (!exists()) mkdirs() }
		val file = File(dir, "$FILENAME_PREFIX$objectId$FILENAME_SUFFIX")
		try {
			// The version bump and listener calls follow only a successful write. A failed write
			// is logged, and listeners hear nothing.
			file.writeBytes(data)
			// update version to signal file has changed
			bannerVersions[objectId] = updateVersionCounter.incrementAndGet()
			// notify listeners that this banner was updated
			notifyBannerUpdated(objectId)
		} catch (e: Exception) {
			loge("HomeBannerStorage", "Error saving banner: ${e.message}")
		}
	}
	
	fun getBannerFile(context: Context, objectId: String): File? {
		val dir = File(context.filesDir, FOLDER)
		val file = File(dir, "$FILENAME_PREFIX$objectId$FILENAME_SUFFIX")
		return if (file.exists()) file else null
	}
	
	/**
	 * Gets the banner's version: the update counter value if it was saved in this process,
	 * otherwise the time the banner file was last modified
	 */
	fun getBannerVersion(context: Context, objectId: String): Long {
		// Returns 0 when no file exists, even if a version was recorded earlier.
		val file = getBannerFile(context, objectId) ?: return 0L
		return bannerVersions[objectId] ?: file.lastModified()
	}
	
	/**
	 * Adds a listener to be notified when banners are updated
	 */
	fun addBannerUpdateListener(listener: (String) -> Unit) {
		// Set semantics apply: adding the same lambda instance twice stores it once, and removing
		// it needs that same instance.
		bannerUpdateListeners.add(listener)
	}
	
	/**
	 * Removes a banner update listener
	 */
	fun removeBannerUpdateListener(listener: (String) -> Unit) {
		bannerUpdateListeners.remove(listener)
	}
	
	/**
	 * Notifies all listeners that a banner has been updated
	 */
	private fun notifyBannerUpdated(objectId: String) {
		// Listeners run synchronously on the thread that called saveBanner. The copy-on-write set
		// lets them add or remove listeners during this loop.
		bannerUpdateListeners.forEach { listener ->
			listener(objectId)
		}
	}
}
