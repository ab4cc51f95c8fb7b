/*
 * Passes setlist and song events between screens through one process-wide object, with one
 * MutableSharedFlow per event kind. A sender calls an emit method, which wraps its arguments in
 * that kind's payload and pushes it without suspending. Each observe method collects the matching
 * flow on a LifecycleOwner's scope, but only while it is at least STARTED. Because every flow
 * replays its latest payload, each kind has a clear method, and clearAllReplayCachesOnLogout
 * empties all of them at once.
 */
package com.fendebex.pulse.ui.library.setlists.events

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.fendebex.pulse.data.model.parseobjects.LoadedParseSetlist
import com.fendebex.pulse.data.model.parseobjects.Setlist
import com.fendebex.pulse.data.model.parseobjects.Song
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch

/**
 * Central, process-scoped event bus for setlist-related cross-fragment communication.
 *
 * - Uses SharedFlow so all emitted events are delivered to collectors with active subscriptions.
 * - Caller-facing APIs are split by business purpose for readability.
 * - `replay = 1` allows late subscribers to immediately receive the most recent event.
 *   Each scenario uses independent replay caches — they do not interfere with each other.
 * - Call `clearAllReplayCachesOnLogout()` on user logout.
 */
object SetlistEventHub {
    // ─── New setlist created ───────────────────────────────────────────────────

    data class NewSetlistPayload(
        val setlist: Setlist,
        val isDuplicate: Boolean = false,
        val showSnack: Boolean = true
    )

    /**
     * Replay 1 plus extra capacity 1 holds two payloads for a slow collector. If A, B and C are
     * emitted while a collector is suspended, DROP_OLDEST discards A, so the collector gets B and
     * then C, and a new subscriber gets only C.
     */
    private val _newSetlistEvents = MutableSharedFlow<NewSetlistPayload>(
        replay = 1,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    /**
     * Exposed read-only so that payloads can only enter through emitNewSetlist.
     */
    val newSetlistEvents: SharedFlow<NewSetlistPayload> = _newSetlistEvents

    @JvmStatic
    fun emitNewSetlist(
        setlist: Setlist,
        isDuplicate: Boolean = false,
        showSnack: Boolean = true
    ) {
        // With DROP_OLDEST, tryEmit never suspends and never fails, so this can be called from
        // non-coroutine code. If nobody is collecting, the payload is kept only as the replay
        // value.
        _newSetlistEvents.tryEmit(NewSetlistPayload(setlist, isDuplicate, showSnack))
    }

    /**
     * The returned Job cancels this subscription. The owner's lifecycleScope also cancels it when
     * the owner is destroyed, so callers don't have to.
     */
    @JvmStatic
    fun observeNewSetlists(
        owner: LifecycleOwner,
        onNewSetlist: (NewSetlistPayload) -> Unit
    ): Job = owner.lifecycleScope.launch {
        // Collection stops when the owner drops below STARTED and starts again on the next start.
        // Each restart resubscribes and receives the replayed payload again, so onNewSetlist can
        // see the same event more than once.
        owner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
            // The callback runs in lifecycleScope, which dispatches on the main thread, so UI work
            // is allowed inside it.
            newSetlistEvents.collect { onNewSetlist(it) }
        }
    }

    /**
     * Only future subscribers stop seeing the old payload. Payloads already buffered for a current
     * collector are still delivered.
     */
    @JvmStatic
    fun clearNewSetlistReplayCache() = _newSetlistEvents.resetReplayCache()

    // ─── Setlist updated ───────────────────────────────────────────────────────

    @JvmStatic
    fun emitUpdateSetlist(setlist: Setlist) {
        // The flow is declared further down, but object properties are all initialized before any
        // method can run, so this order is harmless.
        _updateSetlistEvents.tryEmit(UpdateSetlistPayload(setlist))
    }

    data class UpdateSetlistPayload(val setlist: Setlist)

    private val _updateSetlistEvents = MutableSharedFlow<UpdateSetlistPayload>(
        replay = 1,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val updateSetlistEvents: SharedFlow<UpdateSetlistPayload> = _updateSetlistEvents

    @JvmStatic
    fun observeUpdateSetlists(
        owner: LifecycleOwner,
        onUpdate: (UpdateSetlistPayload) -> Unit
    ): Job = owner.lifecycleScope.launch {
        owner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
            updateSetlistEvents.collect { onUpdate(it) }
        }
    }

    @JvmStatic
    fun clearUpdateSetlistReplayCache() = _updateSetlistEvents.resetReplayCache()

    // ─── Setlist deleted ───────────────────────────────────────────────────────

    @JvmStatic
    fun emitDeleteSetlist(setlist: Setlist, position: Int) {
        // The position is carried as given and is not checked against any list.
        _deleteSetlistEvents.tryEmit(DeleteSetlistPayload(setlist, position))
    }

    data class DeleteSetlistPayload(val setlist: Setlist, val position: Int)

    private val _deleteSetlistEvents = MutableSharedFlow<DeleteSetlistPayload>(
        replay = 1,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val deleteSetlistEvents: SharedFlow<DeleteSetlistPayload> = _deleteSetlistEvents

    @JvmStatic
    fun observeDeleteSetlists(
        owner: LifecycleOwner,
        onDelete: (DeleteSetlistPayload) -> Unit
    ): Job = owner.lifecycleScope.launch {
        owner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
            deleteSetlistEvents.collect { onDelete(it) }
        }
    }

    @JvmStatic
    fun clearDeleteSetlistReplayCache() = _deleteSetlistEvents.resetReplayCache()

    // ─── Add single song to setlist ────────────────────────────────────────────

    @JvmStatic
    fun emitAddSongToSetlist(song: Song) {
        // This wraps a single song. Batches of songs go through emitAddedSongsToSetlist instead.
        _addSongToSetlistEvents.tryEmit(AddSongToSetlistPayload(song))
    }

    data class AddSongToSetlistPayload(val song: Song)

    private val _addSongToSetlistEvents = MutableSharedFlow<AddSongToSetlistPayload>(
        replay = 1,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val addSongToSetlistEvents: SharedFlow<AddSongToSetlistPayload> = _addSongToSetlistEvents

    @JvmStatic
    fun observeAddSongToSetlist(
        owner: LifecycleOwner,
        onAdd: (AddSongToSetlistPayload) -> Unit
    ): Job = owner.lifecycleScope.launch {
        owner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
            addSongToSetlistEvents.collect { onAdd(it) }
        }
    }

    @JvmStatic
    fun clearAddSongToSetlistReplayCache() = _addSongToSetlistEvents.resetReplayCache()

    // ─── Add multiple songs (batch) ────────────────────────────────────────────

    data class AddedSongsToSetlistPayload(
        val setlist: Setlist?,
        val songs: List<Song>?
    )

    /**
     * Both payload fields are nullable, so collectors must handle a missing setlist or song list.
     */
    private val _addedSongsToSetlistEvents = MutableSharedFlow<AddedSongsToSetlistPayload>(
        replay = 1,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val addedSongsToSetlistEvents: SharedFlow<AddedSongsToSetlistPayload> =
        _addedSongsToSetlistEvents

    @JvmStatic
    fun emitAddedSongsToSetlist(setlist: Setlist?, songs: List<Song>?) {
        // Null arguments are passed through unchanged into the payload.
        _addedSongsToSetlistEvents.tryEmit(AddedSongsToSetlistPayload(setlist, songs))
    }

    @JvmStatic
    fun observeAddedSongsToSetlist(
        owner: LifecycleOwner,
        onAdded: (AddedSongsToSetlistPayload) -> Unit
    ): Job = owner.lifecycleScope.launch {
        owner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
            addedSongsToSetlistEvents.collect { onAdded(it) }
        }
    }

    @JvmStatic
    fun clearAddedSongsToSetlistReplayCache() = _addedSongsToSetlistEvents.resetReplayCache()

    // ─── Setlist selected from library list ───────────────────────────────────
    // replay = 1 so that a collector started after emission still gets the latest selection.

    @JvmStatic
    fun emitSetlistSelected(setlist: Setlist) {
        // A fragment created after this call still picks up the selection through replay or
        // getLatestSetlistSelected, until the cache is cleared.
        _setlistSelectedEvents.tryEmit(SetlistSelectedPayload(setlist))
    }

    data class SetlistSelectedPayload(val setlist: Setlist)

    private val _setlistSelectedEvents = MutableSharedFlow<SetlistSelectedPayload>(
        replay = 1,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val setlistSelectedEvents: SharedFlow<SetlistSelectedPayload> = _setlistSelectedEvents

    @JvmStatic
    fun observeSetlistSelected(
        owner: LifecycleOwner,
        onSelect: (SetlistSelectedPayload) -> Unit
    ): Job = owner.lifecycleScope.launch {
        // A restart after a stop replays the last selection, so onSelect should tolerate receiving
        // the same setlist twice.
        owner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
            setlistSelectedEvents.collect { onSelect(it) }
        }
    }

    @JvmStatic
    fun clearSetlistSelectedReplayCache() = _setlistSelectedEvents.resetReplayCache()

    /** Returns the latest selection still held in the replay cache, or null if there is none. */
    @JvmStatic
    fun getLatestSetlistSelected(): SetlistSelectedPayload? =
        _setlistSelectedEvents.replayCache.firstOrNull()

    // ─── Edit setlist from player fragment → library list ─────────────────────

    data class EditSetlistFromPlayerPayload(val setlist: Setlist)

    /**
     * This flow has the same sizing as every other channel here, so a player-side edit request
     * survives until the library list is STARTED.
     */
    private val _editSetlistFromPlayerEvents = MutableSharedFlow<EditSetlistFromPlayerPayload>(
        replay = 1,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val editSetlistFromPlayerEvents: SharedFlow<EditSetlistFromPlayerPayload> =
        _editSetlistFromPlayerEvents

    @JvmStatic
    fun emitEditSetlistFromPlayer(setlist: Setlist) {
        _editSetlistFromPlayerEvents.tryEmit(EditSetlistFromPlayerPayload(setlist))
    }

    @JvmStatic
    fun observeEditSetlistFromPlayer(
        owner: LifecycleOwner,
        onEdit: (EditSetlistFromPlayerPayload) -> Unit
    ): Job = owner.lifecycleScope.launch {
        // onEdit also runs again with the last request whenever the owner returns to STARTED.
        owner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
            editSetlistFromPlayerEvents.collect { onEdit(it) }
        }
    }

    @JvmStatic
    fun clearEditSetlistFromPlayerReplayCache() = _editSetlistFromPlayerEvents.resetReplayCache()

    // ─── Load setlist ──────────────────────────────────────────────────────────

    data class LoadSetlistPayload(val setlist: LoadedParseSetlist, val reset: Boolean)

    /**
     * This holds a LoadedParseSetlist rather than a Setlist, and carries a reset flag that is
     * passed to collectors unchanged.
     */
    private val _loadSetlistEvents = MutableSharedFlow<LoadSetlistPayload>(
        replay = 1,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val loadSetlistEvents: SharedFlow<LoadSetlistPayload> = _loadSetlistEvents

    @JvmStatic
    fun emitLoadSetlist(setlist: LoadedParseSetlist, reset: Boolean) {
        // The reset flag is stored as given. This hub never reads it.
        _loadSetlistEvents.tryEmit(LoadSetlistPayload(setlist, reset))
    }

    @JvmStatic
    fun observeLoadSetlist(
        owner: LifecycleOwner,
        onLoad: (LoadSetlistPayload) -> Unit
    ): Job = owner.lifecycleScope.launch {
        owner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
            loadSetlistEvents.collect { onLoad(it) }
        }
    }

    /**
     * After this call, getLatestLoadSetlist returns null until the next emitLoadSetlist.
     */
    @JvmStatic
    fun clearLoadSetlistReplayCache() = _loadSetlistEvents.resetReplayCache()

    /** Returns the latest load request still held in the replay cache, or null if there is none. */
    @JvmStatic
    fun getLatestLoadSetlist(): LoadSetlistPayload? =
        _loadSetlistEvents.replayCache.firstOrNull()

    // ─── Bulk cleanup on logout ────────────────────────────────────────────────

    /** 用户退出登录时调用：清空所有 SharedFlow replay cache */
    @JvmStatic
    fun clearAllReplayCachesOnLogout() {
        // These eight calls cover every flow in the hub. A channel added later needs its clear
        // call here too, or its last payload would be replayed after logout.
        clearNewSetlistReplayCache()
        clearUpdateSetlistReplayCache()
        clearDeleteSetlistReplayCache()
        clearAddSongToSetlistReplayCache()
        clearAddedSongsToSetlistReplayCache()
        clearSetlistSelectedReplayCache()
        clearEditSetlistFromPlayerReplayCache()
        clearLoadSetlistReplayCache()
    }
}
