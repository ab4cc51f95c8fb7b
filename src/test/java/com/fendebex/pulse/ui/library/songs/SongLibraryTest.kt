package com.fendebex.pulse.ui.library.songs

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.Looper
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import com.fendebex.camera.CameraCaptureActivity
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.devices.Rhythm
import com.fendebex.pulse.Finger
import com.fendebex.pulse.ParseStandIn.signUp
import com.fendebex.pulse.ParseStandIn.until
import com.fendebex.pulse.R
import com.fendebex.pulse.data.model.parseobjects.Setlist
import com.fendebex.pulse.data.model.parseobjects.Song
import com.fendebex.pulse.data.model.parseobjects.SongSection
import com.fendebex.pulse.extensions.editLocally
import com.fendebex.pulse.extensions.saveLocally
import com.fendebex.pulse.ui.library.data.datasrc.LibrarySongDataSource
import com.fendebex.pulse.ui.library.utils.MergeUtils
import com.fendebex.pulse.ui.library.utils.MigrationUtil
import com.parse.ParseObject
import com.parse.ParseQuery
import com.parse.ParseUser
import com.fendebex.pulse.ui.library.LibraryActivity
import com.fendebex.pulse.ui.library.LibraryFragment
import com.fendebex.pulse.ui.library.SetlistOrSongActivity
import com.fendebex.pulse.ui.library.data.SortMode
import com.fendebex.pulse.ui.library.setlists.AllSongsPickerForSetlistFragment
import com.fendebex.pulse.ui.library.setlists.events.SetlistEventHub
import com.fendebex.pulse.ui.library.songs.events.SongEventHub
import com.fendebex.pulse.ui.metronome.MainActivity
import com.fendebex.pulse.ui.metronome.events.MetronomeEventHub
import com.fendebex.pulse.ui.navigation.MainNavigationDestination
import com.fendebex.pulse.ui.subscriptions.new_paywall.PaywallSubscriptionManager
import com.fendebex.pulse.ui.subscriptions.new_paywall.identifyUser
import com.fendebex.pulse.ui.user.UserActivity
import com.fendebex.pulse.utilities.datastore.ParseUtilities
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.grantEntitlementForTests
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** A song made from the metronome's rhythm (or a setlist of songs) is saved, found by the picker's query and loaded back into the metronome. */
@RunWith(RobolectricTestRunner::class)
class SongLibraryTest {

    private fun screenController(action: String) = Robolectric.buildActivity(SetlistOrSongActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), SetlistOrSongActivity::class.java).setAction(action)).setup()

    private fun screen(action: String) = screenController(action).get()

    private fun find(v: View, test: (View) -> Boolean): View? =
        if (test(v)) v else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), test) } }

    @Test
    fun aSavedSongIsFoundAgainAndLoadsIntoTheMetronome() {
        signUp()
        val rhythm = Rhythm().apply { bpm = 132f; numerator = 3; denominator = 4; accents = intArrayOf(3, 1, 1); subdivisions = intArrayOf(1, 1, 1) }
        MetronomeEventHub.updateMetronomeData(MetronomeEventHub.MetronomeData(null, rhythm, rhythm, false, false))
        val name = "Waltz ${System.nanoTime() % 100000}"

        val editor = screen(SetlistOrSongActivity.ACTION_NEW_SONG)
        editor.findViewById<EditText>(R.id.edt_song_name).setText(name)
        (editor.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as NewSongFragment).saveSong()
        until("song saved") { ParseUtilities.parseSongs.any { it.name == name } }

        val picker = screen(SetlistOrSongActivity.ACTION_LOAD_RHYTHM)
        until("song listed") { find(picker.window.decorView) { (it as? TextView)?.text?.toString() == name } != null }
        var row = find(picker.window.decorView) { (it as? TextView)?.text?.toString() == name }
        while (row != null && !row.hasOnClickListeners()) row = row.parent as? View
        row!!.performClick()

        val loaded = SetlistEventHub.getLatestLoadSetlist()!!.setlist.selectedSong
        assertEquals(name, loaded.name)
        val section = loaded.sections[0]
        assertEquals(132f, section.bpm)
        assertEquals(3, section.numerator)
    }

    /** A song made in 3/4 whose meter is raised to 5/4 on the new-song screen: the added beats keep the song's subdivision
     *  and an accent set on one of them, and the song is saved so. */
    @Test
    fun beatsAddedByARaisedMeterKeepTheSubdivisionAndTheirAccent() {
        signUp()
        val rhythm = Rhythm().apply { bpm = 100f; numerator = 3; denominator = 4; accents = intArrayOf(3, 1, 1); subdivisions = intArrayOf(2, 2, 2) }
        MetronomeEventHub.updateMetronomeData(MetronomeEventHub.MetronomeData(null, rhythm, rhythm, false, false))
        val name = "Five ${System.nanoTime() % 100000}"

        val editor = screen(SetlistOrSongActivity.ACTION_NEW_SONG)
        val fragment = editor.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as NewSongFragment
        fragment.adapter.setTimeSignature(5, 4) // what the time-signature dialog reports
        fragment.adapter.setAccents(4, 2) // what the accents dialog reports for the fifth beat
        editor.findViewById<EditText>(R.id.edt_song_name).setText(name)
        fragment.saveSong()
        until("song saved") { ParseUtilities.parseSongs.any { it.name == name } }

        val section = ParseUtilities.parseSongs.first { it.name == name }.sections[0]
        assertEquals(listOf(2, 2, 2, 2, 2), section.subdivisions)
        assertEquals(listOf(3, 1, 1, 0, 2), section.accents)
    }

    /** Taps the row that shows [text] as a finger does (the load screen's rows tell single from double taps). */
    private fun tap(screen: Activity, text: String) = tap(screen, find(screen.window.decorView) { (it as? TextView)?.text?.toString() == text }!!)

    /** Taps [view] at its centre through the [screen]'s window, as a finger does. */
    private fun tap(screen: Activity, view: View) {
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) screen.window.decorView.dispatchTouchEvent(
            MotionEvent.obtain(0, 0, action, at[0] + view.width / 2f, at[1] + view.height / 2f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    /** Taps [view] as the user does, once it is shown, finger-sized (48dp) and on the screen. */
    private fun tapSized(view: View) {
        Finger.tap(view)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    /** The fragment's own header's [id] button, tapped as the user does (the activity's header is hidden). */
    private fun header(screen: SetlistOrSongActivity, id: Int) = tapSized(
        screen.supportFragmentManager.findFragmentById(R.id.fragmentContainer)!!.requireView().findViewById(id))

    private fun save(screen: SetlistOrSongActivity) = header(screen, R.id.btn_save)

    /** Names the song on the new-song screen [song] and saves it with a tap on the screen's header's save, as the user does. */
    private fun saveNewSong(song: Activity, name: String) {
        song.findViewById<EditText>(R.id.edt_song_name).setText(name)
        tapSized(song.findViewById(R.id.btn_save))
        until("song saved") { ParseUtilities.parseSongs.any { it.name == name } }
    }

    @Test
    fun theHeadersCloseButtonTakesATapAndClosesTheScreen() {
        val editor = screen(SetlistOrSongActivity.ACTION_NEW_SETLIST)
        until("setlist editor") { editor.findViewById<EditText?>(R.id.setlistNameEditText) != null }
        header(editor, R.id.closeButton)
        assertTrue(editor.isFinishing)
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp") // the more button sits below the song's name and sections
    fun theSongScreensMoreButtonTakesATapAndOpensItsMenu() {
        // a song opened from its library row (mode 1)
        SongEventHub.clearAllReplayCachesOnLogout()
        SongEventHub.emitEditSong(Song().initObject().apply { name = "Menu"; setSections(arrayListOf(SongSection().initObject().apply { setDefaults() })) }, 0, 1)
        val editor = screen(SetlistOrSongActivity.ACTION_NEW_SONG)
        until("song editor") { editor.findViewById<View?>(R.id.moreButton) != null }
        header(editor, R.id.moreButton)
        val menu = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        // the menu's add-to-setlist row, shown, finger-sized and on screen, tapped through the popup's window
        val add = menu.contentView.findViewById<View>(R.id.lout_add_setlist)
        assertTrue(menu.isShowing)
        tapSized(add)
        assertEquals("com.fendebex.pulse.ACTION_ADD_TO_SETLIST", shadowOf(editor).nextStartedActivity?.action)
    }

    @Test
    fun theSetlistPickersMenuHoldsTheAddActionThatOpensTheNewSetlistScreen() {
        val picker = screen(SetlistOrSongActivity.ACTION_ADD_TO_SETLIST)
        // the menu key, as on a device that has one, opens the options menu
        for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) picker.window.decorView.dispatchKeyEvent(KeyEvent(action, KeyEvent.KEYCODE_MENU))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(shadowOf(picker).optionsMenu.performIdentifierAction(R.id.addAction, 0)) // it held no add action
        assertEquals(SetlistOrSongActivity.ACTION_NEW_SETLIST, shadowOf(picker).nextStartedActivity?.action)
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp")
    fun theSetlistCoversPhotoMenuTakesATapAndOpensTheCamera() {
        val editor = screen(SetlistOrSongActivity.ACTION_NEW_SETLIST)
        until("setlist editor") { editor.findViewById<View?>(R.id.setlistPhotoImageView) != null }
        tap(editor, editor.findViewById(R.id.setlistPhotoImageView))
        val menu = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        val takePhoto = menu.contentView.findViewById<View>(R.id.item_take_photo)
        assertTrue(menu.isShowing)
        tapSized(takePhoto)
        assertEquals(CameraCaptureActivity::class.java.name, shadowOf(editor).nextStartedActivity.component?.className)
    }

    @Test
    @Config(qualifiers = "h800dp") // the picker's two song rows (name over details) both on screen below its headers
    fun aSetlistOfTwoPickedSongsIsSavedListedAndLoadsIntoTheMetronome() {
        signUp()
        val songs = listOf("Intro", "Outro").map { "$it ${System.nanoTime() % 100000}" }
        // a new session (as after a logout) whose library holds two songs, pinned as a sync brings them in
        SongEventHub.clearAllReplayCachesOnLogout()
        for (name in songs) Song().initObject().apply { this.name = name; setSections(arrayListOf(SongSection().initObject().apply { setDefaults() })) }.pinInBackground()
        until("songs pinned") { songs.all { name -> ParseUtilities.parseSongs.any { it.name == name } } }
        val name = "Gig ${System.nanoTime() % 100000}"

        val editor = screen(SetlistOrSongActivity.ACTION_NEW_SETLIST)
        until("setlist editor") { editor.findViewById<EditText?>(R.id.setlistNameEditText) != null }
        editor.findViewById<EditText>(R.id.setlistNameEditText).setText(name)
        editor.findViewById<View>(R.id.addSongToSetlistView).performClick()
        val picker = Robolectric.buildActivity(SetlistOrSongActivity::class.java, shadowOf(editor).nextStartedActivity).setup().get()
        until("songs listed") { songs.all { song -> find(picker.window.decorView) { (it as? TextView)?.text?.toString() == song } != null } }
        songs.forEach { tap(picker, it) }
        save(picker)
        until("songs added") { editor.findViewById<View?>(R.id.songNameView) != null }
        save(editor)
        until("setlist saved") { ParseUtilities.parseSetlists.any { it.name == name } }

        // the library's setlists list it, and the metronome's load-setlist screen loads it
        val library = library(32)
        until("setlist in the library") { find(library.window.decorView) { (it as? TextView)?.text?.toString() == name } != null }
        val load = screen(SetlistOrSongActivity.ACTION_LOAD_SETLIST)
        until("setlist listed") { find(load.window.decorView) { (it as? TextView)?.text?.toString() == name } != null }
        tap(load, name)
        val loaded = SetlistEventHub.getLatestLoadSetlist()!!.setlist.setlist
        assertEquals(name, loaded.name)
        assertEquals(songs, loaded.songs!!.map { it!!.name })
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp")
    fun theNewSetlistsAddSongsRowTakesATapAndOpensTheSongPicker() {
        signUp()
        val name = "Pick ${System.nanoTime() % 100000}"
        SongEventHub.clearAllReplayCachesOnLogout()
        // the row shows once the library holds a song: the user's first, made on the new-song screen and saved from its header
        saveNewSong(screen(SetlistOrSongActivity.ACTION_NEW_SONG), name) // its save lay below the screen's bottom

        val editor = screen(SetlistOrSongActivity.ACTION_NEW_SETLIST)
        until("the add-songs row") { editor.findViewById<View?>(R.id.addSongToSetlistView)?.isShown == true }
        tapSized(editor.findViewById(R.id.addSongToSetlistView)) // it was 0dp tall
        val picker = Robolectric.buildActivity(SetlistOrSongActivity::class.java, shadowOf(editor).nextStartedActivity).setup()
        assertTrue(picker.get().supportFragmentManager.findFragmentById(R.id.fragmentContainer) is AllSongsPickerForSetlistFragment)
        until("the song listed") { find(picker.get().window.decorView) { (it as? TextView)?.text?.toString() == name } != null }
        picker.close() // else its observer takes the next test's song request
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp")
    fun aSongMadeFromTheNewSetlistJoinsItAndShowsTheAddSongsRow() {
        signUp()
        val name = "Own ${System.nanoTime() % 100000}"
        SongEventHub.clearAllReplayCachesOnLogout()
        // a new user's library is empty: the new setlist offers its create-song row, which opens the new-song screen
        val editor = screenController(SetlistOrSongActivity.ACTION_NEW_SETLIST)
        until("the create-song row") { editor.get().findViewById<View?>(R.id.createNewSongView)?.isShown == true }
        tapSized(editor.get().findViewById(R.id.createNewSongView))
        val song = Robolectric.buildActivity(SetlistOrSongActivity::class.java, shadowOf(editor.get()).nextStartedActivity).also { editor.pause().stop() }.setup()
        saveNewSong(song.get(), name)
        until("the new-song screen closed") { song.get().isFinishing }
        song.pause().stop().destroy()
        editor.restart().resume()
        // back in the setlist: the song joined it (its row was cut off) and, the library holding it, the add-songs row shows
        until("the song's row") { find(editor.get().window.decorView) { it.id == R.id.songNameView && (it as TextView).text.toString() == name }?.isShown == true }
        until("the add-songs row") { editor.get().findViewById<View>(R.id.addSongToSetlistView).isShown }
        editor.pause().stop().destroy() // else its observer takes the next test's new song
    }

    @Test
    // names no class: a sandbox of its own, where no screen has applied the app's theme yet, as at the app's start
    @Config(qualifiers = "w360dp-h800dp", instrumentedPackages = ["com.fendebex.pulse.songfromthetab"])
    fun aSongMadeFromTheLibraryTabLeavesTheUserOnTheLibraryTab() {
        signUp()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.onMainNavigationDestinationSelected(MainNavigationDestination.LIBRARY)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // the songs row, by its count ("0/10 songs"), as rows the list let go still hold their titles
        var row = find(main.window.decorView) { (it as? TextView)?.text?.endsWith(main.getString(com.fendebex.commons.R.string.LIBRARY_ITEM_RHYTHM)) == true }
        while (row != null && !row.hasOnClickListeners()) row = row.parent as? View
        tapSized(row!!)
        val songs = Robolectric.buildActivity(LibraryActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        tapSized(songs.findViewById(R.id.createSongButton))
        val song = Robolectric.buildActivity(SetlistOrSongActivity::class.java, shadowOf(songs).nextStartedActivity).setup().get()
        saveNewSong(song, "Tab ${System.nanoTime() % 100000}")
        songs.onBackPressedDispatcher.onBackPressed()
        assertTrue(song.isFinishing && songs.isFinishing)
        // the main screen the user left, not one made anew, and on its library tab
        assertFalse("the main screen was made anew", main.isDestroyed)
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.primaryNavigationFragment is LibraryFragment)
    }

    @Test
    // names no class: a sandbox of its own, where no user signed up (a new install)
    @Config(qualifiers = "w360dp-h800dp", instrumentedPackages = ["com.fendebex.pulse.newuserlibrary"])
    fun aNewUsersLibraryTabShowsTheSignUpPromptAndNoFooterButton() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.onMainNavigationDestinationSelected(MainNavigationDestination.LIBRARY)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertFalse(main.findViewById<View>(R.id.footerButton).isShown) // a tap on it threw: no action is set for a new user
        tapSized(main.findViewById(R.id.unlimitedButton)) // the sign-up button lay below the list, 0dp tall
        assertEquals(UserActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
    }

    private fun library(open: Int) = Robolectric.buildActivity(LibraryActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), LibraryActivity::class.java).putExtra("fragment_to_open", open)).setup().get()

    /** In the row showing [name], the name and its [details] view don't overlap: their on-screen rects are disjoint. */
    private fun assertNameAndDetailsApart(screen: Activity, name: String, details: Int) {
        val nameView = find(screen.window.decorView) { (it as? TextView)?.text?.toString() == name }!!
        val detailsView = generateSequence(nameView) { it.parent as? View }.first { it.id == R.id.list_item }.findViewById<View>(details)
        val (a, b) = listOf(nameView, detailsView).map { v -> IntArray(2).also { v.getLocationOnScreen(it) }.let { Rect(it[0], it[1], it[0] + v.width, it[1] + v.height) } }
        assertTrue("$a $b", !a.isEmpty && !b.isEmpty && !Rect.intersects(a, b))
    }

    /** Signs a user up and pins a song of one section and a setlist holding it, both named [prefix] and a number; returns the name. */
    private fun songInASetlist(prefix: String): String {
        signUp()
        val name = "$prefix ${System.nanoTime() % 100000}"
        SongEventHub.clearAllReplayCachesOnLogout()
        val song = Song().initObject().apply { this.name = name; setSections(arrayListOf(SongSection().initObject().apply { setDefaults() })) }
        song.pinInBackground()
        Setlist().initObject().apply { this.name = name; songs = arrayListOf(song) }.pinInBackground()
        until("pinned") { ParseUtilities.parseSongs.any { it.name == name } && ParseUtilities.parseSetlists.any { it.name == name } }
        return name
    }

    @Test
    fun aTapOnALibraryRowOpensItsSetlistOrSong() {
        val name = songInASetlist("Row")

        val setlists = library(32)
        until("setlist listed") { find(setlists.window.decorView) { (it as? TextView)?.text?.toString() == name } != null }
        assertNameAndDetailsApart(setlists, name, R.id.numberOfSongsView)
        tap(setlists, name)
        assertEquals(R.id.fragmentSetList, (setlists.supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment).navController.currentDestination!!.id)
        // the setlist's page: its header's and its song row's more buttons open their menus
        for (inRow in listOf(R.id.detailsView, R.id.loadInMetronomeButton)) {
            val shown = { find(setlists.window.decorView) { it.id == inRow && it.isShown } }
            until("row shown") { shown() != null }
            val before = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
            tapSized(generateSequence(shown()!!) { it.parent as? View }.firstNotNullOf { it.findViewById<View?>(R.id.moreButton) })
            val menu = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
            assertTrue("$inRow", menu !== before && menu.isShowing)
            menu.dismiss()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        }

        val songs = library(37)
        until("song listed") { find(songs.window.decorView) { (it as? TextView)?.text?.toString() == name } != null }
        assertNameAndDetailsApart(songs, name, R.id.detailsView)
        tap(songs, name)
        assertEquals(SetlistOrSongActivity.ACTION_NEW_SONG, shadowOf(songs).nextStartedActivity.action)
    }

    @Test
    // names no class: a sandbox of its own, as the setlist pages of other tests stay open and take the setlist selected here
    @Config(qualifiers = "w360dp-h800dp", instrumentedPackages = ["com.fendebex.pulse.setlistsongmenu"])
    fun aSetlistSongsMenuTakesATapAndRemovesTheSongFromTheSetlist() {
        val name = songInASetlist("Gone")

        // the setlist's page, its song row's more button, then the menu's remove item tapped through the popup's window
        val setlists = library(32)
        until("setlist listed") { find(setlists.window.decorView) { (it as? TextView)?.text?.toString() == name } != null }
        tap(setlists, name)
        val row = { find(setlists.window.decorView) { it.id == R.id.detailsView && it.isShown } }
        until("song row shown") { row() != null }
        tapSized(generateSequence(row()!!) { it.parent as? View }.firstNotNullOf { it.findViewById<View?>(R.id.moreButton) })
        val menu = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        val remove = menu.contentView.findViewById<View>(R.id.lout_remove_from_setlist)
        assertTrue(menu.isShowing)
        tapSized(remove)
        until("song removed") { ParseUtilities.parseSetlists.first { it.name == name }.songs.isNullOrEmpty() }
    }

    @Test
    // names no class: a sandbox of its own, as the setlist pages of other tests stay open and take the setlists saved here
    @Config(qualifiers = "w360dp-h800dp", instrumentedPackages = ["com.fendebex.pulse.newsetlistpage"])
    fun aSongMadeWhileASetlistsPageIsOpenJoinsTheSetlistItShows() {
        val name = songInASetlist("Shown")
        val setlists = library(32)
        until("setlist listed") { find(setlists.window.decorView) { (it as? TextView)?.text?.toString() == name } != null }
        tap(setlists, name)
        val shown = { find(setlists.window.decorView) { it.id == R.id.setlistNameView && it.isShown } as TextView? }
        until("setlist page") { shown()?.text?.toString() == name }

        // another setlist saved meanwhile (as the new-setlist screen does), then a new song saved
        val other = "Other ${System.nanoTime() % 100000}"
        Setlist().initObject().apply { this.name = other }.saveLocally()
        until("setlist saved") { ParseUtilities.parseSetlists.any { it.name == other } }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val song = "Joined ${System.nanoTime() % 100000}"
        Song().initObject().apply { this.name = song; setSections(arrayListOf(SongSection().initObject().apply { setDefaults() })) }.saveLocally()
        until("song saved") { ParseUtilities.parseSongs.any { it.name == song } }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // it went into the other setlist while the page still showed the first
        val holder = shown()!!.text.toString()
        until("song in the setlist shown ($holder)") { ParseUtilities.parseSetlists.any { it.name == holder && it.songs.orEmpty().any { s -> s?.name == song } } }
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp")
    fun theSongLibrarysSortDialogTakesATapOnOkAndKeepsTheChosenOrder() {
        val name = songInASetlist("Sort")
        val songs = library(37)
        until("song listed") { find(songs.window.decorView) { (it as? TextView)?.text?.toString() == name } != null }
        tapSized(find(songs.window.decorView) { it.id == R.id.btn_sort && it.isShown }!!)
        val dialog = ShadowDialog.getLatestDialog()
        tapSized(dialog.findViewById(SortMode.LAST_PLAYED_OLDEST_FIRST.id))
        val ok = dialog.findViewById<View>(R.id.tvPositiveButton)
        assertTrue("${ok.width}px wide", ok.width >= 48 * songs.resources.displayMetrics.density) // it was 19dp wide
        tapSized(ok) // the OK was 41dp tall
        assertFalse(dialog.isShowing)
        assertEquals(SortMode.LAST_PLAYED_OLDEST_FIRST.id, SharedPreferencesUtils.getInt(songs, "sort_song_by", -1))
        // the header's back button (hidden before) closes the page
        tapSized(find(songs.window.decorView) { it.id == R.id.backButton }!!)
        assertTrue(songs.isFinishing)
    }

    @Test
    fun aLibraryRowsMoreButtonOpensItsMenuAndTheCreateRowOpensTheEditor() {
        signUp()
        val name = "More ${System.nanoTime() % 100000}"
        SongEventHub.clearAllReplayCachesOnLogout()
        Song().initObject().apply { this.name = name; setSections(arrayListOf(SongSection().initObject().apply { setDefaults() })) }.pinInBackground()
        Setlist().initObject().apply { this.name = name }.pinInBackground()
        until("pinned") { ParseUtilities.parseSongs.any { it.name == name } && ParseUtilities.parseSetlists.any { it.name == name } }

        for ((open, menuItem, action) in listOf(Triple(32, R.id.lout_duplicate, SetlistOrSongActivity.ACTION_NEW_SETLIST),
                Triple(37, R.id.lout_add_setlist, SetlistOrSongActivity.ACTION_NEW_SONG))) {
            val library = library(open)
            until("row listed") { find(library.window.decorView) { (it as? TextView)?.text?.toString() == name } != null }
            tapSized(find(library.window.decorView) { it.id == R.id.moreButton }!!)
            val menu = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
            assertTrue(menu.isShowing && menu.contentView.findViewById<View?>(menuItem) != null)
            tapSized(find(library.window.decorView) { it.id == R.id.createButtonRow }!!)
            assertEquals(action, shadowOf(library).nextStartedActivity.action)
        }
    }

    @Test
    fun mergeSendsTheSongsKeptOnTheDeviceToTheCloud() {
        signUp()
        val song = Song().initObject().apply { name = "Merged"; setSections(arrayListOf(SongSection().initObject().apply { setDefaults() })) }
        song.saveLocally()
        until("song pinned") { ParseUtilities.parseSongs.any { it.uniqueId == song.uniqueId } }

        var merged: Pair<Boolean, Error?>? = null
        MergeUtils.merge { _, ok, error -> merged = ok to error }
        until("merge") { merged != null }
        assertEquals(true to null, merged)

        var cloud: List<Song>? = null
        ParseQuery.getQuery(Song::class.java).whereEqualTo("uniqueId", song.uniqueId).findInBackground { found, _ -> cloud = found.orEmpty() }
        until("cloud query") { cloud != null }
        assertEquals(listOf("Merged"), cloud!!.map { it.name })
    }

    @Test
    fun aLibraryOfMoreThan200SongsListsEverySong() {
        signUp()
        val prefix = "Many ${System.nanoTime() % 100000}"
        val songs = (0..200).map { n -> Song().initObject().apply { name = "$prefix ${"%03d".format(n)}"; setSections(arrayListOf(SongSection().initObject().apply { setDefaults() })) } }
        ParseObject.pinAllInBackground(songs)
        val sectionIds = songs.flatMap { it.songSectionIds }
        until("pinned") { ParseQuery.getQuery(Song::class.java).fromLocalDatastore().whereContainedIn("uniqueId", songs.map { it.uniqueId }).count() == 201 &&
            ParseQuery.getQuery(SongSection::class.java).fromLocalDatastore().whereContainedIn("uniqueId", sectionIds).count() == 201 }

        val source = LibrarySongDataSource(null)
        var fetched: Boolean? = null
        source.fetchSongs { ok, _ -> fetched = ok }
        until("songs fetched") { fetched != null }
        // past the first screen the songs were left out
        assertEquals(songs.map { it.name }, source.songs().map { it?.name }.filter { it?.startsWith(prefix) == true })
    }

    @Test
    fun legacySetlistsAreMigratedWhenNoLegacySongsAreLeft() {
        signUp()
        val name = "Old ${System.nanoTime() % 100000}"
        // a setlist of the first model, its songs held in "songs", with no song of that model left, beside a song of the new one
        ParseObject.create(Setlist::class.java).apply { put("name", name); put("songs", arrayListOf<ParseObject>()) }.pinInBackground()
        Song().initObject().apply { this.name = name }.pinInBackground()
        val legacy = ParseQuery.getQuery(Setlist::class.java).fromLocalDatastore().whereEqualTo("name", name)
        val song = ParseQuery.getQuery(Song::class.java).fromLocalDatastore().whereEqualTo("name", name)
        until("pinned") { legacy.count() == 1 && song.count() == 1 }

        var result: Triple<Float, Boolean, Error?>? = null
        MigrationUtil.migrate { progress, ok, error -> result = Triple(progress, ok, error) }
        until("migration") { result != null }
        assertEquals(Triple(1f, true, null), result) // it ended at once with no success
        assertEquals(1, ParseQuery.getQuery(Setlist::class.java).fromLocalDatastore().whereEqualTo("name", name).whereExists("libraryId").count())
        assertEquals(1, song.count()) // the new model's song stays
    }

    @Test
    // names no class: a sandbox of its own, as the Plus entitlement granted here stays with the subscription manager
    @Config(instrumentedPackages = ["com.fendebex.pulse.plustempo"])
    fun anEditedSongsTempoReachesTheCloud() {
        signUp()
        var identified = false // a Plus user's library is kept in the cloud
        PaywallSubscriptionManager.identifyUser(ParseUser.getCurrentUser().objectId) { _, _ -> identified = true }
        until("RevenueCat's user") { identified }
        Purchases.sharedInstance.grantEntitlementForTests("cloud-library-basic", "fendebex_plus:annual-100p-regular")
        until("the entitlement") { PaywallSubscriptionManager.hasPlusEntitlement }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE) // granted at install
        val section = SongSection().initObject().apply { setDefaults() }
        val song = Song().initObject().apply { name = "Tempo ${System.nanoTime() % 100000}"; setSections(arrayListOf(section)) }
        song.pinInBackground()
        val pinned = ParseQuery.getQuery(SongSection::class.java).fromLocalDatastore().whereEqualTo("uniqueId", section.uniqueId)
        until("pinned") { ParseUtilities.parseSongs.any { it.uniqueId == song.uniqueId } && pinned.count() == 1 }

        section.bpm = 96f
        song.editLocally(0) // what the song screen's save does in edit mode
        val cloud = { ParseQuery.getQuery(SongSection::class.java).whereEqualTo("uniqueId", section.uniqueId).find() }
        until("the section in the cloud") { cloud().isNotEmpty() }
        assertEquals(96f, cloud().single().bpm)
    }
}
