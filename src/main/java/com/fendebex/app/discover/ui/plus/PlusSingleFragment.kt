/*
 * Lists one set of deals in a RecyclerView through PlusDetailAdapter and handles its clicks.
 * newInstance sets data and enableTitle directly on the instance, and onSaveInstanceState and
 * onCreate carry them across recreation through the bundle. A website click counts a visit and
 * opens the link in a browser. When enableTitle is true, an unveil click also counts an event and
 * then either rains confetti for subscribers or opens the paywall screen.
 */
package com.fendebex.app.discover.ui.plus

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.fendebex.app.discover.R
import com.fendebex.app.discover.repository.model.PlusDeal
import com.fendebex.app.discover.utils.Utils

import java.util.ArrayList

import nl.dionsegijn.konfetti.KonfettiView
import nl.dionsegijn.konfetti.models.Shape
import nl.dionsegijn.konfetti.models.Size

class PlusSingleFragment : Fragment() {

    private var enableTitle: Boolean = false
    private lateinit var plusDetailAdapter: PlusDetailAdapter
    private var data: MutableList<PlusDeal> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fields set by newInstance live only on that instance, so after the system recreates the
        // fragment they come back only from here; a saved bundle without "data" makes the !!
        // throw.
        savedInstanceState?.let {
            enableTitle = savedInstanceState.getBoolean("enableTitle")
            data = savedInstanceState.getParcelableArrayList("data")!!
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("enableTitle", enableTitle)
        outState.putParcelableArrayList("data", ArrayList(data))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_plus_single_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        plusDetailAdapter = PlusDetailAdapter(data, enableTitle, context)

        // Only the list built with enableTitle true gets an unveil handler; in the other list
        // onUnveilClick is never assigned.
        if (enableTitle) {
            plusDetailAdapter.onUnveilClick = { plusDeal: PlusDeal, _: Int ->
                if (Utils.isSubscription) {
                    rainingConfetti(view)
                    // saveEventually stores the incremented counter once the Parse client can
                    // reach the server, so the click does not wait on the network.
                    plusDeal.increment("discountCodesUnveiled")
                    plusDeal.saveEventually()
                } else {
                    plusDeal.increment("triesToUnveilWhileUnsubscribed")
                    plusDeal.saveEventually()
                    val intent = Intent().apply {
                        // The paywall screen is opened by a class name string, so renaming that
                        // activity is not caught at compile time.
                        setClassName(requireContext(), "com.fendebex.pulse.ui.subscriptions.PaywallActivity")
                    }
                    startActivity(intent)
                    activity?.overridePendingTransition(R.anim.slide_in_bottom_fast, R.anim.slide_out_bottom_fast)
                }
            }
        }
        plusDetailAdapter.onWebsiteClick = { plusDeal: PlusDeal, website: String ->
            plusDeal.increment("websiteVisits")
            plusDeal.saveEventually()
            val endWebsite: String = if (!website.startsWith("http://") && !website.startsWith("https://")) {
                "https://$website"
            } else {
                website
            }
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(endWebsite))
            context?.startActivity(browserIntent)
        }
        val linearLayoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rc_content).layoutManager = linearLayoutManager
        requireView().findViewById<RecyclerView>(R.id.rc_content).adapter = plusDetailAdapter
    }

    private fun rainingConfetti(view: View) {
        val context = getContext() ?: return
        val konfettiView = KonfettiView(context)
        (view.rootView as ViewGroup).addView(konfettiView)
        konfettiView.build()
                .addColors(ContextCompat.getColor(context, R.color.SBPurpleDark))
                .setDirection(0.0, 359.0)
                .setSpeed(2f, 3f)
                .setFadeOutEnabled(true)
                .setTimeToLive(2000L)
                .addShapes(Shape.Square, Shape.Circle)
                .addSizes(Size(12))
                .setPosition(-50f, view.rootView.width + 50f, -50f, -50f)
                .streamFor(600, 1000L)
        // The view is removed after 3000 ms, which is the 1000 ms stream plus the 2000 ms particle
        // lifetime, so the last particles can fade out before it goes.
        konfettiView.postDelayed({ (konfettiView.parent as? ViewGroup)?.removeView(konfettiView) }, 1000L + 2000L)
    }

    companion object {
        @JvmStatic
        fun newInstance(
            data: MutableList<PlusDeal>,
            enableTitle: Boolean
        ): PlusSingleFragment {
            return PlusSingleFragment().apply {
                this.data = data
                this.enableTitle = enableTitle
            }
        }
    }
}
