/*
 * Shows a debug screen that reads the instrument repository's in-memory cache once, in onCreate.
 * It writes a summary of cache readiness and instrument count, and shows or hides an empty-state
 * hint. It then fills a RecyclerView with one preformatted text block per cached instrument. All
 * blocks are built as strings up front, so the adapter only binds precomputed text. Later cache
 * changes appear only after the activity is created again.
 */
package com.fendebex.pulse.ui.debug_screen

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fendebex.pulse.databinding.ActivityDebugInstrumentCacheBinding
import com.fendebex.pulse.databinding.ItemDebugInstrumentCacheBinding
import com.fendebex.pulse.ui.common.views.HeaderView
import com.fendebex.pulse.ui.instruments.utils.InstrumentRepository

/**
 * Lists **instruments for user** from [InstrumentRepository]'s in-memory cache.
 */
public class DebugInstrumentCacheActivity : AppCompatActivity() {
   /**
    * Assigned in onCreate before any view is touched; reading it earlier throws
    * UninitializedPropertyAccessException.
    */
   private lateinit var binding: ActivityDebugInstrumentCacheBinding

   override fun onCreate(savedInstanceState: Bundle?) {
      super.onCreate(savedInstanceState)
      binding = ActivityDebugInstrumentCacheBinding.inflate(layoutInflater)
      setContentView(binding.root)

      binding.headerView.setTitle("Instrument cache")
      binding.headerView.setEnableBackButton(true)
      // Only the back action finishes the activity; every other header action is ignored.
      binding.headerView.setHeaderListener { action ->
         when (action) {
            HeaderView.Action.BACK -> this@DebugInstrumentCacheActivity.finish()
            else -> Unit
         }
      }

      val repo = InstrumentRepository.getInstance()
      val instruments = repo.getCachedInstruments()
      binding.tvInstrumentCacheSummary.text =
         "Repository cache ready: ${repo.instrumentCacheReady}\n" +
            "Instrument count: ${instruments.size}"

      // An empty cache shows the hint text; otherwise the hint is taken out of the layout with
      // GONE. Either way the adapter is still attached, with an empty list in the first case.
      if (instruments.isEmpty()) {
         binding.tvInstrumentCacheEmpty.visibility = View.VISIBLE
         binding.tvInstrumentCacheEmpty.text =
            "No instruments in memory. Open the instrument list (e.g. My instruments) " +
               "once to populate the cache."
      } else {
         binding.tvInstrumentCacheEmpty.visibility = View.GONE
      }

      binding.rvInstrumentCache.layoutManager = LinearLayoutManager(this)
      val dumps = instruments.map { formatInstrumentDebugBlock(it) }
      binding.rvInstrumentCache.adapter = DebugInstrumentCacheAdapter(dumps)
   }

   private class DebugInstrumentCacheAdapter(
      private val dumps: List<String>,
   ) : RecyclerView.Adapter<DebugInstrumentCacheAdapter.VH>() {

      override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
         val row = ItemDebugInstrumentCacheBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false,
         )
         return VH(row)
      }

      override fun onBindViewHolder(holder: VH, position: Int) {
         // Position indexes straight into the dump list, whose size getItemCount reports, so each
         // row shows one instrument's block.
         holder.row.tvInstrumentDump.text = dumps[position]
      }

      override fun getItemCount(): Int = dumps.size

      class VH(val row: ItemDebugInstrumentCacheBinding) : RecyclerView.ViewHolder(row.root)
   }
}
