/*
 * Shows a settings-style list of how-to video entries and passes row taps back to the hosting
 * activity. onAttach takes the activity as the interaction listener. onCreateView sets a bold
 * action-bar title and prepares the RecyclerView. onActivityCreated then fills the list from a
 * fixed set of rows through the adapter. A tapped row arrives through triggerHowToVideos and is
 * forwarded to the activity as a fragment id.
 */
package com.fendebex.pulse.ui.videos

import android.content.Context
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
import com.fendebex.commons.recyclerview.DividerDecoration
import com.fendebex.pulse.R
import com.fendebex.pulse.databinding.FragmentSettingsCommonBinding
import com.fendebex.pulse.ui.common.interfaces.OnFragmentInteractionListener
import com.fendebex.pulse.utilities.Utils

class MainHowToVideosFragment : Fragment(), MainHowToVideosRowInteractionListener {

  private lateinit var binding: FragmentSettingsCommonBinding

  /**
   * Set in onAttach from the host activity. It stays null when there is no activity, and then row
   * taps go nowhere.
   */
  var listener: OnFragmentInteractionListener? = null

  private lateinit var adapter: MainHowToVideosAdapter

  companion object {
    /**
     * The arguments are an empty Bundle, and nothing in this class reads them.
     */
    fun newInstance(): MainHowToVideosFragment {
      return MainHowToVideosFragment().apply {
        arguments = Bundle()
      }
    }
  }

  override fun onAttach(context: Context) {
    super.onAttach(context)

    // The nullable cast throws ClassCastException when the activity exists but does not implement
    // the interface. That case is handed to Utils.throwClassCastException with the activity and a
    // message.
    try {
      listener = activity as OnFragmentInteractionListener?
    } catch (ex: ClassCastException) {
      Utils.throwClassCastException(activity,
          "must implement OnFragmentInteractionListener")
    }
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    val activity = activity as AppCompatActivity

    val supportActionBar = activity.supportActionBar
    supportActionBar?.setDisplayHomeAsUpEnabled(true)

    val title = resources.getString(com.fendebex.commons.R.string.MAIN_SETTINGS_MENU_ITEM_HOWTOVIDEOS)
    val spannableString = SpannableStringBuilder(title)
    val span = StyleSpan(Typeface.BOLD)
    // The span runs from index 0 to the full title length, so the whole title is bold. The
    // exclusive flags keep text inserted at either edge unstyled.
    spannableString.setSpan(span, 0, title.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    activity.supportActionBar?.title = spannableString

    // The binding is kept in a field because onActivityCreated later reads binding.recyclerView to
    // attach the adapter.
    binding = FragmentSettingsCommonBinding.inflate(layoutInflater)
    return binding.root.apply {
      findViewById<RecyclerView>(R.id.recyclerView)?.apply {
        addItemDecoration(DividerDecoration(context, false))
        layoutManager = LinearLayoutManager(context)
      }
    }

  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)

    // The rows are fixed in code: two entries, each with a title, an icon drawable and an integer.
    // Nothing is loaded at runtime.
    val rows: List<MainHowToVideosRow> = listOf(
        MainHowToVideosRow("Fendebex Core", R.drawable.ic_core_steel_base, 59),
        MainHowToVideosRow("Fendebex Pulse", R.drawable.ic_pulse_base, 47)
    )

    // Passing this makes the fragment the adapter's row listener, so taps come back through
    // triggerHowToVideos. This runs after onCreateView in the fragment lifecycle, so binding is
    // already set.
    adapter = MainHowToVideosAdapter(this)
    adapter.replaceItems(rows)

    binding.recyclerView.adapter = adapter
  }

  /**
   * The id is forwarded unchanged. With no listener attached, the tap is dropped.
   */
  override fun triggerHowToVideos(fragmentId: Int) {
    listener?.onFragmentInteraction(fragmentId)
  }
}
