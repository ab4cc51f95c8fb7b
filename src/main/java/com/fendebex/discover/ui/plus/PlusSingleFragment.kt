/*
 * Shows a list of PlusDeal items in a RecyclerView through PlusDetailAdapter and handles its
 * clicks. newInstance sets the list and the title flag on the instance. onSaveInstanceState writes
 * both to the bundle and onCreate reads them back, so they survive recreation. onViewCreated
 * builds the adapter from that state. Only when the flag is set does an unveil click act: it rains
 * confetti for subscribers, or counts the attempt and opens a paywall screen. Website clicks count
 * a visit and open the link.
 */
package com.fendebex.discover.ui.plus

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.fendebex.commons.R
import com.fendebex.discover.databinding.FragmentPlusSingleDetailBinding
import com.fendebex.discover.repository.model.PlusDeal
import com.fendebex.discover.utils.Utils
import nl.dionsegijn.konfetti.KonfettiView
import nl.dionsegijn.konfetti.models.Shape
import nl.dionsegijn.konfetti.models.Size

class PlusSingleFragment : Fragment() {
    private lateinit var plusDetailAdapter: PlusDetailAdapter
    lateinit var binding: FragmentPlusSingleDetailBinding
    /**
     * Stays empty unless newInstance sets it or onCreate restores it.
     */
    private var data: List<PlusDeal> = mutableListOf()
    private var enableTitle = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState !== null) {
            enableTitle = savedInstanceState.getBoolean(KEY_ENABLE_TITLE)
            // The !! relies on any saved bundle coming from onSaveInstanceState, which always
            // writes KEY_DATA.
            data = savedInstanceState.getParcelableArrayList<PlusDeal>(KEY_DATA)!!
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentPlusSingleDetailBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.run {
            putBoolean(KEY_ENABLE_TITLE, enableTitle)
            // Wrapped in an ArrayList because putParcelableArrayList needs that type, while data
            // is a read-only List.
            putParcelableArrayList(KEY_DATA, ArrayList(data))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        plusDetailAdapter = PlusDetailAdapter(data, enableTitle, context)
        if (enableTitle) {
            plusDetailAdapter.onUnveilClick = { plusDeal, _ ->
                if (Utils.isSubscription) {
                    rainingConfetti(view)
                    plusDeal.increment("discountCodesUnveiled")
                    plusDeal.saveEventually()
                } else {
                    plusDeal.increment("triesToUnveilWhileUnsubscribed")
                    plusDeal.saveEventually()
                    startActivity(Intent().apply {
                        setClassName(
                            requireContext(),
                            "com.fendebex.pulse.ui.subscriptions.PaywallActivity"
                        )
                        putExtra("from_key", 1367)
                    })
                    activity?.overridePendingTransition(
                        R.anim.slide_in_bottom_fast,
                        R.anim.slide_out_bottom_fast
                    )
                }
            }

        }
        plusDetailAdapter.onWebsiteClick = { plusDeal, link ->
            plusDeal.increment("websiteVisits")
            plusDeal.saveEventually()
            val webpage: Uri = if (!link.startsWith("http://") && !link.startsWith("https://")) {
                Uri.parse("https://$link")
            } else {
                Uri.parse(link)
            }
            val intent = Intent(Intent.ACTION_VIEW, webpage)
            context?.startActivity(intent)
        }
        binding.rcContent.layoutManager = LinearLayoutManager(context)
        binding.rcContent.adapter = plusDetailAdapter
    }

    private fun rainingConfetti(view: View) {
        context?.let {
            val konfettiView = KonfettiView(it)
            view.rootView.let { viewRoot ->
                (viewRoot as ViewGroup).addView(konfettiView)
            }
            konfettiView.build()
                .addColors(ContextCompat.getColor(it, R.color.SBPurpleDark))
                .setDirection(0.0, 359.0)
                .setSpeed(2f, 3f)
                .setFadeOutEnabled(true)
                .setTimeToLive(2000L)
                .addShapes(Shape.Square, Shape.Circle)
                .addSizes(Size(12))
                .setPosition(-50f, view.rootView.width + 50f, -50f, -50f)
                .streamFor(600, 1000L)
            // Removal waits 3000 ms: 1000 ms of streaming plus the 2000 ms time to live, so the
            // last particles fade before the view goes.
            konfettiView.postDelayed({ (konfettiView.parent as? ViewGroup)?.removeView(konfettiView) }, 1000L + 2000L)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(data: List<PlusDeal>, enableTitle: Boolean) = PlusSingleFragment().apply {
            // The fields are assigned directly, without fragment arguments. Only
            // onSaveInstanceState carries them across recreation.
            this.data = data
            this.enableTitle = enableTitle
        }

        const val KEY_ENABLE_TITLE = "enableTitle"
        const val KEY_DATA = "data"
    }

}
