/*
 * Declares a View and a Presenter interface inside one contract class, so a screen and its
 * presenter can each be written against the other's interface. The View exposes a tempo value, a
 * MIDI flag, text lookup by StringID and setters for the modifier info and song-duration views.
 * The Presenter receives lifecycle, tick, play-state and menu callbacks.
 */
package com.fendebex.pulse.ui.metronome.compose

class ComposeContract {
    interface View {
        var bpm: Float
        val midiEnable: Boolean
        fun handleMuted(isMuted: Boolean)
        fun isViewAdded(): Boolean
        fun getStringFromResource(id: StringID): String
        fun setModifierInfoTextViewVisible(visible: Boolean)
        fun setModifierInfoText(text: String?)
        fun setSongDurationViewVisible(visible: Boolean)
        fun updateTotalDurationView(totalString: String)
        fun updateCountDurationView(countString: String)
        fun setMaxSongDurationProgressBar(max: Int)
        fun setProgressSongDurationProgressBar(progress: Int)
        fun onSongDurationComplete()
        fun updateContextButton()
    }

    interface Presenter {
        fun handleUpdateTempoChangeInfoView()
        fun handleUpdateMutedBeatsInfoView()
        fun handleUpdateModifierInfoView()
        fun handleUpdateStopwatchCountView()
        fun onCreateView()
        fun onSongPlayStatusChanged(isPlay: Boolean)
        fun onTempoChangeMenuItemClicked()
        fun handleUpdateSongDurationView()
        fun onDestroy()
        fun onTick(accentIndex: Int, numerator: Int, timeout: Int)
        fun onDestroyView()
    }
}
