/*
 * Runs the compose metronome page: it inflates one of two layouts depending on the fold state,
 * wires up its buttons and accent marker, and mirrors the activity-scoped MetronomeViewModel into
 * views through LiveData observers set in onViewCreated. Almost all state lives in the view model
 * and its contextMenuManager, and this fragment both reads and writes it. A modifier chosen in the
 * context menu popup or one of its dialogs flows into modifierType and the per-modifier option
 * LiveData, and from there into view visibility and manager fields. Play-state changes go through
 * checkAndSetContextOptions, which starts or undoes the active modifier and then refreshes the
 * link progress UI. Observers expect onCreate to have seeded composeRhythm already, because many
 * of them read it with a non-null assertion.
 */
package com.fendebex.pulse.ui.metronome.metro

import android.animation.ObjectAnimator
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import androidx.fragment.app.activityViewModels
import com.fendebex.commons.util.ConvertUtils
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.devices.Rhythm
import com.fendebex.pulse.R
import com.fendebex.pulse.databinding.FragmentMetronomeComposeBinding
import com.fendebex.pulse.ui.metronome.contextmenu.ContextMenuPopup
import com.fendebex.pulse.ui.metronome.contextmenu.dialog.BeatsTrainerDialog
import com.fendebex.pulse.ui.metronome.contextmenu.dialog.SongDurationDialog
import com.fendebex.pulse.ui.metronome.contextmenu.dialog.StopwatchDialog
import com.fendebex.pulse.ui.metronome.contextmenu.dialog.TempoChangeDialog
import com.fendebex.pulse.ui.metronome.contextmenu.enums.ContextMenuOption
import com.fendebex.pulse.ui.metronome.contextmenu.enums.MetronomeModifierType
import com.fendebex.pulse.ui.metronome.views.AccentsMarker
import com.fendebex.pulse.ui.subscriptions.new_paywall.PaywallSubscriptionManager
import com.fendebex.pulse.utilities.Constants
import com.fendebex.pulse.utilities.HapticClickEffectUtils
import com.fendebex.pulse.utilities.SubdivisionUtils
import com.fendebex.pulse.utilities.foldables.FoldableWindowInfoManager

/**
 * Every observer is bound to viewLifecycleOwner, so observers are dropped and added again each
 * time the view is recreated, including the detach and attach cycle that a fold change triggers.
 */
class ComposeFragment: BaseMetronomeFragment() {

    companion object{
        /**
         * Takes no arguments, so the fragment carries no arguments bundle and everything it shows
         * comes from the shared view model.
         */
        fun newInstance(): ComposeFragment {
            return ComposeFragment()
        }
    }

    /**
     * Replaced on every onCreateView, so any reference to it kept across a view recreation points
     * at the old views.
     */
    lateinit var binding: FragmentMetronomeComposeBinding

    /**
     * Only an alias for binding.vAccent, reassigned whenever initAccentMarker runs.
     */
    private lateinit var accentMarker: AccentsMarker

    private val RHYTHM = "rhythm"

    /**
     * Scoped to the activity, so every fragment of the same activity shares these LiveData objects
     * and the same contextMenuManager.
     */
    val metronomeViewModel: MetronomeViewModel by activityViewModels()

    /**
     * Records which layout the last onCreateView inflated, so the fold observer can tell whether
     * the new fold state needs the other layout; it is null until the first view is created.
     */
    private var lastUsedSw720: Boolean? = null

    /**
     * Used as the fragment tag for every context-menu dialog shown through childFragmentManager.
     */
    val DIALOG_REQUEST_CODE = "dialog"

    /**
     * Starts as an empty animator so that the cancel() in the stop path has a target before any
     * beat-progress animation exists; each positive beatProgress value replaces it.
     */
    var tempoChangeAnimation: ObjectAnimator = ObjectAnimator()

    /**
     * Only the isPlaying observer reads and sets this; false means that observer has not yet had
     * its first value for the current view.
     */
    var isPlayObserverSet = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs in onCreate, before onCreateView, so it happens before any layout is inflated.
        MetronomeResRepo.initResources(requireContext())

        // A default Rhythm is created only when none exists, so a rhythm kept in the
        // activity-scoped view model keeps its denominator and subdivision when the fragment is
        // recreated.
        if (metronomeViewModel.composeRhythm.value == null) {
            metronomeViewModel.composeRhythm.value = Rhythm()
        }
        // Accents and numerator are reloaded from SharedPreferences on every onCreate and
        // overwrite the current rhythm in place, with a numerator of 4 when nothing was stored.
        // These are mutations, not a setValue, so composeRhythm observers are not notified here;
        // the view observer picks the values up when it attaches.
        metronomeViewModel.composeRhythm.value!!.accents = SharedPreferencesUtils.getAccents(context)
        metronomeViewModel.composeRhythm.value!!.numerator = SharedPreferencesUtils.getInt(context, "last_set_time_signature_numerator", 4)

        // Seeds the modifier LiveData from the manager's stored state. If contextMenuManager is
        // null, each of these becomes null, and the modifierType observer then takes its catch-all
        // branch.
        metronomeViewModel.modifierType.value = metronomeViewModel.contextMenuManager?.modifierType
        metronomeViewModel.tempoChangeOption.value = metronomeViewModel.contextMenuManager?.tempoChangeOption
        metronomeViewModel.beatsTrainerOption.value = metronomeViewModel.contextMenuManager?.beatsTrainerOption
        metronomeViewModel.songDurationOption.value = metronomeViewModel.contextMenuManager?.songDurationOption
        metronomeViewModel.stopWatchOption.value = metronomeViewModel.contextMenuManager?.stopwatchOption
    }

    /**
     * The phase and bar count from the previous calculateProgressAndSet call, kept to detect a
     * phase wrap that arrives before countBar advances.
     */
    var oldPhase = 0f
    var oldBarCount = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val foldingFeature = FoldableWindowInfoManager.currentFoldingFeature
        // Both layouts bind to FragmentMetronomeComposeBinding, so the fold layout has to contain
        // every view id the binding requires, or bind() fails.
        val isSw720 = FoldableWindowInfoManager.shouldUseSw720(foldingFeature)
        lastUsedSw720 = isSw720
        // A new view gets new observers, whose first isPlaying value is the current state.
        isPlayObserverSet = false

        if (isSw720) {
            // The fold layout is inflated explicitly and then bound, because the generated
            // inflate() always uses the layout the binding class was generated from.
            binding = FragmentMetronomeComposeBinding.bind(
                inflater.inflate(
                    R.layout.fragment_metronome_compose_fold,
                    container,
                    false
                )
            )
        } else {
            binding = FragmentMetronomeComposeBinding.inflate(inflater, container, false)
        }

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Listeners are wired first. Each observer below replays the current LiveData value when
        // it attaches, so it runs once right away with the state at view creation before reacting
        // to later changes.
        initClickListeners()

        // Re-create the view when the folding state requires the other layout
        FoldableWindowInfoManager.foldingFeature.observe(viewLifecycleOwner) { foldingFeature ->

            val isSw720 = FoldableWindowInfoManager.shouldUseSw720(foldingFeature)
            val lastSw720 = lastUsedSw720

            // Only a mismatch with the layout actually inflated triggers recreation, so the
            // replayed first value does nothing. The detach and attach commits run synchronously
            // and in order: the first tears down this view, the second runs onCreateView again,
            // which picks the other layout and updates lastUsedSw720.
            if (lastSw720 != null && lastSw720 != isSw720) {
                parentFragmentManager
                    .beginTransaction()
                    .detach(this)
                    .commitNowAllowingStateLoss()

                parentFragmentManager
                    .beginTransaction()
                    .attach(this)
                    .commitNowAllowingStateLoss()
            }
        }

        // Forwards each metronome tick to the accent marker, but only while the compose page is
        // selected and playback is on.
        metronomeViewModel.tickBean.observe(viewLifecycleOwner) { tickBean ->
            if (metronomeViewModel.selectedPage != metronomeViewModel.COMPOSE_PAGE
                || metronomeViewModel.isPlaying.value != true
            ) {
                return@observe
            }

            // A tick with TICK_COLOR_NULL draws nothing, and neither does any tick while isMuted
            // is true or has no value, because the check requires an explicit false.
            if (tickBean.color != Constants.TICK_COLOR_NULL
                && metronomeViewModel.isMuted.value == false
            ) {
                binding.vAccent.tick(
                    tickBean.measure,
                    tickBean.timeout,
                    tickBean.color
                )
            }

            // In song-duration mode the duration bar's maximum is reapplied on every tick.
            // Counting by bar uses PROGRESSBAR_PIXELS, the same scale that calculateProgressAndSet
            // writes into.
            if (metronomeViewModel.contextMenuManager!!.modifierType == MetronomeModifierType.SONG_DURATION
                && metronomeViewModel.contextMenuManager!!.songDurationOption == ContextMenuOption.BY_BAR
            ) {
                binding.pbDuration.max = metronomeViewModel.PROGRESSBAR_PIXELS
            }

            if (metronomeViewModel.contextMenuManager!!.modifierType == MetronomeModifierType.SONG_DURATION
                && metronomeViewModel.contextMenuManager!!.songDurationOption == ContextMenuOption.BY_TIME
            ) {
                // When counting by time, the maximum is the configured minutes and seconds, each
                // converted by ConvertUtils, added together and then truncated to Int.
                binding.pbDuration.max = (
                        ConvertUtils.minuteToMilliSecond(metronomeViewModel.contextMenuManager!!.durationMinutes) + ConvertUtils.secondToMilliSecond(
                            metronomeViewModel.contextMenuManager!!.durationSeconds
                        )
                    ).toInt()
            }
        }

        // Opening the time signature dialog stops playback first. The flag then sets the button's
        // pressed state and is passed to animateToAlpha for the other controls and the logo.
        metronomeViewModel.timeSignatureDialogDisplayed.observe(viewLifecycleOwner) { timeSignatureDialogDisplayed ->
            if (timeSignatureDialogDisplayed) {
                metronomeViewModel.isPlaying.value = false
            }
            binding.mbTimeSignature.setButtonPressed(timeSignatureDialogDisplayed)
            animateToAlpha(binding.mbSubdivision, timeSignatureDialogDisplayed)
            animateToAlpha(binding.mbContextMenu, timeSignatureDialogDisplayed)
            animateToAlpha(binding.ivLogo, timeSignatureDialogDisplayed)
        }

        // Opening the subdivision dialog stops playback only while the beats trainer is the active
        // modifier; with any other modifier playback continues.
        metronomeViewModel.subdivisionDialogDisplayed.observe(viewLifecycleOwner) { subdivisionDialogDisplayed ->
            if (metronomeViewModel.modifierType.value != null
                && subdivisionDialogDisplayed
                && metronomeViewModel.modifierType.value!! == MetronomeModifierType.BEATS_TRAINER
            ) {
                metronomeViewModel.isPlaying.value = false
            }
            binding.mbSubdivision.setButtonPressed(subdivisionDialogDisplayed)
            animateToAlpha(binding.mbTimeSignature, subdivisionDialogDisplayed)
            animateToAlpha(binding.mbContextMenu, subdivisionDialogDisplayed)
            animateToAlpha(binding.ivLogo, subdivisionDialogDisplayed)
            binding.vAccent.applyOpacity(subdivisionDialogDisplayed)
        }

        // Every new rhythm value refreshes the icons and the accent marker and sets the link
        // progress bar's maximum to the numerator, so a 7/8 rhythm gives a maximum of 7.
        metronomeViewModel.composeRhythm.observe(viewLifecycleOwner) { rhythm ->
            initTimeSignatureAndSubdivisionIcons()
            initAccentMarker()
            binding.pbAbletonProgress.setMaxProgress(rhythm.numerator)
        }

        // Empty arrays, and accents that arrive while another page is selected, are ignored. Other
        // arrays replace the rhythm's accents in place without a setValue, so composeRhythm
        // observers do not rerun and only the marker is redrawn.
        metronomeViewModel.newAccents.observe(viewLifecycleOwner) {
            if (it.isNotEmpty() && metronomeViewModel.selectedPage == metronomeViewModel.COMPOSE_PAGE) {
                metronomeViewModel.composeRhythm.value!!.accents = it
                initAccentMarker()
            }
        }

        // Each concrete modifier sets its icon, marks the button selected only when no sub-menu
        // dialog is open, and forces the other three modifiers' option LiveData to OFF, whose
        // observers then hide those modifiers' views. The selection is left unchanged while
        // openContextSubMenuDialog has no value yet.
        metronomeViewModel.modifierType.observe(viewLifecycleOwner) { modifierType ->
            when (modifierType) {
                MetronomeModifierType.TEMPO_CHANGE -> {
                    binding.mbContextMenu.setImageResource(R.drawable.ic_tempo_change_50dp)
                    if (metronomeViewModel.openContextSubMenuDialog.value != null) {
                        binding.mbContextMenu.setContextButtonSelected(!metronomeViewModel.openContextSubMenuDialog.value!!)
                    }
                    metronomeViewModel.beatsTrainerOption.value = ContextMenuOption.OFF
                    metronomeViewModel.songDurationOption.value = ContextMenuOption.OFF
                    metronomeViewModel.stopWatchOption.value = ContextMenuOption.OFF
                }
                MetronomeModifierType.SONG_DURATION -> {
                    binding.mbContextMenu.setImageResource(R.drawable.ic_song_duration_50dp)
                    if (metronomeViewModel.openContextSubMenuDialog.value != null) {
                        binding.mbContextMenu.setContextButtonSelected(!metronomeViewModel.openContextSubMenuDialog.value!!)
                    }
                    metronomeViewModel.tempoChangeOption.value = ContextMenuOption.OFF
                    metronomeViewModel.beatsTrainerOption.value = ContextMenuOption.OFF
                    metronomeViewModel.stopWatchOption.value = ContextMenuOption.OFF
                }
                MetronomeModifierType.STOPWATCH -> {
                    binding.mbContextMenu.setImageResource(R.drawable.ic_stopwatch_50dp)
                    if (metronomeViewModel.openContextSubMenuDialog.value != null) {
                        binding.mbContextMenu.setContextButtonSelected(!metronomeViewModel.openContextSubMenuDialog.value!!)
                    }
                    metronomeViewModel.tempoChangeOption.value = ContextMenuOption.OFF
                    metronomeViewModel.beatsTrainerOption.value = ContextMenuOption.OFF
                    metronomeViewModel.songDurationOption.value = ContextMenuOption.OFF
                }
                MetronomeModifierType.BEATS_TRAINER -> {
                    binding.mbContextMenu.setImageResource(R.drawable.ic_muted_beats_50dp)
                    if (metronomeViewModel.openContextSubMenuDialog.value != null) {
                        binding.mbContextMenu.setContextButtonSelected(!metronomeViewModel.openContextSubMenuDialog.value!!)
                    }
                    metronomeViewModel.tempoChangeOption.value = ContextMenuOption.OFF
                    metronomeViewModel.songDurationOption.value = ContextMenuOption.OFF
                    metronomeViewModel.stopWatchOption.value = ContextMenuOption.OFF
                }
                else -> {
                    // NONE and a null modifier both land here. All modifier views are hidden at
                    // once and the manager's modifier is switched off; the guide line is not
                    // touched here.
                    binding.mbContextMenu.setImageResource(R.drawable.ic_three_dot_50dp)
                    binding.mbContextMenu.setContextButtonSelected(false)
                    binding.pbTempoChange.visibility = View.GONE
                    binding.tvModifierInfo.visibility = View.GONE
                    binding.tvMuted.visibility = View.GONE
                    binding.tvTempoChangeInfo.visibility = View.GONE
                    binding.tvBeatsTrainerInfo.visibility = View.GONE
                    binding.clSongDuration.visibility = View.GONE
                    metronomeViewModel.contextMenuManager?.offModifier()
                }
            }
            // The link UI is refreshed before the manager is updated. A null modifier is not
            // written back, so the manager keeps its own value; a concrete type is copied into it.
            checkAndSetAbletonLinkUI()
            try {
                modifierType?.let {
                    metronomeViewModel.contextMenuManager?.modifierType = (it)
                }
            } catch (e: NullPointerException) {

            }
        }

        // While MIDI external sync is enabled, the other controls and the accent marker are not
        // faded or restored when a sub-menu dialog opens or closes.
        metronomeViewModel.openContextSubMenuDialog.observe(viewLifecycleOwner) { openContextSubMenuDialog ->
            if (metronomeViewModel.midiExternalSyncEnabled.value == false) {
                animateToAlpha(binding.mbTimeSignature, openContextSubMenuDialog)
                animateToAlpha(binding.mbSubdivision, openContextSubMenuDialog)
                animateToAlpha(binding.ivLogo, openContextSubMenuDialog)
                binding.vAccent.applyOpacity(openContextSubMenuDialog)
            }

            // A stopwatch that does not reset on each playback keeps its count across the dialog
            // opening and closing. In every other case, opening or closing a sub-menu dialog while
            // stopped stops the stopwatch and clears the count.
            if (metronomeViewModel.modifierType.value == MetronomeModifierType.STOPWATCH
                && !metronomeViewModel.contextMenuManager!!.isResetEachPlayback
            ) {
                return@observe
            }
            if (metronomeViewModel.isPlaying.value != true) {
                metronomeViewModel.stopStopwatch()
                metronomeViewModel.resetCountVariable()
            }
        }

        // The tempo-change bar and text are shown only while TEMPO_CHANGE is active with an option
        // other than OFF; otherwise both are hidden.
        metronomeViewModel.tempoChangeOption.observe(viewLifecycleOwner) { tempoChangeOption ->
            if (metronomeViewModel.modifierType.value == MetronomeModifierType.TEMPO_CHANGE) {
                if (tempoChangeOption == ContextMenuOption.OFF) {
                    binding.pbTempoChange.visibility = View.GONE
                    binding.tvTempoChangeInfo.visibility = View.GONE
                } else {
                    binding.pbTempoChange.visibility = View.VISIBLE
                    binding.vGuideLine.visibility = View.VISIBLE
                    binding.tvTempoChangeInfo.visibility = View.VISIBLE
                    if (tempoChangeOption == ContextMenuOption.BY_BAR) {
                        // Bar-based progress is scaled to PROGRESSBAR_PIXELS and filled by the
                        // abletonPhase observer. Time-based progress uses 100 units per second, so
                        // a change every 8 seconds gives a maximum of 800, which matches the
                        // beatProgress animation targeting value*100.
                        binding.pbTempoChange.max = metronomeViewModel.PROGRESSBAR_PIXELS
                    } else { // BY_TIME
                        binding.pbTempoChange.max = metronomeViewModel.contextMenuManager!!.tempoChangeEverySeconds * 100
                    }
                    metronomeViewModel.handleUpdateTempoChangeInfoView()
                }
                if (metronomeViewModel.contextMenuManager != null) {
                    // The option is copied into the manager only while TEMPO_CHANGE is active,
                    // round-tripping through its int value with fromInt.
                    metronomeViewModel.contextMenuManager!!.tempoChangeOption = (ContextMenuOption.fromInt(tempoChangeOption.value))
                }

            } else {
                binding.pbTempoChange.visibility = View.GONE
                binding.tvTempoChangeInfo.visibility = View.GONE
            }
            // Whether the link bar shows its track depends on the active option, so each option
            // observer ends by refreshing it.
            checkContextMenuAndSetAbletonUI()
        }

        // The beats trainer info shows only while that modifier is active with a non-OFF option,
        // and the option is copied into the manager in the same way as the tempo-change option.
        metronomeViewModel.beatsTrainerOption.observe(viewLifecycleOwner) { beatsTrainerOption ->
            if (metronomeViewModel.modifierType.value == MetronomeModifierType.BEATS_TRAINER) {
                if (beatsTrainerOption == ContextMenuOption.OFF) {
                    binding.tvBeatsTrainerInfo.visibility = View.GONE
                } else {
                    binding.tvBeatsTrainerInfo.visibility = View.VISIBLE
                    metronomeViewModel.handleUpdateMutedBeatsInfoView()
                }
                if (metronomeViewModel.contextMenuManager != null) {
                    metronomeViewModel.contextMenuManager!!.beatsTrainerOption = (
                        ContextMenuOption.fromInt(beatsTrainerOption.value)
                    )
                }

            } else {
                binding.tvBeatsTrainerInfo.visibility = View.GONE
            }
            checkContextMenuAndSetAbletonUI()
        }

        // The song-duration panel shows only for BY_BAR or BY_TIME; OFF or null hides it. This
        // observer does not copy the option into the manager, which is why showSongDurationDialog
        // sets the manager field itself before posting.
        metronomeViewModel.songDurationOption.observe(viewLifecycleOwner) { songDurationOption ->
            if (metronomeViewModel.modifierType.value == MetronomeModifierType.SONG_DURATION) {
                if (songDurationOption == ContextMenuOption.BY_BAR
                    || songDurationOption == ContextMenuOption.BY_TIME
                ) {
                    binding.clSongDuration.visibility = View.VISIBLE
                    metronomeViewModel.handleUpdateSongDurationView()
                } else {
                    binding.clSongDuration.visibility = View.GONE
                }
            } else {
                binding.clSongDuration.visibility = View.GONE
            }
            checkContextMenuAndSetAbletonUI()
        }

        // The stopwatch text shows only for BY_BAR or BY_TIME. While STOPWATCH is active the
        // option is copied into the manager directly under a non-null assertion, so a null option
        // at that point throws.
        metronomeViewModel.stopWatchOption.observe(viewLifecycleOwner) { stopwatchOption ->
            if (metronomeViewModel.modifierType.value == MetronomeModifierType.STOPWATCH) {
                if (stopwatchOption == ContextMenuOption.BY_BAR
                    || stopwatchOption == ContextMenuOption.BY_TIME
                ) {
                    binding.tvModifierInfo.visibility = View.VISIBLE
                    metronomeViewModel.handleUpdateStopwatchCountView()
                } else {
                    binding.tvModifierInfo.visibility = View.GONE
                }
                metronomeViewModel.contextMenuManager!!.stopwatchOption = stopwatchOption!!
            } else {
                binding.tvModifierInfo.visibility = View.GONE
            }
            checkContextMenuAndSetAbletonUI()
        }

        // The tempo-change text is shown only when it is non-empty and TEMPO_CHANGE is active.
        // Otherwise it is hidden, so text from a previous modifier never stays visible under
        // another one.
        metronomeViewModel.tempoChangeInfo.observe(viewLifecycleOwner) { tempoChangeInfo ->
            if (tempoChangeInfo != null && tempoChangeInfo.isNotEmpty() &&
                metronomeViewModel.modifierType.value == MetronomeModifierType.TEMPO_CHANGE
            ) {
                binding.tvTempoChangeInfo.visibility = View.VISIBLE
                binding.tvTempoChangeInfo.text = tempoChangeInfo
            } else {
                binding.tvTempoChangeInfo.visibility = View.GONE
            }
        }

        // Applies the same rule to the stopwatch count text, keyed to STOPWATCH.
        metronomeViewModel.stopwatchInfo.observe(viewLifecycleOwner) { countInfo ->
            if (countInfo != null && countInfo.isNotEmpty() &&
                metronomeViewModel.modifierType.value == MetronomeModifierType.STOPWATCH
            ) {
                binding.tvModifierInfo.visibility = View.VISIBLE
                binding.tvModifierInfo.text = countInfo
            } else {
                binding.tvModifierInfo.visibility = View.GONE
            }
        }

        // The muted-beats text is shown only for BEATS_TRAINER with non-empty text and is hidden
        // in every other case.
        metronomeViewModel.mutedBeatsInfo.observe(viewLifecycleOwner) { mutedBeatsInfo ->
            if (metronomeViewModel.modifierType.value == MetronomeModifierType.BEATS_TRAINER) {
                if (mutedBeatsInfo != null && mutedBeatsInfo.isNotEmpty()) {
                    binding.tvBeatsTrainerInfo.visibility = View.VISIBLE
                    binding.tvBeatsTrainerInfo.text = mutedBeatsInfo
                } else {
                    binding.tvBeatsTrainerInfo.visibility = View.GONE
                }
            } else {
                binding.tvBeatsTrainerInfo.visibility = View.GONE
            }
        }

        // Every posted value restarts the tempo-change bar from zero. A positive value n animates
        // it linearly to n*100 over n seconds; for example, 4 gives a 4000 ms run to 400. Zero or
        // a negative value leaves the bar at zero.
        metronomeViewModel.beatProgress.observe(viewLifecycleOwner) { progressTempoChange ->
            binding.pbTempoChange.clearAnimation()
            binding.pbTempoChange.progress = 0
            if (progressTempoChange > 0) {
                tempoChangeAnimation =
                    ObjectAnimator.ofInt(binding.pbTempoChange, "progress", progressTempoChange * 100).apply {
                        duration = metronomeViewModel.beatProgress.value!!.toLong() * 1000L
                        // With auto-cancel on, starting a new animator on the same target and
                        // property cancels the one still running.
                        setAutoCancel(true)
                        interpolator = LinearInterpolator()
                        start()
                    }
            }
        }

        // The first value for a view is the replayed current state, and it resets nothing. After
        // that, every change clears the count and runs checkAndSetContextOptions, unless the link
        // is connected and playback just started, which is left to the abletonPreroll observer.
        // abletonLinkConnected must hold a value by then because of the assertion.
        metronomeViewModel.isPlaying.observe(viewLifecycleOwner) { playing ->
            if (isPlayObserverSet) {
                metronomeViewModel.resetCountVariable()
            }
            if (isPlayObserverSet) {
                if (!metronomeViewModel.abletonLinkConnected.value!! || playing == false) {
                    checkAndSetContextOptions()
                }
            }
            isPlayObserverSet = true
        }

        // Each post shows the guide line, except when tempo change is active with its option OFF,
        // in which case the line is hidden and nothing more happens. Reaching the limit resets the
        // bar to zero.
        metronomeViewModel.tempoChangeLimitReached.observe(viewLifecycleOwner) { tempoChangeLimitReached ->
            binding.vGuideLine.visibility = View.VISIBLE
            if (metronomeViewModel.modifierType.value == MetronomeModifierType.TEMPO_CHANGE) {
                if (metronomeViewModel.contextMenuManager!!.tempoChangeOption == ContextMenuOption.OFF) {
                    binding.vGuideLine.visibility = View.GONE
                    return@observe
                }
            }
            if (tempoChangeLimitReached) {
                binding.pbTempoChange.progress = 0
            }
        }

        // Muting changes the display only while playing in beats-trainer mode. When muted, the
        // accents are snapshotted and the marker is blanked; when unmuted, they are restored.
        // isPlaying must already hold a value.
        metronomeViewModel.isMuted.observe(viewLifecycleOwner) { isMuted ->
            if (metronomeViewModel.isPlaying.value!!
                && metronomeViewModel.modifierType.value == MetronomeModifierType.BEATS_TRAINER
            ) {
                if (isMuted) {
                    binding.tvMuted.visibility = View.VISIBLE
                    resetAccentsToBlank()
                } else {
                    binding.tvMuted.visibility = View.GONE
                    resetAccentToOldOnes()
                }
            } else {
                binding.tvMuted.visibility = View.GONE
            }
        }

        // The song-duration texts and progress are applied only while SONG_DURATION is active, so
        // values posted in another mode leave these views alone.
        metronomeViewModel.countSongDurationString.observe(viewLifecycleOwner) {
            if (metronomeViewModel.modifierType.value == MetronomeModifierType.SONG_DURATION) {
                binding.tvCount.text = it
            }
        }

        metronomeViewModel.totalSongDurationString.observe(viewLifecycleOwner) {
            if (metronomeViewModel.modifierType.value == MetronomeModifierType.SONG_DURATION) {
                binding.tvTotal.text = it
            }
        }

        metronomeViewModel.soungDurationProgress.observe(viewLifecycleOwner) {
            if (metronomeViewModel.modifierType.value == MetronomeModifierType.SONG_DURATION) {
                binding.pbDuration.progress = it
            }
        }

        // The BPM keyboard fades every other control and the accent marker, and the click
        // listeners check the same flag to ignore taps while it is shown.
        metronomeViewModel.editBpmKeyboardDisplayed.observe(viewLifecycleOwner) { editBpmKeyboardDisplayed ->
            animateToAlpha(binding.mbSubdivision, editBpmKeyboardDisplayed)
            animateToAlpha(binding.mbTimeSignature, editBpmKeyboardDisplayed)
            animateToAlpha(binding.mbContextMenu, editBpmKeyboardDisplayed)
            animateToAlpha(binding.ivLogo, editBpmKeyboardDisplayed)
            binding.vAccent.applyOpacity(editBpmKeyboardDisplayed)
        }

        // Changes to the link connection or enabled state only re-evaluate the link UI.
        metronomeViewModel.abletonLinkConnected.observe(viewLifecycleOwner) { abletonLinkConnected ->
            checkAndSetAbletonLinkUI()
        }

        metronomeViewModel.abletonLinkEnabled.observe(viewLifecycleOwner) { abletonLinkEnabled ->
            checkAndSetAbletonLinkUI()
        }

        // The phase moves the link bar whenever the link is connected. It also drives modifier
        // progress, but only while playing on the compose page after the count-in has been
        // processed.
        metronomeViewModel.abletonPhase.observe(viewLifecycleOwner) { phase ->
            if (metronomeViewModel.abletonLinkConnected.value == true) {
                binding.pbAbletonProgress.setProgress(phase)
            }

            if (metronomeViewModel.isPlaying.value == true
                && metronomeViewModel.selectedPage == metronomeViewModel.COMPOSE_PAGE
                && metronomeViewModel.getCountInProcessedStatus()
            ) {
                if (metronomeViewModel.contextMenuManager != null &&
                    metronomeViewModel.countBar.value != null &&
                    metronomeViewModel.composeRhythm.value != null &&
                    metronomeViewModel.modifierType.value == MetronomeModifierType.TEMPO_CHANGE &&
                    metronomeViewModel.contextMenuManager!!.tempoChangeOption == ContextMenuOption.BY_BAR
                ) {
                    // Example: with PROGRESSBAR_PIXELS at 1000 and a change every 4 bars, pixels
                    // is 250. In 4/4 at phase 2 with countBar 1, progress is 2*250/4 + 250*1 =
                    // 375.
                    var progress = 0f

                    // pixels is one bar's share of the whole bar. The phase term treats phase as
                    // beats into the current bar, so a phase equal to the numerator fills exactly
                    // one bar's share.
                    val pixels =
                        metronomeViewModel.PROGRESSBAR_PIXELS / metronomeViewModel.contextMenuManager!!.tempoChangeEveryBars
                    progress += phase * pixels / (metronomeViewModel.composeRhythm.value!!.numerator)
                    if (metronomeViewModel.countBar.value == null || metronomeViewModel.countBar.value!! != 0) {
                        progress += pixels * metronomeViewModel.countBar.value!!
                    }
                    // While the tempo limit has been reached, the bar stays where the limit
                    // observer reset it.
                    if (metronomeViewModel.tempoChangeLimitReached.value != true) {
                        binding.pbTempoChange.progress = progress.toInt()
                    }
                }
                // Bar-based song duration is filled from the same phase updates by
                // calculateProgressAndSet.
                if (metronomeViewModel.modifierType.value == MetronomeModifierType.SONG_DURATION &&
                    metronomeViewModel.contextMenuManager!!.songDurationOption == ContextMenuOption.BY_BAR
                ) {
                    calculateProgressAndSet(phase)
                }
            }
        }

        // The end of preroll, while connected and playing, is where modifier setup runs for link
        // playback, because the isPlaying observer skips it in that case.
        metronomeViewModel.abletonPreroll.observe(viewLifecycleOwner) { preroll ->
            checkAndSetAbletonLinkUI()
            if (metronomeViewModel.abletonLinkConnected.value == true && preroll == false && metronomeViewModel.isPlaying.value == true) {
                checkAndSetContextOptions()
            }
        }
    }

    /**
     * Maps the current bar and phase onto the duration bar. The played fraction is (bars done *
     * numerator + phase) over (numerator * durationBars), scaled to PROGRESSBAR_PIXELS. A null
     * phase does nothing.
     */
    private fun calculateProgressAndSet(phase: Float?) {
        phase?.let {
            var barCount = metronomeViewModel.countBar.value
            // The phase wrapped around before the bar count was updated
            if (oldPhase > phase && oldBarCount == metronomeViewModel.countBar.value) {
                // Example: the phase drops from 3.9 to 0.1 while countBar still reads 2, so this
                // update is counted as bar 3. The old values are stored after the check, so the
                // next call compares against this one.
                barCount = barCount?.inc()
            }
            oldPhase = phase
            oldBarCount = metronomeViewModel.countBar.value!!
            // Example: in 4/4 with durationBars 8, barCount 2 and phase 1, progress is
            // (2*4+1)*P/32, which truncates to 281 when P is 1000.
            val progress = ((barCount!! * metronomeViewModel.composeRhythm.value!!.numerator + phase) * metronomeViewModel.PROGRESSBAR_PIXELS) / (metronomeViewModel.composeRhythm.value!!.numerator * metronomeViewModel.contextMenuManager!!.durationBars)
            binding.pbDuration.progress = progress.toInt()
        }
    }

    private fun calculatePhasePeriod() {
        metronomeViewModel.composeRhythm.value!!.numerator
        metronomeViewModel.composeBpm.value!!.toFloat()
    }

    /**
     * Runs after real play-state changes and at the end of link preroll. While playing, it starts
     * the active modifier's timing; once stopped, it undoes each modifier's playback state and
     * clears the count. Both paths end by refreshing the link UI.
     */
    private fun checkAndSetContextOptions() {
        if (metronomeViewModel.isPlaying.value == true) {
            if (metronomeViewModel.modifierType.value != null) {
                when (metronomeViewModel.modifierType.value!!) {
                    MetronomeModifierType.TEMPO_CHANGE -> {
                        // Time-based tempo change starts only on the compose tab, and its timer
                        // starts only once the count-in is processed. Bar-based tempo change skips
                        // the tab check. Either way the bar maximum matches the tempoChangeOption
                        // observer.
                        if (metronomeViewModel.currentTabPosition == metronomeViewModel.COMPOSE_PAGE &&
                            metronomeViewModel.contextMenuManager!!.tempoChangeOption == ContextMenuOption.BY_TIME
                        ) {
                            binding.pbTempoChange.max = metronomeViewModel.contextMenuManager!!.tempoChangeEverySeconds * 100
                            if (metronomeViewModel.getCountInProcessedStatus()) {
                                metronomeViewModel.handlePlaySongTempoChangeByTime()
                            }
                        } else if (metronomeViewModel.contextMenuManager!!.tempoChangeOption == ContextMenuOption.BY_BAR) {
                            binding.pbTempoChange.max = metronomeViewModel.PROGRESSBAR_PIXELS
                            if (metronomeViewModel.getCountInProcessedStatus()) {
                                metronomeViewModel.handleUpdateTempoChangeInfoView()
                            }
                        }
                        // The backup and restore of the BPM runs for tempo change whichever option
                        // is set, and also in the catch-all branch for other modifier values.
                        metronomeViewModel.handleBackupRestoreBpm()
                        binding.tvTempoChangeInfo.isSelected = true
                    }
                    MetronomeModifierType.SONG_DURATION -> {
                        // Song duration is reset at every start. Time-based counting starts only
                        // on the compose tab after the count-in.
                        metronomeViewModel.resetSongDuration()
                        if (metronomeViewModel.currentTabPosition == metronomeViewModel.COMPOSE_PAGE &&
                            metronomeViewModel.contextMenuManager!!.songDurationOption == ContextMenuOption.BY_TIME &&
                            metronomeViewModel.getCountInProcessedStatus()
                        ) {
                            metronomeViewModel.handlePlaySongDurationByTime()
                        }
                        binding.tvCount.isSelected = true
                    }
                    MetronomeModifierType.STOPWATCH -> {
                        // A bar-based stopwatch is reset at start only when reset-each-playback is
                        // on; otherwise it continues from its paused count. A time-based stopwatch
                        // starts its timer after the count-in without checking the tab.
                        if (metronomeViewModel.currentTabPosition == metronomeViewModel.COMPOSE_PAGE &&
                            metronomeViewModel.contextMenuManager!!.stopwatchOption == ContextMenuOption.BY_BAR
                        ) {
                            if (metronomeViewModel.contextMenuManager!!.isResetEachPlayback) {
                                metronomeViewModel.contextMenuManager!!.resetStopwatch()
                                if (metronomeViewModel.getCountInProcessedStatus()) {
                                    metronomeViewModel.handleUpdateStopwatchCountView()
                                }
                            }
                        } else if (metronomeViewModel.contextMenuManager!!.stopwatchOption == ContextMenuOption.BY_TIME &&
                            metronomeViewModel.getCountInProcessedStatus()
                        ) {
                            metronomeViewModel.handlePlaySongStopwatchByTime()
                        }
                        binding.tvModifierInfo.isSelected = true
                    }
                    MetronomeModifierType.BEATS_TRAINER -> {
                        // This branch reads the beats-trainer option from the LiveData, not from
                        // the manager.
                        if (metronomeViewModel.currentTabPosition == metronomeViewModel.COMPOSE_PAGE &&
                            metronomeViewModel.beatsTrainerOption.value == ContextMenuOption.BY_TIME &&
                            metronomeViewModel.getCountInProcessedStatus()
                        ) {
                            metronomeViewModel.handlePlaySongBeatsTrainerByTime()
                        }

                        binding.tvBeatsTrainerInfo.isSelected = true
                    }
                    else -> {
                        metronomeViewModel.handleBackupRestoreBpm()
                    }
                }
            }
        } else {
            // Unmuting first lets the isMuted observer hide the muted label. The accents are
            // restored 400 ms later on the calling thread's looper, which must exist because of
            // the assertion, and only if the fragment is still added by then.
            if (metronomeViewModel.modifierType.value == MetronomeModifierType.BEATS_TRAINER) {
                metronomeViewModel.isMuted.value = false
                Handler(Looper.myLooper()!!).postDelayed({
                    if(isAdded){
                        resetAccentToOldOnes()
                    }
                }, 400)
            } else if (metronomeViewModel.modifierType.value == MetronomeModifierType.SONG_DURATION) {
                metronomeViewModel.resetSongDuration()
                if (metronomeViewModel.contextMenuManager!!.songDurationOption == ContextMenuOption.BY_TIME) {
                    metronomeViewModel.handlePlaySongDurationByTime()
                }
            } else if (metronomeViewModel.modifierType.value == MetronomeModifierType.TEMPO_CHANGE) {
                // Stopping a time-based tempo change cancels the bar animation and stops the
                // stopwatch, while a bar-based one resets the manager's stopwatch. Both refresh
                // the info text, and the bar is zeroed either way.
                if (metronomeViewModel.contextMenuManager!!.tempoChangeOption == ContextMenuOption.BY_TIME) {
                    tempoChangeAnimation.cancel()
                    metronomeViewModel.stopStopwatch()
                    metronomeViewModel.handleUpdateTempoChangeInfoView()
                } else if (metronomeViewModel.contextMenuManager!!.tempoChangeOption == ContextMenuOption.BY_BAR) {
                    metronomeViewModel.contextMenuManager!!.resetStopwatch()
                    metronomeViewModel.handleUpdateTempoChangeInfoView()
                }
                binding.pbTempoChange.progress = 0
            }

            // A stopwatch without reset-each-playback is paused, so its count survives the stop.
            // Every other case clears the count and stops the stopwatch.
            if (metronomeViewModel.modifierType.value == MetronomeModifierType.STOPWATCH) {
                if (!metronomeViewModel.contextMenuManager!!.isResetEachPlayback) {
                    metronomeViewModel.pauseStopwatch()
                } else {
                    metronomeViewModel.resetCountVariable()
                    metronomeViewModel.stopStopwatch()
                }
            } else {
                metronomeViewModel.resetCountVariable()
                metronomeViewModel.stopStopwatch()
            }
            // Every info text loses its selected state once playback stops.
            binding.tvTempoChangeInfo.isSelected = false
            binding.tvBeatsTrainerInfo.isSelected = false
            binding.tvModifierInfo.isSelected = false
            binding.tvCount.isSelected = false
        }
        checkAndSetAbletonLinkUI()
    }

    /**
     * The link bar is shown when the link is connected and enabled and playback is either stopped
     * or in preroll, so it hides during actual link playback. When it hides, only the stopwatch's
     * guide line is removed; tempo change keeps whatever its own observers set.
     */
    private fun checkAndSetAbletonLinkUI() {

        if (metronomeViewModel.abletonLinkConnected.value == true &&
            metronomeViewModel.abletonLinkEnabled.value == true &&
            (metronomeViewModel.isPlaying.value == false || metronomeViewModel.abletonPreroll.value == true)
        ) {
            binding.flAbletonProgress.visibility = View.VISIBLE

            if (metronomeViewModel.modifierType.value == MetronomeModifierType.STOPWATCH ||
                metronomeViewModel.modifierType.value == MetronomeModifierType.TEMPO_CHANGE
            ) {
                binding.vGuideLine.visibility = View.VISIBLE
            }
            checkContextMenuAndSetAbletonUI()
        } else {
            binding.flAbletonProgress.visibility = View.GONE

            if (metronomeViewModel.modifierType.value == MetronomeModifierType.STOPWATCH) {
                binding.vGuideLine.visibility = View.GONE
            }
        }
    }

    private fun checkContextMenuAndSetAbletonUI() {
        // Called from observers and from checkAndSetAbletonLinkUI, so it does nothing until both
        // the binding and the view exist.
        if (this::binding.isInitialized && view != null) {
            // The track shows only for tempo change or song duration with an option other than
            // OFF; a null manager, a null option or any other modifier leaves it hidden.
            var showTrack = false
            metronomeViewModel.contextMenuManager?.let { contextMenu ->
                when (metronomeViewModel.modifierType.value) {
                    MetronomeModifierType.TEMPO_CHANGE -> {
                        contextMenu.tempoChangeOption?.let { contextSubMenuOption ->
                            if (contextSubMenuOption != ContextMenuOption.OFF) {
                                showTrack = true
                            }
                        }
                    }
                    MetronomeModifierType.SONG_DURATION -> {
                        contextMenu.songDurationOption?.let { contextSubMenuOption ->
                            if (contextSubMenuOption != ContextMenuOption.OFF) {
                                showTrack = true
                            }
                        }
                    }
                    else -> {}
                }
            }
            binding.pbAbletonProgress.setTrackToShow(showTrack)
        }
    }

    private fun initClickListeners() {
        // Each listener ignores taps while the BPM keyboard is shown or while its flag has no
        // value, because the check requires an explicit false.
        binding.mbTimeSignature.setOnClickListener {
            if (metronomeViewModel.editBpmKeyboardDisplayed.value == false) {
                metronomeViewModel.timeSignatureDialogDisplayed.value = true
            }
        }
        binding.mbSubdivision.setOnClickListener {
            if (metronomeViewModel.editBpmKeyboardDisplayed.value == false) {
                metronomeViewModel.subdivisionDialogDisplayed.value = true
            }
        }
        binding.mbContextMenu.setOnClickListener {
            // The context menu opens only when the button also reports itself pressed.
            if (metronomeViewModel.editBpmKeyboardDisplayed.value == false && binding.mbContextMenu.isBtnPressed()) {
                showContextMenu()
            }
        }

        binding.vAccent.setOnAccentMarkClickListener(object : AccentsMarker.OnAccentMarkClickListener {
            // An accent edit is persisted to preferences first, then written into the rhythm's
            // array in place, then published as an index and type pair on newAccent. composeRhythm
            // itself is not re-posted.
            override fun onAccentMarkClick(index: Int, newAccentType: Int) {
                if (metronomeViewModel.editBpmKeyboardDisplayed.value == false) {
                    SharedPreferencesUtils.setAccent(context, index, newAccentType)
                    metronomeViewModel.composeRhythm.value!!.accents[index] = newAccentType
                    metronomeViewModel.newAccent.setValue(Pair(index, newAccentType))
                    HapticClickEffectUtils.getInstance(requireContext())
                        .performSmallHapticEffect()
                }
            }
        })
    }

    /**
     * Opening the menu always stops playback. Nothing is shown when the manager is null.
     */
    private fun showContextMenu() {
        metronomeViewModel.isPlaying.value = false
        metronomeViewModel.contextMenuManager?.let { contextMenu ->
            val contextMenuPopup = ContextMenuPopup(requireContext(), binding.mbContextMenu, contextMenu.modifierType)
            contextMenuPopup.setListener { action ->
                when (action) {
                    ContextMenuPopup.Action.TEMPO_CHANGE -> {
                        // For each modifier, the sub-menu flag is raised before modifierType
                        // changes, so the modifierType observer leaves the button unselected while
                        // the dialog is open. The option LiveData is then reloaded from the
                        // manager and the dialog opened. Tempo change first computes its limit
                        // from the current BPM.
                        metronomeViewModel.openContextSubMenuDialog.value = true
                        metronomeViewModel.contextMenuManager?.calculateTempoChangeLimit(metronomeViewModel.composeBpm.value!!.toFloat())
                        metronomeViewModel.modifierType.value = MetronomeModifierType.TEMPO_CHANGE
                        metronomeViewModel.tempoChangeOption.value = metronomeViewModel.contextMenuManager!!.tempoChangeOption
                        showTempoChangeDialog()
                    }
                    ContextMenuPopup.Action.SONG_DURATION -> {
                        metronomeViewModel.openContextSubMenuDialog.value = true
                        metronomeViewModel.modifierType.value = MetronomeModifierType.SONG_DURATION
                        metronomeViewModel.songDurationOption.value = metronomeViewModel.contextMenuManager!!.songDurationOption
                        showSongDurationDialog()
                    }
                    ContextMenuPopup.Action.STOP_WATCH -> {
                        metronomeViewModel.openContextSubMenuDialog.value = true
                        metronomeViewModel.modifierType.value = MetronomeModifierType.STOPWATCH
                        metronomeViewModel.stopWatchOption.value = metronomeViewModel.contextMenuManager!!.stopwatchOption
                        showStopWatchDialog()
                    }
                    ContextMenuPopup.Action.BEATS_TRAINER -> {
                        metronomeViewModel.openContextSubMenuDialog.value = true
                        metronomeViewModel.modifierType.value = MetronomeModifierType.BEATS_TRAINER
                        metronomeViewModel.beatsTrainerOption.value = metronomeViewModel.contextMenuManager!!.beatsTrainerOption
                        showMutedBeatsTrainerDialog()
                    }
                    ContextMenuPopup.Action.TURN_OFF_MODIFIER -> {
                        // Turning the modifier off restores any muted accents before leaving
                        // beats-trainer mode, then switches the manager off and posts NONE and OFF
                        // to every option.
                        metronomeViewModel.openContextSubMenuDialog.value = false
                        if (metronomeViewModel.modifierType.value == MetronomeModifierType.BEATS_TRAINER) {
                            resetAccentToOldOnes()
                        }
                        metronomeViewModel.contextMenuManager!!.offModifier()
                        metronomeViewModel.modifierType.value = MetronomeModifierType.NONE
                        metronomeViewModel.beatsTrainerOption.value = ContextMenuOption.OFF
                        metronomeViewModel.tempoChangeOption.value = ContextMenuOption.OFF
                        metronomeViewModel.stopWatchOption.value = ContextMenuOption.OFF
                        metronomeViewModel.songDurationOption.value = ContextMenuOption.OFF
                    }
                    ContextMenuPopup.Action.ON_DISMISS -> {
                        binding.mbContextMenu.setButtonPressed(false)
                        if (metronomeViewModel.openContextSubMenuDialog.value != false) {
                            metronomeViewModel.openContextSubMenuDialog.value = false
                        }
                        // Reassigning modifierType to itself still notifies observers, because
                        // setValue dispatches even for an equal value. This reapplies the icon and
                        // selection state after the popup closes.
                        metronomeViewModel.modifierType.value = metronomeViewModel.modifierType.value
                    }
                }
            }
            contextMenuPopup.showPopup()
        }
    }

    private fun initTimeSignatureAndSubdivisionIcons() {
        val subdivisionIconId =
            SubdivisionUtils.getDrawableForDenominatorAndSubdivisionIdentifier(
                metronomeViewModel.composeRhythm.value!!.denominator,
                metronomeViewModel.composeRhythm.value!!.subdivisionIdentifier
            )
        // -1 means no drawable matches the denominator and subdivision, and the previous icon is
        // kept.
        if (subdivisionIconId != -1) {
            binding.mbSubdivision.setImageResource(subdivisionIconId)
        }
        // Formats the time signature as numerator over denominator, for example "6/8".
        val timeSignature =
            "${metronomeViewModel.composeRhythm.value!!.numerator}/${metronomeViewModel.composeRhythm.value!!.denominator}"
        binding.mbTimeSignature.setText(timeSignature)
    }

    private fun initAccentMarker() {
        accentMarker = binding.vAccent

        // The marker is not rebuilt while the subdivision dialog is open or its flag has no value,
        // nor while the mute state is unset.
        if (metronomeViewModel.subdivisionDialogDisplayed.value == false
            && metronomeViewModel.composeRhythm.value != null
            && metronomeViewModel.isMuted.value != null
        ) {
            accentMarker.setAccentsAndNumerators(
                metronomeViewModel.composeRhythm.value!!.numerator,
                metronomeViewModel.composeRhythm.value!!.accents,
                metronomeViewModel.isMuted.value!!
            )
        }
    }

    private fun showTempoChangeDialog() {
        // The dialog is sized from calculateDialogSize and given the current BPM. The button is
        // marked as having an open sub-menu before show().
        val tempoChangeDialog = TempoChangeDialog.newInstance(calculateDialogSize(), metronomeViewModel.composeBpm.value)
        tempoChangeDialog.setDialogListener(object : TempoChangeDialog.TempoChangeDialogListener {
            override fun onOptionChanged(option: ContextMenuOption) {
                // Each option change clears the count and then posts the option; the info text is
                // refreshed only for options other than OFF.
                metronomeViewModel.resetCountVariable()
                metronomeViewModel.tempoChangeOption.value = option
                if (option != ContextMenuOption.OFF) {
                    metronomeViewModel.handleUpdateTempoChangeInfoView()
                }
            }

            override fun onOptionValueChanged() {
                metronomeViewModel.handleUpdateTempoChangeInfoView()
            }

            override fun onPlusDoneButtonClicked() {
                metronomeViewModel.openPaywall.value = true
            }

            override fun onDismiss() {
                // Without the Plus entitlement, any active option is switched off when the dialog
                // closes, and an OFF option also turns the modifier off. modifierType is then
                // copied back from the manager.
                if (!PaywallSubscriptionManager.hasPlusEntitlement) {
                    if (metronomeViewModel.contextMenuManager?.tempoChangeOption != ContextMenuOption.OFF) {
                        metronomeViewModel.contextMenuManager?.offModifier()
                    }
                }

                if (metronomeViewModel.contextMenuManager?.tempoChangeOption == ContextMenuOption.OFF) {
                    metronomeViewModel.contextMenuManager?.offModifier()
                }

                metronomeViewModel.modifierType.value = metronomeViewModel.contextMenuManager!!.modifierType   //can be none
                // modifierType is posted while the sub-menu flag is still true, so its observer
                // leaves the button unselected. The explicit selection afterwards selects it again
                // only if tempo change survived.
                metronomeViewModel.openContextSubMenuDialog.value = false
                binding.mbContextMenu.setContextSubMenuOpened(false)
                if (metronomeViewModel.modifierType.value == MetronomeModifierType.TEMPO_CHANGE) {
                    binding.mbContextMenu.setContextButtonSelected(true)
                }
            }
        })
        binding.mbContextMenu.setContextSubMenuOpened(true)
        tempoChangeDialog.show(childFragmentManager, DIALOG_REQUEST_CODE)
    }

    /**
     * Uses the same dialog flow as tempo change. On close, a user without the entitlement has the
     * modifier switched off, and an OFF option resets modifierType to NONE.
     */
    fun showMutedBeatsTrainerDialog() {
        val beatsTrainerDialog = BeatsTrainerDialog.newInstance(calculateDialogSize())
        beatsTrainerDialog.setDialogListener(object : BeatsTrainerDialog.BeatsTrainerDialogListener {
            override fun onOptionChanged(option: ContextMenuOption) {
                metronomeViewModel.beatsTrainerOption.value = option
            }

            override fun onOptionValueChanged() {
                metronomeViewModel.handleUpdateMutedBeatsInfoView()
            }

            override fun onPlusDoneButtonClicked() {
                metronomeViewModel.openPaywall.value = true
            }

            override fun onDismiss() {
                if (!PaywallSubscriptionManager.hasPlusEntitlement) {
                    // After switching off, the muted-beats text is refreshed so it reflects the
                    // cleared state.
                    metronomeViewModel.contextMenuManager!!.offModifier()
                    metronomeViewModel.handleUpdateMutedBeatsInfoView()
                }
                if (metronomeViewModel.contextMenuManager!!.beatsTrainerOption == ContextMenuOption.OFF) {
                    metronomeViewModel.modifierType.value = MetronomeModifierType.NONE
                }
                metronomeViewModel.openContextSubMenuDialog.value = false
                binding.mbContextMenu.setContextSubMenuOpened(false)
                if (metronomeViewModel.modifierType.value == MetronomeModifierType.BEATS_TRAINER) {
                    binding.mbContextMenu.setContextButtonSelected(true)
                }
            }
        })
        binding.mbContextMenu.setContextSubMenuOpened(true)
        beatsTrainerDialog.show(childFragmentManager, DIALOG_REQUEST_CODE)
    }

    /**
     * The stopwatch dialog has no entitlement check. Closing it with the option OFF turns the
     * modifier off.
     */
    private fun showStopWatchDialog() {
        val stopWatchDialog = StopwatchDialog.newInstance(calculateDialogSize())
        stopWatchDialog.setDialogListener(object : StopwatchDialog.StopwatchListener {
            override fun onReset() {
                metronomeViewModel.handleUpdateStopwatchCountView()
            }

            override fun onOptionChanged(option: ContextMenuOption) {
                // The info text is refreshed after each option change except OFF, and a reset only
                // refreshes the count text.
                metronomeViewModel.stopWatchOption.value = option
                if (option != ContextMenuOption.OFF) {
                    metronomeViewModel.handleUpdateStopwatchCountView()
                }
            }

            override fun onDismiss() {
                metronomeViewModel.openContextSubMenuDialog.value = false
                if (metronomeViewModel.contextMenuManager!!.stopwatchOption == ContextMenuOption.OFF) {
                    metronomeViewModel.contextMenuManager!!.offModifier()
                    metronomeViewModel.modifierType.value = MetronomeModifierType.NONE
                }
                binding.mbContextMenu.setContextSubMenuOpened(false)
                if (metronomeViewModel.modifierType.value == MetronomeModifierType.STOPWATCH) {
                    binding.mbContextMenu.setContextButtonSelected(true)
                }
            }
        })
        binding.mbContextMenu.setContextSubMenuOpened(true)
        stopWatchDialog.show(childFragmentManager, DIALOG_REQUEST_CODE)
    }

    private fun showSongDurationDialog() {
        val songDurationDialog = SongDurationDialog.newInstance(calculateDialogSize())
        songDurationDialog.setDialogListener(object : SongDurationDialog.SongDurationListener {
            override fun onOptionChanged(option: ContextMenuOption) {
                // The option is written into the manager before the LiveData, because the
                // songDurationOption observer never copies it back. Bar, minute and second changes
                // only refresh the view.
                metronomeViewModel.contextMenuManager!!.songDurationOption = (option)
                metronomeViewModel.songDurationOption.value = option
                metronomeViewModel.handleUpdateSongDurationView()
            }

            override fun onBarChanged(bars: Int) {
                metronomeViewModel.handleUpdateSongDurationView()
            }

            override fun onMinuteChanged(minute: Int) {
                metronomeViewModel.handleUpdateSongDurationView()
            }

            override fun onSecondChanged(second: Int) {
                metronomeViewModel.handleUpdateSongDurationView()
            }

            override fun onDismiss() {
                metronomeViewModel.openContextSubMenuDialog.value = false
                metronomeViewModel.contextMenuManager?.let {
                    // A zero-length duration by time turns the modifier off
                    if (it.songDurationOption == ContextMenuOption.BY_TIME &&
                        it.durationSeconds == 0 && it.durationMinutes == 0) {
                        it.modifierType = (MetronomeModifierType.NONE)
                        it.songDurationOption = (ContextMenuOption.OFF)
                        metronomeViewModel.modifierType.value = MetronomeModifierType.NONE
                        metronomeViewModel.songDurationOption.value = ContextMenuOption.OFF
                        metronomeViewModel.handleUpdateSongDurationView()
                    }
                    // Also catches an option left at OFF, whether set by the user or by the
                    // zero-length check above.
                    if (metronomeViewModel.contextMenuManager!!.songDurationOption == ContextMenuOption.OFF) {
                        metronomeViewModel.contextMenuManager!!.offModifier()
                        metronomeViewModel.modifierType.value = MetronomeModifierType.NONE
                    }
                    // These button updates run only when the manager exists, unlike in the other
                    // dialogs' dismiss handlers.
                    binding.mbContextMenu.setContextSubMenuOpened(false)
                    if (metronomeViewModel.modifierType.value == MetronomeModifierType.SONG_DURATION) {
                        binding.mbContextMenu.setContextButtonSelected(true)
                    }
                }
            }
        })
        binding.mbContextMenu.setContextSubMenuOpened(true)
        songDurationDialog.show(childFragmentManager, DIALOG_REQUEST_CODE)
    }

    /**
     * The snapshot taken at mute time is preferred; when there is none, the rhythm's current
     * accents are used. Emptying tempAccents afterwards marks that no snapshot is held, so the
     * next mute takes a fresh one.
     */
    private fun resetAccentToOldOnes() {
        val accents: IntArray? =
            if (metronomeViewModel.tempAccents.size > 0) metronomeViewModel.tempAccents
            else metronomeViewModel.composeRhythm.value?.accents

        accents?.let {
            binding.vAccent.setMuted(false)
            binding.vAccent.setAccents(accents)
            metronomeViewModel.tempAccents = IntArray(0)
        }
    }

    private fun resetAccentsToBlank() {
        // The accents are cloned so that in-place edits to the rhythm's array during muting do not
        // change the snapshot. composeRhythm must hold a value here.
        metronomeViewModel.tempAccents = metronomeViewModel.composeRhythm.value!!.accents.clone()
        binding.vAccent.setMuted(true)
    }

    /**
     * Gives the screen height left below the context-menu button after reserving the spacing_48dp
     * dimension. For example, a 2400 px screen with the button at y=1800 and a 144 px spacing
     * gives 2400 - (1800 + 144) = 456.
     */
    fun calculateDialogSize(): Int {
        var position = IntArray(2)
        binding.mbContextMenu.getLocationOnScreen(position)
        val y = position[1]

        val bottomNavigationHeight = resources.getDimensionPixelSize(com.fendebex.commons.R.dimen.spacing_48dp)

        return resources.displayMetrics.heightPixels - (y+bottomNavigationHeight)
    }

}
