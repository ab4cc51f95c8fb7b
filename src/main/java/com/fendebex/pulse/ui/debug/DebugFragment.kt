package com.fendebex.pulse.ui.debug

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.fendebex.commons.recyclerview.DividerDecoration
import com.fendebex.devices.SbDevice
import com.fendebex.pulse.R
import com.fendebex.pulse.utilities.Utils
import kotlin.jvm.JvmStatic
import com.fendebex.commons.R as CommonsR

/**
 * DebugFragment
 *
 * Shows calibration tools for the [SbDevice] passed in the fragment arguments (`"DEVICE"`).
 *
 * Behavior:
 * - Sets up the RecyclerView with [DebugCalibrationAdapter]:
 *   - Row 1: “Motor recalibration” → shows motor calibration dialog (affirmative calls listener).
 *   - Row 3: “Capacitive touch recalibration” → shows touch calibration dialog if supported.
 *   - Other rows show descriptions / “unsupported device” note depending on firmware.
 * - If the device firmware is below the minimum for Capacitive Touch support, the touch
 *   row is greyed out and not clickable.
 *
 * Communication with host Activity:
 * - On attach, the Activity must implement [DebugInteractionListener]; otherwise
 *   [Utils.throwClassCastException] is called.
 * - Motor recalibration → [DebugInteractionListener.onMotorRecalibrated] with the device
 *   MAC address.
 * - Touch recalibration → [DebugInteractionListener.onCapSenseRecalibrated] with the device
 *   MAC address.
 *
 * Lifecycle & resource management:
 * - `motorCalibDialog` and `touchCalibDialog` are dismissed and nulled in [onDestroyView].
 * - The [RecyclerView.Adapter] is cleared (`adapter = null`) on destroy.
 */
class DebugFragment : Fragment() {

    /**
     * The host activity must implement this, and onAttach enforces it.
     */
    interface DebugInteractionListener {
        fun onMotorRecalibrated(macAddress: String)
        fun onCapSenseRecalibrated(macAddress: String)
    }

    companion object {
        /**
         * Factory that attaches a [SbDevice] to the fragment arguments.
         */
        @JvmStatic
        fun newInstance(device: SbDevice): DebugFragment = DebugFragment().apply {
            // The key must match the one read in onCreate.
            arguments = Bundle().apply { putParcelable("DEVICE", device) }
        }
    }

    private var listener: DebugInteractionListener? = null
    private var motorCalibDialog: MaterialDialog? = null
    private var touchCalibDialog: MaterialDialog? = null

    private lateinit var device: SbDevice
    private var recyclerView: RecyclerView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws IllegalArgumentException when the argument is missing. The lateinit device is
        // read in onCreateView and in the dialogs, so it must be set here.
        requireNotNull(arguments?.getParcelable<SbDevice>("DEVICE")) { "DebugFragment requires a device argument" }
            .let { device = it }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_debug, container, false)

        (activity as? AppCompatActivity)?.supportActionBar?.setTitle(CommonsR.string.DEBUG)

        view.findViewById<RecyclerView>(R.id.recyclerView).apply {
            // The item count is always five, so content changes never resize the list.
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(context)
            addItemDecoration(DividerDecoration(context, false))
            adapter = DebugCalibrationAdapter(
                device,
                onMotorCalibration = ::showMotorCalibrationDialog,
                onTouchCalibration = ::showTouchCalibrationDialog
            )

            // Kept so that onDestroyView can detach the adapter.
            recyclerView = this
        }

        return view
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // onAttach runs before onCreate, so a host that does not implement the listener fails
        // before any view is built.
        listener = activity as? DebugInteractionListener
        if (listener == null) {
            Utils.throwClassCastException(
                activity,
                "must implement DebugInteractionListener"
            )
        }
    }

    override fun onDetach() {
        // Dialog callbacks use listener?., so a button press that arrives after detach is dropped.
        listener = null
        super.onDetach()
    }

    private fun showMotorCalibrationDialog() {
        motorCalibDialog = MaterialDialog.Builder(requireContext())
            .title(CommonsR.string.DEVICE_SETTINGS_ALERT_TITLE_MOTOR_RECALIBRATION)
            .content(CommonsR.string.DEVICE_SETTINGS_ALERT_MESSAGE_MOTOR_RECALIBRATION)
            .positiveText(CommonsR.string.DEVICE_SETTINGS_ALERT_MOTOR_CALIBRATION_AFFIRMATIVE)
            .onPositive { _, _ -> listener?.onMotorRecalibrated(device.macAddress) }
            .negativeText(CommonsR.string.GENERAL_DECLINE)
            .show()
    }

    private fun showTouchCalibrationDialog() {
        touchCalibDialog = MaterialDialog.Builder(requireContext())
            .title(CommonsR.string.DEVICE_SETTINGS_TROUBLESHOOTING_MENU_ITEM_TITLE_CAPACITIVE_TOUCH_RECALIBRATION)
            .content(CommonsR.string.DEVICE_SETTINGS_ALERT_MESSAGE_MOTOR_RECALIBRATION)
            .positiveText(CommonsR.string.DEVICE_SETTINGS_ALERT_MOTOR_CALIBRATION_AFFIRMATIVE)
            .onPositive { _, _ -> listener?.onCapSenseRecalibrated(device.macAddress) }
            .negativeText(CommonsR.string.GENERAL_DECLINE)
            .show()
    }

    override fun onDestroyView() {
        // Dismissing here keeps a dialog that is still shown from outliving the fragment's view.
        motorCalibDialog?.dismiss()
        motorCalibDialog = null

        touchCalibDialog?.dismiss()
        touchCalibDialog = null

        // The adapter holds the device and method references to this fragment, and detaching it
        // lets the RecyclerView drop them.
        recyclerView?.adapter = null
        recyclerView = null

        super.onDestroyView()
    }
}
