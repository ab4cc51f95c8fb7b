package com.fendebex.pulse.ui.learn

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.fendebex.pulse.ComposeScreen
import com.fendebex.pulse.Finger
import com.fendebex.pulse.ParseStandIn
import com.fendebex.pulse.R
import com.fendebex.pulse.data.model.parseobjects.learn.ContentCategory
import com.fendebex.pulse.data.model.parseobjects.learn.ContentFavorite
import com.fendebex.pulse.data.model.parseobjects.learn.ContentItem
import com.fendebex.pulse.ui.learn.model.LearnViewModel
import com.fendebex.pulse.ui.videos.PlayVideoFullActivity
import com.parse.ParseUser
import com.vimeo.networking2.VimeoApiClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.net.ServerSocket
import java.net.Socket

/** Learn as the app opens it: the Parse seed's lessons, a lesson's page, its video downloaded from Vimeo, a category's page. */
@RunWith(RobolectricTestRunner::class)
class LearnActivityTest {

    private val port = ServerSocket(0).use { it.localPort }
    private val vimeo = ProcessBuilder("python3", "stubs/vimeo-server/server.py", port.toString())
        .redirectErrorStream(true).redirectOutput(File("target/vimeo-server.log")).start()

    @After
    fun stopVimeo() {
        ParseUser.logOut()
        System.clearProperty(VimeoApiClient.BASE_URL_SETTING)
        vimeo.destroy()
        vimeo.waitFor()
    }

    @Test
    fun showsCategoriesAndDownloadsALessonVideo() {
        System.setProperty(VimeoApiClient.BASE_URL_SETTING, "http://127.0.0.1:$port/")
        ParseStandIn.until("the Vimeo stand-in") { runCatching { Socket("127.0.0.1", port).close() }.isSuccess }
        ParseStandIn.signUp()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE) // granted at install
        val learn = Robolectric.buildActivity(LearnActivity::class.java).setup()
        val activity = learn.get()
        val model = ViewModelProvider(activity)[LearnViewModel::class.java]
        ParseStandIn.until("the learn content") { model.status.value == LearnViewModel.Status.SUCCESS }
        val lessons = listOf("Sample lesson: steady quarters", "Sample lesson: accents") // featured, trending, or in their categories
        ParseStandIn.until("the seed's lessons shown") { ComposeScreen.texts(activity).containsAll(lessons) }

        ComposeScreen.click(activity, "Sample lesson: steady quarters")
        ParseStandIn.until("the lesson page") { activity.navController.currentDestination?.id == R.id.contentDetailFragment }
        ParseStandIn.until("the lesson shown") { "Sample lesson text." in ComposeScreen.texts(activity) }

        ComposeScreen.click(activity, null) // the play icon
        val video = File(activity.cacheDir, "learn_videos/100000011.mp4")
        ParseStandIn.until("the video played") { shadowOf(activity).peekNextStartedActivity() != null }
        val player = shadowOf(activity).nextStartedActivity
        assertEquals(PlayVideoFullActivity::class.java.name, player.component?.className)
        assertEquals(Uri.fromFile(video).toString(), player.getStringExtra("VIDEO_LINK"))
        assertEquals(File("src/main/res/raw/core_metronome_playback.mp4").length(), video.length())
        learn.close()
        shadowOf(Looper.getMainLooper()).idle() // the Compose work the screens' end posted, else dropped (see CountInSettingsTest)
    }

    @Test
    @Config(qualifiers = "h1500dp") // the learn list lays out its rows down to the categories
    fun opensACategoryAndOneOfItsLessons() {
        ParseStandIn.signUp()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE) // granted at install
        val learn = Robolectric.buildActivity(LearnActivity::class.java).setup()
        val activity = learn.get()
        ParseStandIn.until("the seed's categories shown") { "Sample practice" in ComposeScreen.texts(activity) }

        ComposeScreen.click(activity, "Sample practice") // the category's header
        ParseStandIn.until("the category page") { activity.navController.currentDestination?.id == R.id.categoryDetailFragment }
        val lessons = listOf("Sample lesson: accents", "Sample lesson: steady quarters") // its items, in the seed's order
        ParseStandIn.until("the category's lessons shown (and the learn list's gone)") { ComposeScreen.texts(activity).filter { it.startsWith("Sample lesson") } == lessons }

        ComposeScreen.click(activity, "Sample lesson: accents")
        ParseStandIn.until("the lesson page") { activity.navController.currentDestination?.id == R.id.contentDetailFragment }
        ParseStandIn.until("the lesson shown") { "Another sample lesson." in ComposeScreen.texts(activity) }
        learn.close()
        shadowOf(Looper.getMainLooper()).idle() // the Compose work the screens' end posted, else dropped (see CountInSettingsTest)
    }

    /** The learn list's featured lesson and trending row, from the seed's shape: two favourite lessons that the
     *  categories hold too (one of them twice): each lesson shows once. */
    @Test
    fun theFeaturedAndTrendingRowsShowEachLessonOnce() {
        val ids = listOf("a", "b").map { "lesson-$it-${System.nanoTime()}" } // ids of their own: the seed's are known to the local store
        val lessons = ids.map { id -> ContentItem().apply { objectId = id; vimeoId = hashMapOf("en" to id) } }
        val favorites = lessons.map { lesson -> ContentFavorite().apply { contentItem = lesson } }
        val categories = listOf(listOf(lessons[0]), listOf(lessons[1], lessons[0])).map { held -> ContentCategory().apply { items = held } }
        val rows = ContentFavorite.getDataFavorite(favorites, ArrayList(), categories)!!
        assertEquals(ids, (listOf(rows.featured!!) + rows.trendings).map { it.contentItem.objectId })
    }

    /** A lesson's video player, opened with the link the lesson's play sends (the downloaded file): a finger's tap on its
     *  close button leaves it. */
    @Test
    @Config(qualifiers = "w360dp-h800dp")
    fun theVideoPlayersCloseButtonTakesATapAndLeavesThePlayer() {
        val app = RuntimeEnvironment.getApplication()
        val link = Uri.fromFile(File("src/main/res/raw/core_metronome_playback.mp4")).toString()
        val player = Robolectric.buildActivity(PlayVideoFullActivity::class.java,
            Intent(app, PlayVideoFullActivity::class.java).putExtra("VIDEO_LINK", link).putExtra("VIDEO_PLUS", false)).setup()
        val close = player.get().findViewById<View>(R.id.img_close)
        Finger.tap(close)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(player.get().isFinishing)
        player.close()
    }
}
