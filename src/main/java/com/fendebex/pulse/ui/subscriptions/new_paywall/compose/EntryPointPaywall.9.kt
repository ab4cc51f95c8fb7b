package com.fendebex.pulse.ui.subscriptions.new_paywall.compose

import android.content.Context
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.fendebex.pulse.ui.subscriptions.new_paywall.model.PaywallEntryPointMediaItem

@Composable
private fun rememberMediaPlayerPool(
    items: List<PaywallEntryPointMediaItem>,
    pagerState: PagerState,
): Map<Int, ExoPlayer> {
    val context = LocalContext.current
    // Player pool for the slider; keys are pager indices.
    val map = remember(items) { mutableStateMapOf<Int, ExoPlayer>() }
    val pageBeingScrolled = pagerState.currentPage

    // Keep players only for video pages next to the current page; release the rest.
    LaunchedEffect(pageBeingScrolled, items) {
        val page = pagerState.currentPage
        // Clamping at the ends makes prev or next equal page; the set drops the duplicate. With 5
        // items on page 4: prev 3, next 4. With no items next is -1 and getOrNull yields null, so
        // nothing is built.
        val prev = (page - 1).coerceAtLeast(0)
        val next = (page + 1).coerceAtMost(items.lastIndex)
        val desiredPages = mutableSetOf<Int>()
        if (items.getOrNull(prev) is PaywallEntryPointMediaItem.Video) desiredPages += prev
        if (items.getOrNull(page) is PaywallEntryPointMediaItem.Video) desiredPages += page
        if (items.getOrNull(next) is PaywallEntryPointMediaItem.Video) desiredPages += next

        for (idx in desiredPages) {
            if (map[idx] == null) {
                buildMediaPlayer(items.getOrNull(idx), context)?.let { map[idx] = it }
            }
        }
        // Iterates over a copy produced by the set difference, so removing from the map inside the
        // loop is allowed; removed players are released so their decoders are freed.
        for (idx in (map.keys - desiredPages)) {
            map.remove(idx)?.release()
        }
    }

    val playIndex = pagerState.currentPage
    val currentPlayer = map[playIndex]

    // Keep exactly one player playing (the current video page).
    LaunchedEffect(playIndex, currentPlayer) {
        map.filterKeys { it != playIndex }.values.forEach {
            it.playWhenReady = false
            it.pause()
        }
        currentPlayer?.let {
            it.playWhenReady = true
            it.play()
        }
    }

    // Keyed on map, which is rebuilt when items change, so the old pool's players are released
    // then and on leaving composition.
    DisposableEffect(map) {
        onDispose {
            map.values.forEach { it.release() }
            map.clear()
        }
    }

    return map
}

private fun buildMediaPlayer(item: PaywallEntryPointMediaItem?, context: Context): ExoPlayer? {
    val v = item as? PaywallEntryPointMediaItem.Video ?: return null
    return ExoPlayer.Builder(context).build().apply {
        repeatMode = Player.REPEAT_MODE_ALL
        setMediaItem(MediaItem.fromUri("asset:///" + v.assetPath))
        // Preparing here buffers neighbouring videos before their page is shown.
        prepare()
    }
}

// Stable per-page identity based on the item's content rather than its index.
private fun PaywallEntryPointMediaItem.pageKey(): String = when (this) {
    is PaywallEntryPointMediaItem.Image -> "img:${resId}"
    is PaywallEntryPointMediaItem.Video -> "vid:${assetPath}"
}

private fun PaywallEntryPointMediaItem?.titleText(): String = when (this) {
    is PaywallEntryPointMediaItem.Image -> title
    is PaywallEntryPointMediaItem.Video -> title
    null -> ""
}

private fun PaywallEntryPointMediaItem?.descriptionText(): String = when (this) {
    is PaywallEntryPointMediaItem.Image -> description
    is PaywallEntryPointMediaItem.Video -> description
    null -> ""
}

/**
 * Consumes every pointer change so gestures beneath never see them; the loop ends only when the
 * pointerInput coroutine is cancelled.
 */
private fun Modifier.blockPointerInput(): Modifier =
    this.pointerInput(Unit) {
        awaitPointerEventScope {
            while (true) {
                val event = awaitPointerEvent()
                event.changes.forEach { it.consume() }
            }
        }
    }
