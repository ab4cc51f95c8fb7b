/*
 * Follows the device's active media sessions and picks the first one, where playing sessions sort
 * first. It mirrors that session's track, play state and music volume to connected devices through
 * a MediaControlTransport, and it runs play, skip and volume commands sent back by them. onStart
 * arms a delayed, retried startup that registers for session changes and runs a one-shot
 * discovery; both paths feed appListUpdatedCallback, which applies the newest list on the main
 * thread. Stale work is dropped by comparing counters: discoveryEpoch for discoveries,
 * mediaSnapshotSequence for list snapshots and controllerGeneration for controller callbacks.
 * onStop resets this state and reports no media.
 */
package com.fendebex.pulse.ui.mediacontrol

import android.content.ComponentName
import android.content.Context
import android.media.AudioManager
import android.media.MediaMetadata
import android.media.session.MediaController
import android.media.session.MediaSessionManager
import android.media.session.PlaybackState
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.fendebex.bluetooth.gatt.pojos.proto.ProtoMediaInfo
import com.fendebex.pulse.services.SbNotificationListenerService
import com.fendebex.pulse.utilities.Utils
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Shared tag for every log line in this file.
 */
val LOG_TAG = "MEDIASESSION_LISTENER"

/**
 * With the 2000 ms delay below, startup checks for notification access at most five times, at
 * roughly 2, 4, 6, 8 and 10 seconds, and then stops rescheduling. A later checkUpdates or
 * refreshForNewDevice can still try again directly.
 */
private const val MAX_MEDIA_SESSION_INITIALIZATION_ATTEMPTS = 5

private const val MEDIA_SESSION_INITIALIZATION_DELAY_MILLIS: Long = 2000

class MediaSessionListener @JvmOverloads constructor(
    val mContext: Context,
    private val transport: MediaControlTransport? = null
) {
    /**
     * Stays null when the system service is unavailable; startup then logs the problem and stops.
     */
    private var mMediaSessionManager: MediaSessionManager? = null
    /**
     * The controller currently followed. Snapshots and callbacks are compared with it by identity,
     * so replacing it turns pending updates for the old controller into no-ops.
     */
    var mController: MediaController? = null
    var mCallback: MediaController.Callback? = null
    /**
     * Last media info sent to devices. Null means nothing has been sent yet, which forces the next
     * update out.
     */
    private var sbProtoMediaInfo: ProtoMediaInfo? = null
    /**
     * Bumped by start, stop, each discovery and each session-change event, so only the callback of
     * the latest discovery passes its epoch check.
     */
    internal val discoveryEpoch = AtomicLong(0)
    /**
     * Last volume percentage sent. Since currentVolume is never negative, -1 forces the next
     * sendVolPushToDevice to send.
     */
    var volumeLevel: Int = 0
    private val mainHandler = Handler(Looper.getMainLooper())
    private var discoveryJob: Job? = null
    /**
     * Most posted work rechecks this flag, so work that runs after onStop does nothing.
     */
    private var lifecycleStarted: Boolean = false
    /**
     * Numbers each app-list snapshot so that only the newest posted one is applied. Start, stop
     * and sendNoMediaSessions bump it to cancel snapshots still queued.
     */
    private val mediaSnapshotSequence = AtomicLong(0)
    /**
     * Keeps retries from adding the session listener twice, and lets onStop remove it only if it
     * was added.
     */
    private var sessionsListenerRegistered: Boolean = false
    /**
     * The controller and callback pair that unregisterCurrentController detaches. It falls back to
     * mController and mCallback when these are null.
     */
    private var registeredController: MediaController? = null
    private var registeredControllerCallback: MediaController.Callback? = null
    /**
     * Incremented whenever a controller is replaced or detached. A controller callback acts only
     * while its captured generation still matches.
     */
    private var controllerGeneration: Long = 0
    private var mediaSessionInitializationAttempts: Int = 0

    /**
     * Fires on every active-session change. Bumping discoveryEpoch first makes any in-flight
     * one-shot discovery drop its result in favour of this fresher list, and
     * appListUpdatedCallback moves the work to the main thread if needed.
     */
    private val mSessionsChangedListener =
        MediaSessionManager.OnActiveSessionsChangedListener { controllers ->
            discoveryEpoch.incrementAndGet()
            appListUpdatedCallback.onAppListUpdated(
                MediaAppControllerUtils.getMediaAppsFromControllers(
                    controllers,
                    mContext.packageManager,
                    mContext.resources
                )
            )
        }

    /**
     * Single entry point for both discovery paths. Each call takes a new snapshot id, and a list
     * posted from another thread is applied only if no newer snapshot or reset has happened when
     * it runs. For example, if lists 5 and 6 are posted back to back, only 6 is applied.
     */
    var appListUpdatedCallback: FindMediaAppsTask.AppListUpdatedCallback =
        object : FindMediaAppsTask.AppListUpdatedCallback {
            override fun onAppListUpdated(mediaAppEntries: List<MediaAppDetails>) {
                // Lists that arrive before onStart or after onStop are ignored.
                if (!lifecycleStarted) return
                val snapshotId = mediaSnapshotSequence.incrementAndGet()
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    mainHandler.post {
                        if (lifecycleStarted && snapshotId == mediaSnapshotSequence.get()) {
                            manageUpdatedAppList(mediaAppEntries)
                        }
                    }
                } else if (snapshotId == mediaSnapshotSequence.get()) {
                    manageUpdatedAppList(mediaAppEntries)
                }
            }
        }

    /**
     * The nullable cast leaves the manager null if the service is missing, instead of throwing.
     */
    init {
        mMediaSessionManager =
            mContext.getSystemService(Context.MEDIA_SESSION_SERVICE) as MediaSessionManager?
    }

    fun getSbProtoMediaInfo(): ProtoMediaInfo? = sbProtoMediaInfo

    fun setSbProtoMediaInfo(info: ProtoMediaInfo?) {
        sbProtoMediaInfo = info
    }

    /**
     * Resets the retry count, invalidates queued snapshots and discoveries, and clears every
     * pending message on mainHandler, including earlier retries and posted updates, before arming
     * a fresh delayed startup. A null context only makes that startup skip.
     */
    fun onStart(context: Context?) {
        val notificationAccessGranted = context?.let {
            SbNotificationListenerService.isEnabled(it)
        } ?: false
        Log.d(
            LOG_TAG,
            "startup_requested notification_access=$notificationAccessGranted media_session_manager=${mMediaSessionManager != null}"
        )
        lifecycleStarted = true
        mediaSessionInitializationAttempts = 0
        mediaSnapshotSequence.incrementAndGet()
        discoveryEpoch.incrementAndGet()
        mainHandler.removeCallbacksAndMessages(null)
        scheduleMediaSessionInitialization(context)
    }

    private fun scheduleMediaSessionInitialization(context: Context?) {
        // Always delayed; removeCallbacksAndMessages(null) in onStart and onStop cancels a retry
        // that is still pending.
        mainHandler.postDelayed({ startInitialiseMediaSession(context) }, MEDIA_SESSION_INITIALIZATION_DELAY_MILLIS)
    }

    /**
     * Registers the session-change listener once and launches a one-shot discovery. It is reached
     * from the delayed retry, from checkUpdates and from refreshForNewDevice.
     */
    private fun startInitialiseMediaSession(context: Context?) {
        if (!lifecycleStarted || context == null) {
            Log.d(
                LOG_TAG,
                "startup_skipped lifecycle_started=$lifecycleStarted context_present=${context != null}"
            )
            return
        }
        // Each failed access check raises the counter, and the fifth failure stops rescheduling.
        if (!SbNotificationListenerService.isEnabled(context)) {
            mediaSessionInitializationAttempts += 1
            Log.w(
                LOG_TAG,
                "startup_waiting_for_notification_access attempt=$mediaSessionInitializationAttempts"
            )
            if (mediaSessionInitializationAttempts < MAX_MEDIA_SESSION_INITIALIZATION_ATTEMPTS) {
                scheduleMediaSessionInitialization(context)
            }
            return
        }
        if (mMediaSessionManager == null) {
            Log.e(LOG_TAG, "startup_skipped media_session_manager_unavailable")
            return
        }
        // A successful start resets the counter, so a later failure gets the full number of
        // retries again.
        mediaSessionInitializationAttempts = 0
        val componentName = ComponentName(context, SbNotificationListenerService::class.java)
        if (!sessionsListenerRegistered) {
            mMediaSessionManager!!.addOnActiveSessionsChangedListener(
                mSessionsChangedListener,
                componentName
            )
            sessionsListenerRegistered = true
        }
        discoveryJob?.cancel()
        // The new epoch makes the callback of any earlier discovery fail its check even if cancel
        // did not stop that discovery's work. A session-change event that arrives later likewise
        // supersedes this discovery.
        val epoch = discoveryEpoch.incrementAndGet()
        // Drops results from discoveries that a newer one has superseded.
        val discoveryCallback = object : FindMediaAppsTask.AppListUpdatedCallback {
            override fun onAppListUpdated(mediaAppEntries: List<MediaAppDetails>) {
                if (epoch == discoveryEpoch.get()) {
                    appListUpdatedCallback.onAppListUpdated(mediaAppEntries)
                }
            }
        }

        Log.d(LOG_TAG, "active_session_discovery_started")
        // Results still pass through the epoch filter and then appListUpdatedCallback.
        discoveryJob = CoroutineScope(Dispatchers.Main).launch {
            val task = FindMediaSessionAppsTask(
                mMediaSessionManager!!, componentName,
                mContext.packageManager,
                mContext.resources,
                discoveryCallback
            )
            task.execute()
        }
    }

    /**
     * lifecycleStarted goes false and the counters move before queued messages and the job are
     * cancelled, so anything already in flight sees itself as stale. sendNoMediaSessions then
     * detaches the controller and reports media as unavailable before the session listener is
     * removed.
     */
    fun onStop() {
        lifecycleStarted = false
        mediaSnapshotSequence.incrementAndGet()
        discoveryEpoch.incrementAndGet()
        mainHandler.removeCallbacksAndMessages(null)
        discoveryJob?.cancel()
        discoveryJob = null
        sendNoMediaSessions()
        if (mMediaSessionManager != null && sessionsListenerRegistered) {
            mMediaSessionManager!!.removeOnActiveSessionsChangedListener(mSessionsChangedListener)
            sessionsListenerRegistered = false
        }
    }

    /**
     * Only the first entry is followed; because of the ordering in MediaAppControllerUtils, that
     * is a playing session whenever one exists. An empty list reports no media.
     */
    private fun manageUpdatedAppList(mediaAppEntries: List<MediaAppDetails>) {
        Log.d(
            LOG_TAG,
            "active_sessions_discovered count=${mediaAppEntries.size} selected=${mediaAppEntries.firstOrNull()?.packageName ?: "none"}"
        )
        if (mediaAppEntries.isEmpty()) {
            sendNoMediaSessions()
        } else {
            sendMediaSessionDetails(mediaAppEntries[0])
        }
    }

    /**
     * Each callback captures its controller and generation, so events from a replaced or detached
     * controller are ignored. Playback and metadata changes both go to callBackMediaUpdate, which
     * moves to the main thread on its own.
     */
    private fun createControllerCallback(
        controller: MediaController,
        generation: Long
    ): MediaController.Callback {
        return object : MediaController.Callback() {
            override fun onPlaybackStateChanged(state: PlaybackState?) {
                super.onPlaybackStateChanged(state)
                if (isCurrentController(controller, generation)) callBackMediaUpdate(controller)
            }

            override fun onMetadataChanged(metadata: MediaMetadata?) {
                super.onMetadataChanged(metadata)
                if (isCurrentController(controller, generation)) callBackMediaUpdate(controller)
            }

            /**
             * The check is repeated after posting because a new controller may have been set up in
             * between.
             */
            override fun onSessionDestroyed() {
                if (!isCurrentController(controller, generation)) return
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    sendNoMediaSessions()
                } else {
                    mainHandler.post {
                        if (isCurrentController(controller, generation)) sendNoMediaSessions()
                    }
                }
            }
        }
    }

    /**
     * Public entry point that uses whichever controller is current at the time of the call.
     */
    fun callBackMediaUpdate() {
        callBackMediaUpdate(mController)
    }

    /**
     * Off the main thread the snapshot is reposted. On the main thread it is used only if it is
     * still mController, so an update captured for an older controller is dropped.
     */
    private fun callBackMediaUpdate(controllerSnapshot: MediaController?) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post {
                if (lifecycleStarted) {
                    callBackMediaUpdate(controllerSnapshot)
                }
            }
            return
        }
        if (controllerSnapshot == null || controllerSnapshot !== mController) return
        try {
            val metadata = controllerSnapshot.metadata
            // Missing metadata fields become empty strings, so a track with no album still
            // compares and sends.
            val trackName = metadata?.getString(MediaMetadata.METADATA_KEY_TITLE) ?: ""
            val artistName = metadata?.getString(MediaMetadata.METADATA_KEY_ARTIST) ?: ""
            val albumName = metadata?.getString(MediaMetadata.METADATA_KEY_ALBUM) ?: ""
            var isPlaying: Boolean?
            val protoMediaInfo: ProtoMediaInfo?
            try {
                // isPlaying stays null when there is no playback state, and protoMediaInfo is then
                // null. A thrown error counts as not playing.
                isPlaying = controllerSnapshot.playbackState
                    ?.state
                    ?.let { Utils.playbackStateToBoolean(it) }
            } catch (e: Exception) {
                isPlaying = false
            }
            protoMediaInfo = if (isPlaying != null) {
                ProtoMediaInfo(
                    isPlaying,
                    artistName,
                    albumName,
                    trackName
                )
            } else {
                null
            }
            // Nothing is sent or cached unless at least one device is connected, and a null
            // transport counts as zero. Because the cache is left unchanged here, a device that
            // connects later still receives the info.
            if ((transport?.connectedDeviceCount() ?: 0) > 0) {
                // Sends when nothing was sent before, when the new info is null, or when any field
                // differs. For example, the same title and artist with is_playing flipped from
                // true to false counts as a change.
                val isProtoMediaDiff = sbProtoMediaInfo?.let {
                    if (protoMediaInfo != null) {
                        isProtoMediaDiff(it, protoMediaInfo)
                    } else {
                        true
                    }
                } ?: true
                if (sbProtoMediaInfo == null || isProtoMediaDiff) {
                    // Availability and volume go out before the media info. The cache is set first
                    // because sendPushToDevice reads it.
                    sendMediaSessionPresent()
                    sbProtoMediaInfo = protoMediaInfo
                    sendPushToDevice()
                }
            }
        } catch (e: Exception) {
            Log.e(LOG_TAG, e.message.toString())
        }
    }

    /**
     * Compares play state, artist, album and title; any one difference counts as a change.
     */
    private fun isProtoMediaDiff(
        oldProtoMediaInfo: ProtoMediaInfo,
        newProtoMediaInfo: ProtoMediaInfo
    ): Boolean {
        if (oldProtoMediaInfo.is_playing != newProtoMediaInfo.is_playing) {
            return true
        }
        if (oldProtoMediaInfo.artist_name != newProtoMediaInfo.artist_name) {
            return true
        }
        if (oldProtoMediaInfo.album_name != newProtoMediaInfo.album_name) {
            return true
        }
        return oldProtoMediaInfo.track_name != newProtoMediaInfo.track_name
    }

    /**
     * The music stream volume as a truncated percentage of its maximum; for example, 7 of 15 gives
     * 46.67 and is sent as 46.
     */
    private val currentVolume: Int
        get() {
            val sbAudioManager =
                mContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            var volumeLevelHelper =
                sbAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC).toFloat()
            volumeLevelHelper /=
                sbAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC).toFloat()
            volumeLevelHelper *= 100f
            return volumeLevelHelper.toInt()
        }

    /**
     * If the session token matches the current controller, only the content is refreshed.
     * Otherwise the old controller is torn down, a new one is created, its current state is pushed
     * at once through the new callback, and the callback is registered in a later main-thread
     * message only if the controller is still current then.
     */
    private fun sendMediaSessionDetails(mediaAppDetails: MediaAppDetails) {
        try {
            if (mediaAppDetails.sessionToken == null) {
                sendNoMediaSessions()
                return
            }
            if (mController?.sessionToken == mediaAppDetails.sessionToken) {
                callBackMediaUpdate(mController)
                return
            }
            // When nothing is followed and nothing has been sent, a quiet detach is enough.
            // Otherwise devices are told media is gone before the new session takes over.
            if (mController == null && sbProtoMediaInfo == null) {
                unregisterCurrentController()
            } else {
                sendNoMediaSessions()
            }
            val controller = MediaController(
                mContext,
                mediaAppDetails.sessionToken!!
            )
            // The generation is taken after the teardown above has bumped it, so the new callback
            // matches and every older one fails isCurrentController.
            val generation = ++controllerGeneration
            val callback = createControllerCallback(controller, generation)
            mController = controller
            registeredController = controller
            registeredControllerCallback = callback
            mCallback = callback
            // Calling the callback directly pushes the initial state without waiting for the first
            // change event. While the lifecycle is started, the checks pass because mController,
            // registeredController and the generation were just set.
            callback.onPlaybackStateChanged(controller.playbackState)
            controller.metadata?.let { callback.onMetadataChanged(it) }
            mainHandler.post {
                if (lifecycleStarted && isCurrentController(controller, generation)) {
                    // Registration errors are swallowed; the session is then refreshed only
                    // through checkUpdates or a later discovery.
                    runCatching { controller.registerCallback(callback) }
                }
            }
        } catch (e: Exception) {
            Log.e(LOG_TAG, e.message.toString())
            sendNoMediaSessions()
        }
    }

    /**
     * Bumping mediaSnapshotSequence cancels app lists still queued. Clearing the cached info and
     * setting volume to -1 makes the next present session resend everything.
     */
    private fun sendNoMediaSessions() {
        mediaSnapshotSequence.incrementAndGet()
        unregisterCurrentController()
        mController = null
        sbProtoMediaInfo = null
        volumeLevel = -1
        transport?.sendAvailability(false)
    }

    /**
     * The unregister is best-effort and its errors are ignored. The generation bump afterwards
     * still silences every old callback.
     */
    private fun unregisterCurrentController() {
        val controller = registeredController ?: mController
        val callback = registeredControllerCallback ?: mCallback
        runCatching {
            if (controller != null && callback != null) {
                controller.unregisterCallback(callback)
            }
        }
        registeredController = null
        registeredControllerCallback = null
        mCallback = null
        // Invalidate old-controller callbacks before discovery can publish a replacement.
        controllerGeneration++
    }

    /**
     * All four conditions must hold, so a callback goes dead on stop, on controller replacement
     * and on any unregister.
     */
    private fun isCurrentController(controller: MediaController, generation: Long): Boolean {
        return lifecycleStarted &&
            mController === controller &&
            registeredController === controller &&
            controllerGeneration == generation
    }

    private fun sendMediaSessionPresent() {
        transport?.sendAvailability(true)
        sendVolPushToDevice(mContext)
    }

    private fun sendPushToDevice() {
        if (transport != null && sbProtoMediaInfo != null) {
            transport.sendMediaInfo(sbProtoMediaInfo!!)
        }
    }

    /**
     * Refreshes the followed session. If there is none, it starts discovery directly, without the
     * startup delay. Ignored while stopped.
     */
    fun checkUpdates() {
        if (!lifecycleStarted) return
        if (mController != null) {
            callBackMediaUpdate()
        } else {
            startInitialiseMediaSession(mContext)
        }
    }

    /**
     * Clearing the cached info and volume forces a full resend to the newly connected device, even
     * if nothing has changed.
     */
    fun refreshForNewDevice() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post {
                if (lifecycleStarted) {
                    refreshForNewDevice()
                }
            }
            return
        }
        if (!lifecycleStarted) return
        sbProtoMediaInfo = null
        volumeLevel = -1
        // With no controller, devices first get an unavailable message, and then discovery starts
        // again.
        if (mController == null) {
            sendNoMediaSessions()
            startInitialiseMediaSession(mContext)
        } else {
            checkUpdates()
        }
    }

    /**
     * Sends only when the percentage differs from the last one sent. With no transport it does
     * nothing; with a transport it also requires a started lifecycle.
     */
    fun sendVolPushToDevice(context: Context?) {
        if (transport != null && !lifecycleStarted) return
        if (transport != null) {
            val volume: Int = currentVolume
            if (volumeLevel != volume) {
                transport.sendVolume(volume)
                volumeLevel = volume
            }
        }
    }

    /**
     * Commands run on the main thread. 176 toggles play and pause, 177 and 178 skip back and
     * forward, and 179 and 180 step the music volume and report the new level. Other codes are
     * ignored.
     */
    fun mediaCommandReceived(context: Context?, mediaCommand: Int) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post {
                if (lifecycleStarted) {
                    mediaCommandReceived(context, mediaCommand)
                }
            }
            return
        }
        when (mediaCommand) {
            // Only the playing and paused states toggle; any other state leaves playback
            // unchanged.
            176 -> {
                if (mController?.playbackState != null) {
                    when (mController!!.playbackState!!.state) {
                        PlaybackState.STATE_PLAYING -> {
                            mController!!.transportControls.pause()
                        }
                        PlaybackState.STATE_PAUSED -> {
                            mController!!.transportControls.play()
                        }
                    }
                }
            }
            178 -> {
                if (mController != null && mController!!.playbackState != null) {
                    mController!!.transportControls.skipToNext()
                }
            }
            177 -> {
                if (mController != null && mController!!.playbackState != null) {
                    mController!!.transportControls.skipToPrevious()
                }
            }
            179 -> {
                increaseVolume(context)
                sendVolPushToDevice(context)
            }
            180 -> {
                decreaseVolume(context)
                sendVolPushToDevice(context)
            }
        }
    }

    private fun increaseVolume(context: Context?) {
        val sbAudioManager = context?.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Raises the volume by one step only when below the maximum, and shows the system volume
        // UI.
        if (sbAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + 1 <=
            sbAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        ) {
            sbAudioManager.adjustStreamVolume(
                AudioManager.STREAM_MUSIC,
                AudioManager.ADJUST_RAISE,
                AudioManager.FLAG_SHOW_UI
            )
        }
        val newVol =
            sbAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
        Log.d(LOG_TAG, "NEW_INCREASE:$newVol")
    }

    private fun decreaseVolume(context: Context?) {
        val sbAudioManager = context?.applicationContext
            ?.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // newVol is the level expected after lowering. It is logged even when no adjustment is
        // made; for example, it logs -1 when the volume is already 0.
        val newVol =
            sbAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) - 1
        if (newVol >= 0) {
            sbAudioManager.adjustStreamVolume(
                AudioManager.STREAM_MUSIC,
                AudioManager.ADJUST_LOWER,
                AudioManager.FLAG_SHOW_UI
            )
        }
        Log.d(LOG_TAG, "NEW_DECREASE:$newVol")
    }
}
