/*
 * Holds ten process-wide event streams for song and setlist actions, each a SharedFlow that keeps
 * its most recent value for replay. Senders call an emit function, which wraps its arguments in a
 * payload and hands it to tryEmit; because every flow drops its oldest value on overflow, that
 * call never suspends or rejects the value. Receivers call an observe function with a
 * LifecycleOwner, which collects only while that owner is at least STARTED and restarts collection
 * each time it returns to STARTED. Because of replay, a new or restarted collector first gets the
 * last event again, so receivers call the matching clear function once an event is handled, and
 * clearAllReplayCachesOnLogout empties every stream.
 */
package com.fendebex.pulse.ui.library.songs.events

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.fendebex.pulse.data.model.parseobjects.Setlist
import com.fendebex.pulse.data.model.parseobjects.Song
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch

/**
 * Typed app-wide song/setlist event bus backed by SharedFlow.
 */
object SongEventHub {

    /**
     * The flow stores this payload, so getLatestEditSong can read it back later without
     * collecting.
     */
    data class EditSongEventPayload(
        val song: Song,
        val position: Int,
        val type: Int
    )

    /**
     * affectedSetlists defaults to an empty list, so a delete that names no setlists carries an
     * empty list, never null.
     */
    data class DeleteSongEventPayload(
        val song: Song,
        val position: Int,
        val affectedSetlists: List<Setlist> = emptyList()
    )

    data class SongUpdatedEventPayload(
        val song: Song,
        val position: Int
    )

    data class RemoveSongFromSetlistPayload(
        val song: Song,
        val position: Int
    )

    data class RequestSongPayload(
        val setlist: Setlist
    )

    data class AddedSetlistsPayload(
        val number: Int
    )

    data class ReceiveSongPayload(
        val song: Song
    )

    data class ReceiveSetlistPayload(
        val setlist: Setlist
    )

    /**
     * Both fields are nullable and default to null, so a payload may hold a song, a setlist, both
     * or neither, and receivers must check each one.
     */
    data class ReceiveLibraryPayload(
        val song: Song? = null,
        val setlist: Setlist? = null
    )

    /**
     * replay = 1 keeps the last value for new collectors. extraBufferCapacity = 1 with DROP_OLDEST
     * discards the oldest buffered entry instead of suspending, so tryEmit succeeds even from
     * non-suspending code. With no collectors only the replayed value is kept: emitting A then B
     * while nobody collects leaves just B for the next collector. All nine flows below use the
     * same settings.
     */
    private val _newSongEvents = MutableSharedFlow<Song>(
        replay = 1,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    /**
     * Read-only view: outside code can collect it or read its replayCache, but can only send
     * through the emit functions.
     */
    val newSongEvents: SharedFlow<Song> = _newSongEvents

    private val _editSongEvents = MutableSharedFlow<EditSongEventPayload>(
        replay = 1,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val editSongEvents: SharedFlow<EditSongEventPayload> = _editSongEvents

    private val _deleteSongEvents = MutableSharedFlow<DeleteSongEventPayload>(
        replay = 1,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val deleteSongEvents: SharedFlow<DeleteSongEventPayload> = _deleteSongEvents

    private val _songUpdatedEvents = MutableSharedFlow<SongUpdatedEventPayload>(
        replay = 1,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val songUpdatedEvents: SharedFlow<SongUpdatedEventPayload> = _songUpdatedEvents

    private val _removeSongFromSetlistEvents = MutableSharedFlow<RemoveSongFromSetlistPayload>(
        replay = 1,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val removeSongFromSetlistEvents: SharedFlow<RemoveSongFromSetlistPayload> = _removeSongFromSetlistEvents

    private val _requestSongEvents = MutableSharedFlow<RequestSongPayload>(
        replay = 1,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val requestSongEvents: SharedFlow<RequestSongPayload> = _requestSongEvents

    private val _addedSetlistsEvents = MutableSharedFlow<AddedSetlistsPayload>(
        replay = 1,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val addedSetlistsEvents: SharedFlow<AddedSetlistsPayload> = _addedSetlistsEvents

    private val _receiveSongEvents = MutableSharedFlow<ReceiveSongPayload>(
        replay = 1,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val receiveSongEvents: SharedFlow<ReceiveSongPayload> = _receiveSongEvents

    private val _receiveSetlistEvents = MutableSharedFlow<ReceiveSetlistPayload>(
        replay = 1,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val receiveSetlistEvents: SharedFlow<ReceiveSetlistPayload> = _receiveSetlistEvents

    private val _receiveLibraryEvents = MutableSharedFlow<ReceiveLibraryPayload>(
        replay = 1,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val receiveLibraryEvents: SharedFlow<ReceiveLibraryPayload> = _receiveLibraryEvents

    @JvmStatic
    fun emitNewSong(song: Song) {
        // The Boolean result of tryEmit is ignored; with DROP_OLDEST it is always true.
        _newSongEvents.tryEmit(song)
    }

    @JvmStatic
    fun observeNewSongs(owner: LifecycleOwner, onNewSong: (Song) -> Unit): Job {
        // The returned job lives in the owner's lifecycleScope. It ends when the owner is
        // destroyed, or earlier if the caller cancels it.
        return owner.lifecycleScope.launch {
            // repeatOnLifecycle cancels the collect when the owner drops below STARTED and starts
            // a fresh one when it is STARTED again. Each fresh collect replays the cached song, so
            // after a stop and start the callback runs again for the same song unless
            // clearNewSongReplayCache was called.
            owner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // The callback runs on lifecycleScope's main-thread dispatcher. A slow callback
                // delays later events, and DROP_OLDEST can discard values it has not reached yet.
                newSongEvents.collect { onNewSong(it) }
            }
        }
    }

    @JvmStatic
    fun clearNewSongReplayCache() {
        // Empties only the replay slot: active collectors stay subscribed, and values they already
        // received are unaffected.
        _newSongEvents.resetReplayCache()
    }

    @JvmStatic
    fun emitEditSong(song: Song, position: Int, type: Int) {
        _editSongEvents.tryEmit(EditSongEventPayload(song = song, position = position, type = type))
    }

    @JvmStatic
    fun getLatestEditSong(): EditSongEventPayload? {
        // Reads the cached edit event without subscribing. It returns null if nothing was emitted
        // yet or the cache was cleared. firstOrNull is enough because replay = 1 holds at most one
        // value.
        return _editSongEvents.replayCache.firstOrNull()
    }

    @JvmStatic
    fun observeEditSongs(owner: LifecycleOwner, onEditSong: (EditSongEventPayload) -> Unit): Job {
        return owner.lifecycleScope.launch {
            owner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                editSongEvents.collect { onEditSong(it) }
            }
        }
    }

    @JvmStatic
    fun clearEditSongReplayCache() {
        _editSongEvents.resetReplayCache()
    }

    @JvmStatic
    fun emitDeleteSong(song: Song, position: Int, affectedSetlists: List<Setlist> = emptyList()) {
        _deleteSongEvents.tryEmit(
            DeleteSongEventPayload(
                song = song,
                position = position,
                affectedSetlists = affectedSetlists
            )
        )
    }

    @JvmStatic
    fun observeDeleteSongs(owner: LifecycleOwner, onDeleteSong: (DeleteSongEventPayload) -> Unit): Job {
        return owner.lifecycleScope.launch {
            owner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // A delete event replayed after a restart reaches the callback again, so handling
                // it twice must be harmless or the cache must be cleared after handling.
                deleteSongEvents.collect { onDeleteSong(it) }
            }
        }
    }

    @JvmStatic
    fun clearDeleteSongReplayCache() {
        _deleteSongEvents.resetReplayCache()
    }

    @JvmStatic
    fun emitSongUpdated(song: Song, position: Int) {
        _songUpdatedEvents.tryEmit(SongUpdatedEventPayload(song = song, position = position))
    }

    @JvmStatic
    fun observeSongUpdated(owner: LifecycleOwner, onSongUpdated: (SongUpdatedEventPayload) -> Unit): Job {
        return owner.lifecycleScope.launch {
            owner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                songUpdatedEvents.collect { onSongUpdated(it) }
            }
        }
    }

    @JvmStatic
    fun clearSongUpdatedReplayCache() {
        _songUpdatedEvents.resetReplayCache()
    }

    @JvmStatic
    fun emitRemoveSongFromSetlist(song: Song, position: Int) {
        _removeSongFromSetlistEvents.tryEmit(
            RemoveSongFromSetlistPayload(song = song, position = position)
        )
    }

    @JvmStatic
    fun observeRemoveSongFromSetlist(owner: LifecycleOwner, onRemove: (RemoveSongFromSetlistPayload) -> Unit): Job {
        return owner.lifecycleScope.launch {
            owner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                removeSongFromSetlistEvents.collect { onRemove(it) }
            }
        }
    }

    @JvmStatic
    fun clearRemoveSongFromSetlistReplayCache() {
        _removeSongFromSetlistEvents.resetReplayCache()
    }

    @JvmStatic
    fun emitRequestSong(setlist: Setlist) {
        // A request carries only the setlist, and a second request before anyone collects replaces
        // the first in the replay slot.
        _requestSongEvents.tryEmit(RequestSongPayload(setlist = setlist))
    }

    @JvmStatic
    fun observeRequestSong(owner: LifecycleOwner, onRequest: (RequestSongPayload) -> Unit): Job {
        return owner.lifecycleScope.launch {
            owner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                requestSongEvents.collect { onRequest(it) }
            }
        }
    }

    @JvmStatic
    fun clearRequestSongReplayCache() {
        _requestSongEvents.resetReplayCache()
    }

    @JvmStatic
    fun emitAddedSetlists(number: Int) {
        // number is passed through unchanged; nothing here checks its range.
        _addedSetlistsEvents.tryEmit(AddedSetlistsPayload(number = number))
    }

    @JvmStatic
    fun observeAddedSetlists(owner: LifecycleOwner, onAdded: (AddedSetlistsPayload) -> Unit): Job {
        return owner.lifecycleScope.launch {
            owner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                addedSetlistsEvents.collect { onAdded(it) }
            }
        }
    }

    @JvmStatic
    fun clearAddedSetlistsReplayCache() {
        _addedSetlistsEvents.resetReplayCache()
    }

    @JvmStatic
    fun emitReceiveSong(song: Song) {
        _receiveSongEvents.tryEmit(ReceiveSongPayload(song = song))
    }

    @JvmStatic
    fun observeReceiveSong(owner: LifecycleOwner, onReceive: (ReceiveSongPayload) -> Unit): Job {
        return owner.lifecycleScope.launch {
            owner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                receiveSongEvents.collect { onReceive(it) }
            }
        }
    }

    @JvmStatic
    fun clearReceiveSongReplayCache() {
        _receiveSongEvents.resetReplayCache()
    }

    @JvmStatic
    fun emitReceiveSetlist(setlist: Setlist) {
        _receiveSetlistEvents.tryEmit(ReceiveSetlistPayload(setlist = setlist))
    }

    @JvmStatic
    fun observeReceiveSetlist(owner: LifecycleOwner, onReceive: (ReceiveSetlistPayload) -> Unit): Job {
        return owner.lifecycleScope.launch {
            owner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                receiveSetlistEvents.collect { onReceive(it) }
            }
        }
    }

    @JvmStatic
    fun clearReceiveSetlistReplayCache() {
        _receiveSetlistEvents.resetReplayCache()
    }

    /**
     * Both arguments default to null, so a call with none emits a payload carrying neither song
     * nor setlist.
     */
    @JvmStatic
    fun emitReceiveLibrary(song: Song? = null, setlist: Setlist? = null) {
        _receiveLibraryEvents.tryEmit(ReceiveLibraryPayload(song = song, setlist = setlist))
    }

    @JvmStatic
    fun observeReceiveLibrary(owner: LifecycleOwner, onReceive: (ReceiveLibraryPayload) -> Unit): Job {
        return owner.lifecycleScope.launch {
            // Like the other observers, this can deliver the cached payload as soon as the owner
            // reaches STARTED, before any new emit.
            owner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                receiveLibraryEvents.collect { onReceive(it) }
            }
        }
    }

    @JvmStatic
    fun clearReceiveLibraryReplayCache() {
        _receiveLibraryEvents.resetReplayCache()
    }

    /**
     * Clears all ten replay caches so events from the previous session are not replayed to screens
     * opened afterwards. It does not cancel running observers, and any emit after it fills its
     * cache again.
     */
    @JvmStatic
    fun clearAllReplayCachesOnLogout() {
        clearNewSongReplayCache()
        clearEditSongReplayCache()
        clearDeleteSongReplayCache()
        clearSongUpdatedReplayCache()
        clearRemoveSongFromSetlistReplayCache()
        clearRequestSongReplayCache()
        clearAddedSetlistsReplayCache()
        clearReceiveSongReplayCache()
        clearReceiveSetlistReplayCache()
        clearReceiveLibraryReplayCache()
    }
}
