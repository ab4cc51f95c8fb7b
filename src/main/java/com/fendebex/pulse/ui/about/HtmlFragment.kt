package com.fendebex.pulse.ui.about

import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.fendebex.analytics.SbAnalytics
import com.fendebex.commons.R
import com.fendebex.commons.util.ContextUtils
import com.fendebex.commons.util.SbLog
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.pulse.databinding.FragmentHtmlBinding
import com.fendebex.pulse.utilities.Utils
import java.io.IOException
import kotlin.text.Charsets

class HtmlFragment : Fragment() {

    /**
     * Shows an HTML asset under a bold action bar title. For the About screen it also shows the
     * analytics opt-out switch.
     */
    lateinit var binding: FragmentHtmlBinding

    /**
     * Called to have the fragment instantiate its user interface view.
     *
     * @param inflater The LayoutInflater object that can be used to inflate any views in the fragment.
     * @param container The parent view that the fragment's UI should be attached to.
     * @param savedInstanceState A Bundle containing the fragment's previously saved state.
     * @return The fragment's user interface view.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentHtmlBinding.inflate(layoutInflater)
        return binding.root
    }

    /**
     * Called immediately after onCreateView has returned, but before any saved state has been restored into the view.
     * This method is called to do any final preparation of the fragment's view, such as setting up listeners on view objects.
     *
     * @param view The view returned by onCreateView.
     * @param savedInstanceState A Bundle containing the fragment's previously saved state.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Files are read from the assets "html/" folder, e.g. "about.html" becomes
        // "html/about.html".
        val htmlFile = "html/" + arguments?.getString(HTML_FILE)
        val title = arguments?.getString(TITLE).orEmpty()

        // The host must be an AppCompatActivity, otherwise this cast throws.
        val activity = activity as AppCompatActivity
        val actionBar: ActionBar? = activity.supportActionBar
        if (actionBar !== null) {
            actionBar.setDisplayHomeAsUpEnabled(true)

            // The span covers the whole title. An empty title gives a zero-length span.
            val spannableTitle = SpannableStringBuilder(title)
            spannableTitle.setSpan(
                StyleSpan(Typeface.BOLD),
                0,
                title.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            actionBar.title = spannableTitle
        }
        // Needed so links in the rendered HTML respond to taps.
        binding.textView.movementMethod = LinkMovementMethod.getInstance()

        try {
            val inputStream = (activity as AppCompatActivity).assets.open(htmlFile)
            val buffer = ByteArray(inputStream.available())
            inputStream.read(buffer)
            inputStream.close()
            // Asset files are decoded as UTF-8.
            val decodedString = String(buffer, Charsets.UTF_8)

            binding.textView.text = Utils.fromHtml(decodedString)
        } catch (e: IOException) {
            SbLog.log(e)
        }

        // The opt-out controls appear only when the title equals the localized About menu string.
        if (title == ContextUtils.getStringRes(context, R.string.ABOUT_MENU_ITEM)) {
            binding.analyticsOptOutLayout.visibility = View.VISIBLE

            // When the preference was never set, the user counts as not opted out.
            binding.analyticsOptOutSwitch.isChecked = SharedPreferencesUtils.getBoolean(context, "analytics_opt_out", false)
            binding.analyticsOptOutSwitch.setOnCheckedChangeListener { compoundButton, isChecked ->
                if (compoundButton.isPressed) {
                    SharedPreferencesUtils.setBoolean(context, "analytics_opt_out", isChecked)
                    // Analytics is told only while the fragment still has a context.
                    context?.applicationContext?.let { SbAnalytics.userOptOutValueChanged(it, isChecked) }
                }
            }
        }
    }

    companion object {
        /**
         * Both values go into the arguments so they survive fragment recreation.
         */
        fun newInstance(htmlFile: String, title: String): HtmlFragment {
            val fragment = HtmlFragment()
            val args = Bundle()
            args.putString(HTML_FILE, htmlFile)
            args.putString(TITLE, title)
            fragment.arguments = args
            return fragment
        }

        private const val HTML_FILE = "html_file"
        private const val TITLE = "title"
    }

}
