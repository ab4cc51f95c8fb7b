/*
 * Shows an active device protection plan for a device passed in through the fragment arguments.
 * onCreate reads the device and sets up the toolbar title from it. onViewCreated looks up the plan
 * and writes its purchase date, coverage end date and description into one text view, ending with
 * a tappable terms link. An animation view in the layout plays a bundled video and is paused,
 * resumed and stopped in step with the fragment lifecycle. Create the fragment with newInstance so
 * the device sits under the key that onCreate reads.
 */
package com.fendebex.pulse.ui.settings.device.fragments

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.fendebex.commons.R
import com.fendebex.commons.util.ColorsUtil
import com.fendebex.commons.util.WebUtils
import com.fendebex.commons.util.context.CommonAppContext
import com.fendebex.devices.SbDevice
import com.fendebex.devices.constants.DeviceNames
import com.fendebex.pulse.databinding.FragmentProtectionplanactiveBinding
import com.fendebex.pulse.ui.common.views.AppSettingsToolbarConfigurator
import com.fendebex.pulse.ui.settings.device.fragments.utils.SettingsUrls
import com.fendebex.pulse.ui.settings.device.models.DeviceProtectionPlan
import com.fendebex.pulse.utilities.LinkClickableSpan

import java.text.SimpleDateFormat

class ProtectionPlanActiveFragment : Fragment() {
    /**
     * Null when the arguments hold no device. In that case the title is formatted with null and no
     * plan text is set.
     */
    var device: SbDevice? = null
    private lateinit var appSettingsToolbarConfigurator: AppSettingsToolbarConfigurator
    private lateinit var binding: FragmentProtectionplanactiveBinding

    /**
     * Chooses the light or dark highlight color based on whether the system theme is light. It is
     * recomputed on every read, and requireContext makes it valid only while the fragment is
     * attached.
     */
    @get:ColorInt
    private val highlightColor: Int
        get() = if (ColorsUtil.isSystemLight(CommonAppContext.context)) ContextCompat.getColor(requireContext(),
            R.color.defaultHighlightColorLight) else ContextCompat.getColor(
            requireContext(), R.color.defaultHighlightColorDark)

    /**
     * Joins mainPart, a space, accentPart and a period, then makes accentPart a colored link that
     * opens the protection plan terms in a Chrome custom tab. Example: a 10-character mainPart
     * with accent "Terms" gives 17 characters, and both spans cover indices 11 to 16 (exclusive).
     */
    private fun setSpannableString(mainPart: String, accentPart: String) {
        // The link covers the accent part only, without the leading space and the trailing period
        val linkStartIndex = mainPart.length + 1
        val ssb = SpannableStringBuilder(mainPart + " " + accentPart + ".")
        // Flag 33 equals Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at either edge of the
        // link is not added to the span.
        ssb.setSpan(object : LinkClickableSpan() {
            override fun onClick(view: View) {
                WebUtils.loadInChromeCustomTab(requireContext(), SettingsUrls.PROTECTION_PLAN_TERMS_AND_CONDITIONS)
            }
        }, linkStartIndex, ssb.length - 1, 33)
        ssb.setSpan(ForegroundColorSpan(highlightColor), linkStartIndex, ssb.length - 1, 33)
        // A transparent highlight hides the tint shown while the link is pressed.
        // LinkMovementMethod is needed for the click span to receive taps.
        binding.tvDesc1.setHighlightColor(Color.TRANSPARENT)
        binding.tvDesc1.setMovementMethod(LinkMovementMethod.getInstance())
        binding.tvDesc1.setText(ssb, TextView.BufferType.SPANNABLE)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The key must match the one written by newInstance.
        this.device = arguments?.getParcelable<SbDevice>("DEVICE")
        val device = this.device
        val configuration = AppSettingsToolbarConfigurator.Configuration(getString(R.string.PROTECTION_PLAN_TITLE, if (device != null) DeviceNames.getScreenTitle(device) else null), com.fendebex.pulse.R.drawable.ic_baseline_arrow_back_24)
        val requireActivity: Activity = requireActivity()
        this.appSettingsToolbarConfigurator = AppSettingsToolbarConfigurator(requireActivity, configuration)
        // Registered as a lifecycle observer so it follows this fragment's later lifecycle events.
        // It is built here because requireActivity needs the fragment to be attached.
        lifecycle.addObserver(this.appSettingsToolbarConfigurator)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentProtectionplanactiveBinding.inflate(inflater, container, false)
        // The binding is held in a lateinit field. The lifecycle callbacks below and onViewCreated
        // read it, so they must run after this method.
        this.binding = binding
        return binding.root
    }

    override fun onPause() {
        super.onPause()
        this.binding.amProtectionPlan.onPause()
    }

    override fun onResume() {
        super.onResume()
        this.binding.amProtectionPlan.onResume()
    }

    override fun onStop() {
        super.onStop()
        this.binding.amProtectionPlan.stop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val device = this.device
        // If there is no device or no plan, the description keeps its layout content, but the
        // video is still set up.
        val deviceProtectionPlan = if (device != null) DeviceProtectionPlan.getDeviceProtectionPlan(device) else null

        if (deviceProtectionPlan != null) {
            // This pattern gives an abbreviated month, an unpadded day and a four-digit year in
            // the default locale.
            val formatter = SimpleDateFormat("MMM d, yyyy")
            val purchaseDate = getString(R.string.PROTECTION_PLAN_PURCHASE_DATE, formatter.format(deviceProtectionPlan.startDate))
            val coverageUntil = getString(R.string.PROTECTION_PLAN_COVERAGE_UNTIL, formatter.format(deviceProtectionPlan.endDate))
            val fullString = purchaseDate + "\n" + coverageUntil + "\n\n" + getString(R.string.CORE_TWO_PROTECT_PAGE_SUBTITLE) + "\n\n" + getString(R.string.PROTECTION_PLAN_LEARN_MORE)
            val highlight = getString(R.string.PAYWALL_TERMS_BUTTON_TITLE)
            setSpannableString(fullString, highlight)
        }
        this.binding.amProtectionPlan.setVideoFromAssets("protection_plan_transparent.mp4")
        this.binding.amProtectionPlan.setAutoPlayAfterResume(true)
    }

    companion object {
        /**
         * Stores the device, which may be null, under the "DEVICE" key that onCreate reads.
         */
        fun newInstance(device: SbDevice?): ProtectionPlanActiveFragment {
            val fragment = ProtectionPlanActiveFragment()
            val arguments = Bundle()
            fragment.setArguments(arguments)
            arguments.putParcelable("DEVICE", device)
            return fragment
        }
    }
}
