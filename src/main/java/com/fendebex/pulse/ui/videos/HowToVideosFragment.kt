package com.fendebex.pulse.ui.videos

import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fendebex.commons.R
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.pulse.utilities.Utils

/**
 * Fragment that displays data in a RecyclerView
 * The fragment is initialized in newInstance() method.
 */
class HowToVideosFragment : Fragment(), HowToVideosAdapter.CardsListener {

    /**
     * 47 selects the Pulse videos and 59 the Core videos. The default 0, or any other value, gives
     * an empty list.
     */
    private var fragmentId: Int = 0

    private fun loadVideo(videoId: String) {
        // requireActivity throws if the fragment is not attached to an activity when a card is
        // clicked.
        Utils.openYouTubeVideoWithApiOrBrowser(videoId, requireActivity())
    }

    override fun onCardClicked(videoId: String) {
        loadVideo(videoId)
    }

    /**
     * Method called to instantiate the view of the fragment.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Enable the Up button
        (activity as AppCompatActivity).supportActionBar?.let {
            // The host activity must be an AppCompatActivity, or this cast throws.
            it.setDisplayHomeAsUpEnabled(true)
        }

        //Setting title
        val fragmentTitle = resources.getString(R.string.MAIN_SETTINGS_MENU_ITEM_HOWTOVIDEOS)
        val builder = SpannableStringBuilder(fragmentTitle)
        val boldSpan = StyleSpan(Typeface.BOLD)
        // The bold span covers the whole title. EXCLUSIVE_EXCLUSIVE keeps text inserted at either
        // end from being bolded.
        builder.setSpan(boldSpan, 0, fragmentTitle.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        (activity as AppCompatActivity).supportActionBar?.setTitle(builder)

        // Inflate the layout for this fragment
        val view = inflater.inflate(com.fendebex.pulse.R.layout.fragment_how_to_videos, container, false)
        val recyclerView = view.findViewById<RecyclerView>(com.fendebex.pulse.R.id.recyclerView)

        fragmentId = arguments?.getInt("fragmentId", fragmentId) ?: fragmentId
        // Init videos data (59: Core videos, 47: Pulse videos)
        val videosData = when (fragmentId) {
            59 -> {
                // With no activity the titles fall back to empty, so the adapter shows no rows.
                activity?.resources?.getStringArray(com.fendebex.pulse.R.array.CORE_HOW_TO_VIDEOS_TITLES) ?: emptyArray()
            }
            47 -> {
                activity?.resources?.getStringArray(com.fendebex.pulse.R.array.PULSE_HOW_TO_VIDEOS_TITLES) ?: emptyArray()
            }
            else -> emptyArray()
        }
        val language = SharedPreferencesUtils.getString(
                context,
                "user_chosen_language"
        )
        // This titles array fixes the row count, so it must have no more entries than
        // HowToVideosInfo builds for the same id.
        val videosInfo = HowToVideosInfo(language, videosData, fragmentId)

        // Set up the RecyclerView
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        // The fragment itself is the click listener, so card taps reach onCardClicked.
        recyclerView.adapter = HowToVideosAdapter(recyclerView.context, this, videosInfo)

        return view
    }

    companion object {
        /**
         * Static function that creates a new instance of the Fragment
         */
        fun newInstance(fragmentId: Int): HowToVideosFragment {
            val fragment = HowToVideosFragment()
            val args = Bundle()
            args.putInt("fragmentId", fragmentId)
            fragment.arguments = args
            // fragmentId is set on the field and kept in the arguments bundle.
            fragment.fragmentId = fragmentId
            return fragment
        }
    }
}
