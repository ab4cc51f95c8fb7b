/*
 * Shows a scrollable debug list of the songs and setlists kept in the Parse local datastore, with
 * a summary of counts and library ids. onCreate sets up the header and the list, then calls
 * loadLibraryRecords. That method starts two background queries whose callbacks share local
 * variables and a pending counter. Only when both have returned does it build the summary, the
 * status text and one flat list of header and record rows, which it hands to the adapter in a
 * single submit call.
 */
package com.fendebex.pulse.ui.debug_screen

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.parse.ParseQuery
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.pulse.data.model.parseobjects.Setlist
import com.fendebex.pulse.data.model.parseobjects.Song
import com.fendebex.pulse.databinding.ActivityDebugLibraryBinding
import com.fendebex.pulse.databinding.ItemDebugLibraryRecordBinding
import com.fendebex.pulse.ui.common.views.HeaderView
import com.fendebex.pulse.ui.library.data.Library

/** Debug screen listing the songs and setlists stored in the local datastore. */
class DebugLibraryActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before anything reads it, so later methods can use it unchecked.
     */
    private lateinit var binding: ActivityDebugLibraryBinding
    /**
     * Created with the activity so the RecyclerView can be attached before any query returns; it
     * starts empty and its rows are replaced wholesale by each submit.
     */
    private val recordsAdapter = DebugLibraryRecordsAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDebugLibraryBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.headerView.setTitle("Debug Library")
        binding.headerView.setEnableBackButton(true)
        binding.headerView.setHeaderListener { action ->
            if (action == HeaderView.Action.BACK) {
                finish()
            }
        }

        binding.rvDebugLibraryRecords.layoutManager = LinearLayoutManager(this)
        binding.rvDebugLibraryRecords.adapter = recordsAdapter

        loadLibraryRecords()
    }

    private fun loadLibraryRecords() {
        // Read only for the summary line; when the preference is absent a null shows as "nil"
        // through shortId.
        val standardLibraryId = Library().standardLibrary.uniqueId
        val installationLibraryId = SharedPreferencesUtils.getString(this, "kPrivateLibraryId")

        binding.tvDebugLibraryStatus.text = "Loading library records..."

        var songs: List<Song> = emptyList()
        var setlists: List<Setlist> = emptyList()
        val errors = mutableListOf<String>()
        // Must equal the number of findInBackground calls below: a larger value never builds the
        // screen, and a smaller one builds it before the other query fills its list.
        var pendingQueries = 2

        // Runs after each query; builds the screen once both have returned.
        fun finishIfReady() {
            // Tracing the counter: the first callback takes it from 2 to 1 and returns, and the
            // second takes it to 0 and renders, whichever query finishes first.
            pendingQueries -= 1
            if (pendingQueries > 0) return

            binding.tvDebugLibrarySummary.text =
                "Songs: ${songs.size} | Setlists: ${setlists.size}\n" +
                    "Standard library: ${shortId(standardLibraryId)}\n" +
                    "Installation library: ${shortId(installationLibraryId)}"

            // Each failed query adds one line, so one or both failures are listed here while the
            // rows still show whatever loaded.
            binding.tvDebugLibraryStatus.text =
                if (errors.isEmpty()) "Loaded" else errors.joinToString("\n")

            val rows = mutableListOf<DebugRow>()
            rows.add(DebugRow("Songs (${songs.size})", "", isHeader = true))
            // Null names sort as the empty string, so unnamed songs come first in the list.
            songs.sortedBy { it.name ?: "" }.forEach { song ->
                val title = song.name ?: "(unnamed song)"
                rows.add(
                    DebugRow(
                        title = title,
                        subtitle = "id:${shortId(song.uniqueId)} | lib:${shortId(song.libraryId)} | " +
                            "sections:${song.songSectionIds.size} | cloud:${song.objectId != null}",
                        isHeader = false
                    )
                )
            }
            rows.add(DebugRow("Setlists (${setlists.size})", "", isHeader = true))
            setlists.sortedBy { it.name ?: "" }.forEach { setlist ->
                val title = setlist.name ?: "(unnamed setlist)"
                rows.add(
                    DebugRow(
                        title = title,
                        subtitle = "id:${shortId(setlist.uniqueId)} | lib:${shortId(setlist.libraryId)} | " +
                            "songs:${setlist.songIds.size} | cloud:${setlist.objectId != null}",
                        isHeader = false
                    )
                )
            }
            // Runs once per load; headers and records share one list, and isHeader tells the
            // adapter which is which.
            recordsAdapter.submit(rows)
        }

        val songQuery = ParseQuery.getQuery(Song::class.java)
        songQuery.fromLocalDatastore()
        songQuery.whereEqualTo("deletedLocally", false)
        // Results beyond this cap are silently left out of both the list and the counts.
        songQuery.setLimit(10000)
        // On error the result is treated as empty, and finishIfReady still runs so the counter
        // reaches zero and the screen renders.
        songQuery.findInBackground { result, e ->
            if (e != null) errors.add("Songs query failed: ${e.localizedMessage}")
            songs = result ?: emptyList()
            finishIfReady()
        }

        val setlistQuery = ParseQuery.getQuery(Setlist::class.java)
        setlistQuery.fromLocalDatastore()
        setlistQuery.whereEqualTo("deletedLocally", false)
        setlistQuery.setLimit(10000)
        setlistQuery.findInBackground { result, e ->
            if (e != null) errors.add("Setlists query failed: ${e.localizedMessage}")
            setlists = result ?: emptyList()
            finishIfReady()
        }
    }

    /**
     * Keeps the first 8 characters; ids shorter than that come back whole, and null becomes "nil".
     */
    private fun shortId(id: String?): String = id?.take(8) ?: "nil"

    /**
     * One display row; header rows carry an empty subtitle that the view holder hides.
     */
    private data class DebugRow(
        val title: String,
        val subtitle: String,
        val isHeader: Boolean
    )

    private class DebugLibraryRecordsAdapter :
        RecyclerView.Adapter<DebugLibraryRecordsAdapter.VH>() {

        private val rows = mutableListOf<DebugRow>()

        /**
         * Copies the given rows into the adapter's own list and redraws every item.
         */
        fun submit(newRows: List<DebugRow>) {
            rows.clear()
            rows.addAll(newRows)
            notifyDataSetChanged()
        }

        class VH(private val binding: ItemDebugLibraryRecordBinding) :
            RecyclerView.ViewHolder(binding.root) {

            fun bind(row: DebugRow) {
                binding.tvDebugRecordTitle.text = row.title
                binding.tvDebugRecordSubtitle.text = row.subtitle
                // Hiding the subtitle keeps header rows to a single line.
                binding.tvDebugRecordSubtitle.isVisible = !row.isHeader
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            // attachToParent is false because RecyclerView attaches the item view itself.
            val binding = ItemDebugLibraryRecordBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
            return VH(binding)
        }

        override fun getItemCount(): Int = rows.size

        override fun onBindViewHolder(holder: VH, position: Int) {
            holder.bind(rows[position])
        }
    }
}
