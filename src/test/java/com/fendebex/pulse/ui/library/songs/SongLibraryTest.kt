package com.fendebex.pulse.ui.library.songs

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.fendebex.devices.Rhythm
import com.fendebex.pulse.ParseStandIn.signUp
import com.fendebex.pulse.ParseStandIn.until
import com.fendebex.pulse.R
import com.fendebex.pulse.data.model.parseobjects.Song
import com.fendebex.pulse.data.model.parseobjects.SongSection
import com.fendebex.pulse.extensions.saveLocally
import com.fendebex.pulse.ui.library.utils.MergeUtils
import com.parse.ParseQuery
import com.fendebex.pulse.ui.library.SetlistOrSongActivity
import com.fendebex.pulse.ui.library.setlists.events.SetlistEventHub
import com.fendebex.pulse.ui.metronome.events.MetronomeEventHub
import com.fendebex.pulse.utilities.datastore.ParseUtilities
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** A song made from the metronome's rhythm is saved, found by the song picker's query and loaded back into the metronome. */
@RunWith(RobolectricTestRunner::class)
class SongLibraryTest {

    private fun screen(action: String) = Robolectric.buildActivity(SetlistOrSongActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), SetlistOrSongActivity::class.java).setAction(action)).setup().get()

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
}
