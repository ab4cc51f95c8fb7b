/*
 * Shows the songs of a loaded setlist in a list, lets the user pick one, and turns the picked
 * song's first section into a Rhythm that is published to the activity-scoped MetronomeViewModel.
 * A setlist arrives either as a SetlistEventHub load event, which pins it locally, deletes other
 * locally stored loaded setlists and sets loadedSetList, or directly through the view model. The
 * loadedSetList observer then rebuilds the adapter, sizes the list and calls initSetList, which
 * ends in initLoadRhythm. Song changes made elsewhere arrive through songChanged and take the same
 * route, while accent-marker taps edit the current rhythm in place and toggle tempMode.
 */
package com.fendebex.pulse.ui.metronome.metro

import android.app.Activity
import android.app.ActivityOptions
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager

import com.parse.ParseException
import com.parse.ParseQuery
import com.fendebex.commons.util.ColorsUtil
import com.fendebex.commons.util.MeasureUtils
import com.fendebex.commons.util.SbLog
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.commons.util.gone
import com.fendebex.commons.util.visible
import com.fendebex.commons.util.snackbar_manager.SnackBarManager
import com.fendebex.devices.Rhythm
import com.fendebex.pulse.data.model.parseobjects.LoadedParseSetlist
import com.fendebex.pulse.data.model.parseobjects.Song
import com.fendebex.pulse.databinding.FragmentMetronomeLoad1Binding
import com.fendebex.pulse.ui.library.SetlistOrSongActivity
import com.fendebex.pulse.ui.library.setlists.events.SetlistEventHub
import com.fendebex.pulse.ui.metronome.MainActivity
import com.fendebex.pulse.ui.metronome.views.AccentsMarker
import com.fendebex.pulse.ui.metronome.views.PresetLoaderPopup
import com.fendebex.pulse.utilities.Constants
import com.fendebex.pulse.utilities.HapticClickEffectUtils
import com.fendebex.pulse.utilities.Utils

import java.util.ArrayList
import java.util.Date

import kotlinx.coroutines.launch

/**
 * Apart from the adapter, the fragment keeps no song state of its own; the loaded setlist, song
 * and rhythm are all read from and written to the shared view model.
 */
class LoadFragment : Fragment() {
    companion object {
        fun newInstance() = LoadFragment()
    }
    /**
     * Runtime simple class name, used as the tag for SbLog warnings.
     */
    private val TAG = this.javaClass.simpleName

    /**
     * Scoped to the hosting activity, so it outlives this fragment's view and is shared with the
     * activity's other fragments.
     */
    private val metronomeViewModel: MetronomeViewModel by activityViewModels()

    /**
     * Null until the first non-empty loadedSetList emission and replaced on each one after that;
     * the songChanged observer does nothing while it is null.
     */
    private var loadSongAdapter: LoadSongAdapter? = null

    /**
     * Assigned in onCreateView and never cleared, so it always points at the most recently
     * inflated view.
     */
    lateinit var binding: FragmentMetronomeLoad1Binding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs once per fragment instance, before any view exists or any observer is registered.
        metronomeViewModel.initLoadSongParams()
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        binding = FragmentMetronomeLoad1Binding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initObservers()
        initClickListeners()
        initSongList()
        observeLoadSetlistEvents()

        binding.vAccent.setOnAccentMarkClickListener(object : AccentsMarker.OnAccentMarkClickListener {
            override fun onAccentMarkClick(
                index: Int,
                newAccentType: Int
            ) {
                // A tap is dropped when no rhythm is loaded. The accents array is changed in
                // place, so loadRhythm keeps the same Rhythm object and emits no new value; the
                // change is announced through newAccent instead, for example Pair(2, 1) after the
                // third marker is set to type 1.
                val rhythm = metronomeViewModel.loadRhythm.value ?: return
                val accents = rhythm.accents

                if (index < 0 || index >= accents.size) {
                    SbLog.logw(TAG, "onAccentMarkClick: index $index out of bounds for accents.size ${accents.size}")
                    return
                }

                rhythm.accents[index] = newAccentType
                metronomeViewModel.newAccent.value = Pair(index, newAccentType)

                // tempMode turns on while the edited rhythm fails checkAccentsAndBpmAreSame and
                // turns off again once later taps make that check pass.
                if (!metronomeViewModel.checkAccentsAndBpmAreSame())
                    metronomeViewModel.tempMode.value = true
                else
                    metronomeViewModel.tempMode.value = false

                // Only taps that passed both early returns give haptic feedback.
                requireContext().let {
                    val effects = HapticClickEffectUtils.getInstance(requireContext())
                    effects.performSmallHapticEffect()
                }
            }
        })
    }

    private fun initSongList() {
        // When the hub still holds a load event, the song lists are not fetched, because that
        // event will set loadedSetList once the collector starts.
        if(SetlistEventHub.getLatestLoadSetlist() == null){
            metronomeViewModel.getSongSetLists()
        }
    }

    override fun onResume() {
        super.onResume()
        // Set on every resume; nothing in this class sets it back to false.
        metronomeViewModel.isPlayerInForeground.value = true

        // With nothing loaded, the placeholder is shown again, which also resets the header title
        // and tempMode.
        if (metronomeViewModel.loadedSetList.value == null) {
            showMessageView()
        }
    }

    private fun initClickListeners() {
        binding.layoutHeader.headerView.setOnClickListener {
            // A null hasSongs counts as having no songs, so the red snackbar is shown instead of
            // the loader popup.
            if (metronomeViewModel.hasSongs.value == true) {
                showPresetLoaderDialog()
            } else {
                showNoRhythmsMessage()
            }
        }
    }

    private fun initObservers() {
        // Every emission clears tempMode. A null setlist or one with no songs shows the
        // placeholder and clears aPresetIsLoaded.
        metronomeViewModel.loadedSetList.observe(viewLifecycleOwner, Observer { loadedSetlist ->
            metronomeViewModel.tempMode.value = false
            if (loadedSetlist != null && loadedSetlist.songs.isNotEmpty()) {
                hideMessageView()

                setSongListHeight(loadedSetlist.songs)

                // A fresh adapter is built for each emission. Its click handler re-reads
                // loadedSetList instead of using the captured setlist, stores the clicked index on
                // that setlist, makes the song loadedSong, stamps its playedAt and rebuilds the
                // rhythm.
                loadSongAdapter = LoadSongAdapter(loadedSetlist)
                loadSongAdapter?.onClickItemListener = onClickItem@{ position ->
                    val loadedSetlist = metronomeViewModel.loadedSetList.value ?: return@onClickItem
                    if(position !in loadedSetlist.songs.indices){
                        SbLog.logw(TAG, "Clicked song index ${position} out of bounds")
                        return@onClickItem
                    }
                    loadedSetlist.selectedIndex = position
                    metronomeViewModel.aPresetIsLoaded.value = true
                    metronomeViewModel.loadedSong.value = loadedSetlist.songs[position]
                    // The flag is set before initLoadRhythm publishes the new loadRhythm value.
                    metronomeViewModel.setLoadRhythmToMetronome = (true)
                    persistPlayedAtForActiveSong(metronomeViewModel.loadedSong.value)
                    initLoadRhythm(metronomeViewModel.loadedSong.value)
                    metronomeViewModel.tempMode.value = false
                }
                binding.rvSongs.adapter = loadSongAdapter
                binding.layoutHeader.headerTextView.text = loadedSetlist.name
                // The highlight is restored from the index stored on the setlist, so loading the
                // same setlist again keeps the song that was selected before.
                loadSongAdapter?.selectedItem = loadedSetlist.selectedIndex
                if (loadedSetlist.selectedIndex != 0) loadSongAdapter?.notifyDataSetChanged()

                // initSetList loads the selected song's rhythm and replaces the plain header name
                // with a prefixed one.
                initSetList(loadedSetlist)
            } else {
                metronomeViewModel.aPresetIsLoaded.value = false
                showMessageView()
            }
        })

        metronomeViewModel.tickBean.observe(viewLifecycleOwner, Observer {
            // A tick is drawn only while playing, on the load tab, while attached, and when the
            // tick carries a real color.
            if (metronomeViewModel.isPlaying.value != true
                || it == null
                || metronomeViewModel.currentTabPosition != metronomeViewModel.LOAD_PAGE
                || !isAdded
                || it.color == Constants.TICK_COLOR_NULL) {
                return@Observer
            }

            binding.vAccent.tick(it.measure, it.timeout, it.color)
        })

        // The new song is read from loadedSetlist.selectedIndex; the adapter's selectedItem still
        // holds the old position until it is overwritten below.
        metronomeViewModel.songChanged.observe(viewLifecycleOwner, Observer {
            if (it == true) {
                val loadSongAdapter = this.loadSongAdapter ?: return@Observer
                val loadedSetlist = metronomeViewModel.loadedSetList.value ?: return@Observer
                val selectedIndex = loadedSetlist.selectedIndex

                if (selectedIndex !in loadedSetlist.songs.indices) {
                    SbLog.logw(TAG, "Selected song index ${selectedIndex} out of bounds")
                    return@Observer
                }

                // The old highlight is kept so the direction of the move can be found for the
                // look-ahead scroll.
                val currentPosition = loadSongAdapter.selectedItem
                loadSongAdapter.selectedItem = selectedIndex
                loadSongAdapter.notifyDataSetChanged()

                val linearLayoutManager = binding.rvSongs.layoutManager
                linearLayoutManager?.scrollToPosition(selectedIndex)
                metronomeViewModel.aPresetIsLoaded.value = true
                metronomeViewModel.setLoadRhythmToMetronome = (true)
                metronomeViewModel.loadedSong.value = loadedSetlist.songs[selectedIndex]
                persistPlayedAtForActiveSong(metronomeViewModel.loadedSong.value)
                initLoadRhythm(metronomeViewModel.loadedSong.value)

                // The list scrolls two rows past the new song in the direction of the move. In a
                // 10-song list, going from 3 to 4 scrolls to 6 and going from 4 to 3 scrolls to 1.
                // No move (difference 0) takes the backward branch. When the target would fall
                // outside the list, only the earlier scrollToPosition(selectedIndex) applies.
                if ((loadSongAdapter.selectedItem - currentPosition) > 0) {
                    if (loadedSetlist.songs.size > loadSongAdapter.selectedItem + 2) {
                        (binding.rvSongs.layoutManager as LinearLayoutManager).scrollToPosition(
                            loadSongAdapter.selectedItem + 2
                        )
                    }
                } else {
                    if (loadSongAdapter.selectedItem - 2 >= 0) {
                        (binding.rvSongs.layoutManager as LinearLayoutManager).scrollToPosition(
                            loadSongAdapter.selectedItem - 2
                        )
                    }
                }
                metronomeViewModel.tempMode.value = false
            }
        })

        metronomeViewModel.loadRhythm.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                // The Ableton progress bar's maximum follows the loaded rhythm's numerator, for
                // example 4 for a 4/4 rhythm.
                binding.pbAbletonProgress.setMaxProgress(it.numerator)
            }
        })

        metronomeViewModel.newAccents.observe(viewLifecycleOwner, Observer {
            // Replaces the whole accent array and redraws the markers, but only on the load tab.
            // An empty list is ignored, and on other tabs loadRhythm is left unchanged.
            if (it.isNotEmpty() && metronomeViewModel.currentTabPosition == metronomeViewModel.LOAD_PAGE) {
                val rhythm = metronomeViewModel.loadRhythm.value ?: return@Observer

                rhythm.accents = it
                binding.vAccent.changeAccentsAndNumerators(rhythm.numerator, it)
            }
        })

        // All four Link and playback observers call the same check, so visibility is worked out
        // again whenever any of its inputs changes.
        metronomeViewModel.abletonLinkConnected.observe(viewLifecycleOwner, Observer {
            checkAndSetAbletonLinkUI()
        })

        metronomeViewModel.abletonLinkEnabled.observe(viewLifecycleOwner, Observer {
            checkAndSetAbletonLinkUI()
        })

        metronomeViewModel.abletonPhase.observe(viewLifecycleOwner, Observer {
            binding.pbAbletonProgress.setProgress(it)
        })

        metronomeViewModel.abletonPreroll.observe(viewLifecycleOwner, Observer {
            checkAndSetAbletonLinkUI()
        })

        metronomeViewModel.isPlaying.observe(viewLifecycleOwner, Observer {
            checkAndSetAbletonLinkUI()
        })
    }

    private fun checkAndSetAbletonLinkUI() {
        // Shown only when Link is connected and enabled and the metronome is either stopped or in
        // preroll. A null connected or enabled value hides it. Playing with preroll false hides
        // it. A null isPlaying shows it only when preroll is true.
        if (metronomeViewModel.abletonLinkConnected.value == true
                && metronomeViewModel.abletonLinkEnabled.value == true
                && (metronomeViewModel.isPlaying.value == false
                        || metronomeViewModel.abletonPreroll.value == true)
            ) {
            binding.flAbletonProgress.visibility = View.VISIBLE
        } else {
            binding.flAbletonProgress.visibility = View.GONE
        }
    }

    private fun setSongListHeight(songs: ArrayList<Song>) {
        try {
            // The list height is the smaller of songs × one row and the space left. With a 78 px
            // row, 5 songs need 390 px, so if only 300 px are available the list gets 300 px and
            // scrolls. Nothing changes when the available space is zero or negative.
            val calculateHeight: () -> Unit = {
                // The list may grow up to the space left below the header
                val availableHeight = binding.clSongLayout.height - binding.layoutHeader.headerView.height
                if (availableHeight > 0) {
                    val oneItemHeight = MeasureUtils.dpToPixels(resources.displayMetrics.density, 39)
                    val calculatedHeight = songs.size * oneItemHeight
                    val heightForList = if (calculatedHeight <= availableHeight) calculatedHeight else availableHeight

                    val layoutParams = binding.rvSongs.layoutParams
                    layoutParams.height = heightForList
                    binding.rvSongs.layoutParams = layoutParams
                }
            }

            // Views not measured yet: wait for the first layout pass
            if (binding.clSongLayout.height == 0 || binding.layoutHeader.headerView.height == 0) {
                val viewTreeObserver = binding.clSongLayout.viewTreeObserver
                viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        // The listener removes itself only once both heights are positive, so it
                        // may fire several times before it computes anything.
                        if (binding.clSongLayout.height > 0 && binding.layoutHeader.headerView.height > 0) {
                            binding.clSongLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)
                            calculateHeight()
                        }
                    }
                })
            } else {
                calculateHeight()
            }
        } catch (e: Exception) {
            // If sizing throws, the stack trace is printed and the list keeps its previous height.
            e.printStackTrace()
        }
    }

    /**
     * Only the first section of a song feeds the rhythm. A null song or a song with no sections
     * leaves loadRhythm and loadBpm unchanged.
     */
    private fun initLoadRhythm(song: Song?) {
        song ?: return
        if(song.sections.isEmpty()){
            return
        }
        val section = song.sections[0]
        try {
            // The section is refreshed from its locally pinned copy on this thread. A failure is
            // logged and stops the method before anything is published.
            section.fetchFromLocalDatastore()
        } catch (e: Exception) {
            SbLog.loge("Error while fetching section")
            return
        }

        val bpm = section.bpm!!
        val numerator = section.numerator!!
        val denominator = section.denominator!!
        val accents = Utils.convertArray(section.accents)
        val subdivisions = Utils.convertArray(section.subdivisions)

        val rhythm = Rhythm(bpm, numerator, denominator, accents, subdivisions)

        // loadRhythm is published before loadBpm, and its observer sets the progress bar's maximum
        // right away.
        metronomeViewModel.loadRhythm.value = rhythm

        metronomeViewModel.loadBpm.value = bpm

        if (accents != null && accents.isNotEmpty()) {
            // After 200 ms on the calling thread's looper, the markers are rebuilt when their
            // count differs from the new accents, for example going from a 4-accent song to a
            // 3-accent one. Otherwise only the accent types are updated.
            Handler(Looper.myLooper()!!).postDelayed({
                if (binding.vAccent.numerators != accents.size || accents.size != binding.vAccent.getAccentViewCount()) {
                    binding.vAccent.changeAccentsAndNumerators(numerator, accents)
                } else {
                    binding.vAccent.setAccents(accents)
                }
            }, 200)
        }

        // The BPM of each loaded song is stored under this preference key, even when no accent
        // update is scheduled.
        SharedPreferencesUtils.setFloat(context, "last_set_bpm_preset", bpm)
    }

    private fun initSetList(loadSetlist: LoadedParseSetlist) {
        // A stored index beyond the list falls back to the first song, for example index 5 in a
        // 3-song setlist.
        if(loadSetlist.songs.size <= loadSetlist.selectedIndex){
            loadSetlist.selectedIndex = 0
        }
        // When the selected song has no sections, the placeholder is shown and loadedSong keeps
        // its previous value.
        if(loadSetlist.selectedSong.sections.size == 0){
            SbLog.logw(TAG, "Can't load song section when there's none in the selected song")
            showMessageView()
            return
        }
        metronomeViewModel.loadedSong.value = loadSetlist.selectedSong
        metronomeViewModel.aPresetIsLoaded.value = true
        metronomeViewModel.setLoadRhythmToMetronome = (true)
        initLoadRhythm(metronomeViewModel.loadedSong.value)
        val name = loadSetlist.name

        // Named setlists get the localized setlist prefix. Unnamed loads get the rhythm label,
        // which is written only when the header does not already show it.
        if (isAdded) {
            if (name != null) {
                binding.layoutHeader.headerTextView.text = ContextCompat.getString(requireContext(), com.fendebex.commons.R.string.METRONOME_LOAD_TABLE_ITEM_PREFIX_SETLIST)+ " " +name
            } else {
                val rhythm = ContextCompat.getString(requireContext(), com.fendebex.commons.R.string.METRONOME_LOAD_TABLE_ITEM_PREFIX_RHYHTM)
                if (binding.layoutHeader.headerTextView.text != rhythm) {
                    binding.layoutHeader.headerTextView.text = rhythm
                }
            }
        }
    }

    private fun observeLoadSetlistEvents() {
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Collection runs only while the view is at least STARTED and restarts each time
                // it gets there again. An event with reset set stops playback and clears the
                // screen flash first. Setting loadedSetList triggers the observer above, and the
                // replay cache is cleared afterwards so neither a restarted collector nor
                // initSongList sees the same event again.
                SetlistEventHub.loadSetlistEvents.collect { event ->
                    if(event.reset){
                        metronomeViewModel.isPlaying.value = false
                        clearScreenFlash()
                    }
                    removeOldSetListFromParse()
                    event.setlist.pinInBackground()
                    persistPlayedAtWhenLoadedIntoMetronomeFromLibrary(event.setlist)
                    metronomeViewModel.setLoadRhythmToMetronome = (true)
                    metronomeViewModel.loadedSetList.value = event.setlist
                    SetlistEventHub.clearLoadSetlistReplayCache()
                    // A load with no parent setlist and exactly one song is announced as a loaded
                    // song; every other load is announced as a loaded setlist.
                    val msg = if(event.setlist.setlist == null && event.setlist.songs.size == 1){
                        com.fendebex.commons.R.string.METRONOME_MESSAGE_SONG_LOADED
                    }else{
                        com.fendebex.commons.R.string.METRONOME_MESSAGE_SETLIST_LOADED
                    }
                    SnackBarManager.showSnackBarWithCustomIcon(
                            com.fendebex.pulse.R.drawable.ic_snackbar_tick,
                            requireContext().getString(msg),
                             requireActivity())
                }
            }
        }
    }

    fun clearScreenFlash() {
        // Cancels any running animation on the activity's full-screen view and makes it fully
        // transparent. Nothing happens when the fragment is detached or the view is missing.
        val target = activity?.findViewById<View>(com.fendebex.pulse.R.id.fullScreenView)
        target?.animate()?.cancel()
        target?.alpha = 0f
    }

    private fun showPresetLoaderDialog() {
        // The popup's options depend on these two view-model flags. The more button is dimmed to
        // 0.5 while the popup is open and set back to 1 on ON_DISMISS.
        val isExistedLoadSetlist = metronomeViewModel.isExistLoadedSetlistInLibrary
        val hasSetlists = metronomeViewModel.hasSetLists.value == true
        val popup = PresetLoaderPopup(requireContext(), isExistedLoadSetlist, hasSetlists)
        popup.setListener { action ->
            val activity: Activity = this@LoadFragment.activity ?: return@setListener
            var intent: Intent

            when(action){
                PresetLoaderPopup.Action.EDIT_SETLIST -> {
                    handleEditSetlist()
                }
                PresetLoaderPopup.Action.LOAD_SETLIST -> {
                    intent = Intent(activity, SetlistOrSongActivity::class.java)
                    intent.action = "com.fendebex.pulse.ACTION_LOAD_SETLIST"
                    startActivity(intent,
                            ActivityOptions.makeCustomAnimation(activity, com.fendebex.commons.R.anim.slide_in_bottom, 0).toBundle())
                }
                PresetLoaderPopup.Action.LOAD_SONG -> {
                    intent = Intent(activity, SetlistOrSongActivity::class.java)
                    intent.action = "com.fendebex.pulse.ACTION_LOAD_RHYTHM"
                    startActivity(intent,
                            ActivityOptions.makeCustomAnimation(activity, com.fendebex.commons.R.anim.slide_in_bottom, 0).toBundle())
                }
                PresetLoaderPopup.Action.ON_DISMISS ->{
                    binding.layoutHeader.moreButton.alpha = 1f
                }
            }
        }
        popup.showPopup(binding.layoutHeader.moreButton)
        binding.layoutHeader.moreButton.alpha = 0.5f
    }

    /**
     * The snackbar tint follows the system light or dark setting. Nothing is shown when the
     * fragment has no view.
     */
    private fun showNoRhythmsMessage() {
        val isSystemLight = ColorsUtil.isSystemLight(requireContext())
        val bottomNavColorId =
            if (isSystemLight) com.fendebex.commons.R.color.redColorLight else com.fendebex.commons.R.color.redColorDark

        if (view != null) {
            SnackBarManager.showSnackBarWithCustomIcon(
                    com.fendebex.pulse.R.drawable.ic_remove_song_from_setlist_18_dp,
                    ContextCompat.getString(requireContext(), com.fendebex.commons.R.string.METRONOME_LOAD_POPUP_LOAD_FROM_EMPTY_LIBRARY),
                    null, (activity as? MainActivity)?.mainNavigationAnchor, view, bottomNavColorId)
        }
    }

    /**
     * Returns at once when not added. INVISIBLE keeps the accent markers' space in the layout, and
     * the header is reset to the table title.
     */
    private fun showMessageView() {
        if (!isAdded) return
        binding.llMessage.visible()
        binding.flMessage.clearAnimation()
        val animation = AnimationUtils.loadAnimation(activity, com.fendebex.pulse.R.anim.message_translate)
        binding.vAccent.visibility = View.INVISIBLE
        animation.interpolator = LinearInterpolator()
        binding.flMessage.startAnimation(animation)
        metronomeViewModel.tempMode.value = false

        binding.layoutHeader.headerTextView.text = getText(com.fendebex.commons.R.string.METRONOME_LOAD_TABLE_TITLE)
    }

    /**
     * Reverses showMessageView's visibility changes, but leaves the header text as it is.
     */
    private fun hideMessageView() {
        binding.flMessage.clearAnimation()
        binding.vAccent.visibility = View.VISIBLE

        binding.llMessage.gone()
    }

    private fun handleEditSetlist() {
        // Only loads backed by a parent setlist can be edited; a single song loaded on its own
        // does nothing. The setlist is emitted to the hub before the editor activity is started.
        if (metronomeViewModel.loadedSetList.value != null) {
            metronomeViewModel.loadedSetList.value!!.setlist?.let { setlist ->
                SetlistEventHub.emitEditSetlistFromPlayer(setlist)
                val intent = Intent(activity, SetlistOrSongActivity::class.java)
                intent.action = "com.fendebex.pulse.ACTION_EDIT_SETLIST"
                startActivity(intent)
            }
        }
    }

    /**
     * The same timestamp goes to the parent setlist when there is one. Otherwise it goes to the
     * selected song, or to the first song, and nothing is stamped when neither exists.
     */
    fun persistPlayedAtWhenLoadedIntoMetronomeFromLibrary(loadedSetlist: LoadedParseSetlist) {
        val now = Date()
        loadedSetlist.setlist?.let { parseSetlist ->
            parseSetlist.playedAt = now
            parseSetlist.pinInBackground()
        } ?: run {
            val soloSong = loadedSetlist.selectedSong ?: loadedSetlist.songs.firstOrNull()
            soloSong?.let { song ->
                song.playedAt = now
                song.pinInBackground()
            }
        }
    }

    /**
     * Called on every song selection from the list and from songChanged; a null song is ignored.
     */
    private fun persistPlayedAtForActiveSong(song: Song?) {
        song ?: return
        song.playedAt = Date()
        song.pinInBackground()
    }

    fun removeOldSetListFromParse() {
        // Finds every locally stored LoadedParseSetlist. A query error gives null objects, and
        // then nothing is deleted. The callback runs later, so the identity check reads
        // loadedSetList at callback time, not at call time.
        val query: ParseQuery<LoadedParseSetlist> = ParseQuery.getQuery(LoadedParseSetlist::class.java)
        query.fromLocalDatastore()
        query.findInBackground { objects: List<LoadedParseSetlist>?, e: ParseException? ->
            if (objects != null) {
                for (i in 0 until objects.size) {
                    // The setlist that is loaded now is kept even if its pin landed first.
                    if (objects[i] === metronomeViewModel.loadedSetList.value) continue
                    objects[i].deleteInBackground()
                }
            }
        }
    }

}
