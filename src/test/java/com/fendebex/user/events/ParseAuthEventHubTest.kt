package com.fendebex.user.events

import android.app.Application
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Under Robolectric because the coroutine machinery looks up Android classes. The hub needs no
 * app: a plain Application stands in for the manifest's.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ParseAuthEventHubTest {

    @Test
    fun aLateCollectorGetsTheSavedAnonymousLoginUntilTheReplayIsCleared() = runBlocking {
        // screens that subscribe after the anonymous login was saved must still hear of it
        ParseAuthEventHub.emitAnonymousLoginSaved()
        assertEquals(Unit, withTimeoutOrNull(1_000) { ParseAuthEventHub.anonymousLoginSaved.first() })

        // once cleared, a new collector must not see the stale event
        ParseAuthEventHub.clearAnonymousLoginSavedReplayCache()
        assertNull(withTimeoutOrNull(200) { ParseAuthEventHub.anonymousLoginSaved.first() })
    }
}
