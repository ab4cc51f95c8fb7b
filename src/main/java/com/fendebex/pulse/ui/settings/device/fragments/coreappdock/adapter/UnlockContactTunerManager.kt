/*
 * Runs the contact tuner unlock for a single connected Core2 or Spark wearable and builds the app
 * dock list that shows the unlocked tuner. presentUnlockAlert runs its preconditions and shows a
 * code-entry dialog, and its positive button hands the text to checkCode. checkCode looks the code
 * up in Parse and, if the code is unclaimed, launches ContactTunerManualClaimCoordinator on
 * claimScope. The coordinator is given callbacks that write the device serial onto the code object
 * (submitContactTunerClaim, falling back to verifyContactTunerClaim) and that restore the app dock
 * through MainService. A successful restore is published to DeviceRepository and both device
 * LiveData lists. getContactTunerUnlockedList reorders app dock items independently of that flow.
 */
package com.fendebex.pulse.ui.settings.device.fragments.coreappdock.adapter

import android.app.Activity
import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.parse.ParseObject
import com.parse.ParseQuery
import com.fendebex.commons.R
import com.fendebex.commons.parse.sendErrorToFireBase
import com.fendebex.commons.util.ContextUtils
import com.fendebex.commons.util.context.CommonAppContext
import com.fendebex.commons.util.material_dialogs.BasicMaterialDialog
import com.fendebex.commons.util.material_dialogs.InputMaterialDialog
import com.fendebex.devices.CoreDevice
import com.fendebex.devices.SbDevice
import com.fendebex.devices.constants.CoreProductIdentifier
import com.fendebex.pulse.data.model.singleton.ConnectedDevicesLiveData
import com.fendebex.pulse.data.model.singleton.DevicesInParseLiveData
import com.fendebex.pulse.services.ContactTunerPendingRestoreStore
import com.fendebex.pulse.services.MainService
import com.fendebex.pulse.services.awaitContactTunerInAppDock
import com.fendebex.pulse.ui.metronome.MainActivity
import com.fendebex.pulse.ui.metronome.dialogs.LearnIntroductionDialog
import com.fendebex.pulse.ui.settings.SettingsActivity
import com.fendebex.pulse.ui.settings.device.DeviceRepository
import com.fendebex.pulse.ui.settings.device.fragments.coreappdock.model.app_dock.AppDockModel
import com.fendebex.pulse.ui.settings.device.fragments.coreappdock.utils.AppDockItems
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * All behaviour lives in the companion object, so callers use the class name and never create an
 * instance.
 */
class UnlockContactTunerManager {

    companion object {

        /**
         * The Parse class that holds unlock codes; both the code lookup in checkCode and the
         * read-back in verifyContactTunerClaim query it.
         */
        private const val CONTACT_TUNER_UNLOCK_CLASS = "CoreContactTunerUnlockCode"
        /**
         * A code object whose value here is null is free to claim; claiming writes the target
         * device's serial number into it.
         */
        private const val SERIAL_NUMBER_FIELD = "serialNumber"
        /**
         * Input must have exactly this length before any network lookup happens, so a 7-character
         * entry is rejected locally without a query.
         */
        private const val codeLength = 8
        /**
         * SupervisorJob keeps one failed claim coroutine from cancelling the others, and
         * Main.immediate keeps coordinator callbacks and LiveData writes on the main thread. The
         * scope belongs to the companion, not to an activity, so a claim keeps running after the
         * activity goes away; that is why every result path checks canReceiveUnlockResult.
         */
        private val claimScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

        /**
         * Checks run in a fixed order, and the first failure shows one error dialog and returns:
         * no internet, no usable MainService, a device already unlocked, no eligible device, or
         * more than one eligible device. Only when every check passes does the code-entry dialog
         * appear. unlockSuccess is invoked later, only after a completed claim.
         */
        fun presentUnlockAlert(
            activity: Activity,
            menuBytes: ArrayList<Byte> = ArrayList(),
            showSuccessDialog: Boolean = true,
            unlockSuccess: () -> Unit
        ) {
            // Connectivity is checked before anything else because the code lookup needs Parse.
            val isConnected = ContextUtils.isConnected(activity)

            if (!isConnected) {
                presentNoInternetErrorDialog(activity)
                return
            }

            // The unlock needs a MainService that is not destroyed.
            val mainService = mainService(activity)
                ?.takeIf { canAcceptUnlockTransaction(it) }
                ?: run {
                    // A missing or destroyed service is reported with the same dialog as having no
                    // wearable connected.
                    presentNoWearableErrorAlert(activity)
                    return
            }

            // First: if any wearable already advertises an unlocked tuner, block.
            val connected = connectedDevices()
            // This check covers every connected device, including Core1, so one unlocked device
            // blocks the whole flow.
            if (connected.any { it.isContactTunerUnlocked }) {
                presentAlreadyUnlockedError(activity)
                return
            }

            // Next: Core1 check and selection of exactly one dock-backed Core2/Spark.
            val core2DeviceList = connected.filterIsInstance<CoreDevice>()
                .filter {
                    // Core2 and Spark both count as eligible; Core1 is handled separately below.
                    it.productIdentifer == CoreProductIdentifier.CORE2 ||
                            it.productIdentifer == CoreProductIdentifier.SPARK
                }

            // With no eligible device, a connected Core1 gets the "not supported" message and
            // anything else gets "no wearable".
            if (core2DeviceList.isEmpty()) {
                // A connected Core 1 does not support the contact tuner
                if (connected.any { it is CoreDevice && it.productIdentifer == CoreProductIdentifier.CORE }) {
                    presentWearableNotSupportedError(activity)
                } else {
                    presentNoWearableErrorAlert(activity)
                }
                return
            }
            // A code binds to one serial number, so two eligible devices (for example a Core2 and
            // a Spark) stop the flow instead of guessing.
            if (core2DeviceList.size != 1) {
                presentMultipleWearablesError(activity)
                return
            }

            // The MAC and serial are captured now; connectedDevice later finds the device again by
            // both, so a disconnect or a swapped device stops the claim.
            val unlockTarget = core2DeviceList.single().let { device ->
                UnlockTarget(
                    macAddress = device.macAddress,
                    serialNumber = device.serialNumber
                )
            }

            val alertTitle = activity.getString(R.string.UNLOCK_CONTACT_TUNING_ALERT_TITLE)
            val alertMessage = activity.getString(R.string.UNLOCK_CONTACT_TUNING_ALERT_MESSAGE)
            val unlockAlertHint = activity.getString(R.string.HOME_DONATION_ENTER_CODE_ALERT_INPUT_TEXT_PLACEHOLDER)
            val actionPositive = activity.getString(R.string.REDEEM_ALERT_ACTION)
            val actionNegative = activity.getString(R.string.GENERAL_DECLINE)

            val materialDialog = InputMaterialDialog.getInstance(
                title = alertTitle,
                description = alertMessage,
                icon = com.fendebex.pulse.R.drawable.ic_tuner_icon,
                action1Title = actionPositive,
                action2Title = actionNegative,
                hintTitle = unlockAlertHint
            )

            // The listener receives the typed text and passes it to checkCode along with the
            // captured target.
            materialDialog.setActionPositiveClickListener {
                checkCode(activity, unlockTarget, it, showSuccessDialog, unlockSuccess)
            }

            // The dialog needs supportFragmentManager, so any other Activity type shows nothing.
            if (activity is AppCompatActivity) {
                materialDialog.show(activity.supportFragmentManager, "presentUnlockAlert")
            }
        }

        // Error dialogs

        private fun presentNoInternetErrorDialog(activity: Activity, positiveListener: (() -> Unit)? = null) {
            val dialog = BasicMaterialDialog.getInstance(
                title = activity.getString(R.string.GENERAL_ALERT_TITLE_NO_INTERNET),
                description = activity.getString(R.string.GENERAL_ALERT_MESSAGE_NO_INTERNET),
                action1Title = activity.getString(R.string.GENERAL_ACKNOWLEDGE)
            )

            if (activity is AppCompatActivity) {
                dialog.show(activity.supportFragmentManager, "presentNoInternetErrorDialog")
            }
        }

        /**
         * Every rejection in checkCode uses this dialog: wrong length, lookup error, no match, an
         * already claimed code, and each non-completed claim outcome.
         */
        private fun presentCodeIncorrectErrorAlert(activity: Activity, positiveListener: (() -> Unit)? = null) {
            val dialog = BasicMaterialDialog.getInstance(
                title = activity.getString(R.string.UNLOCKING_CONTACT_TUNER_FAILED_ALERT_TITLE),
                description = activity.getString(R.string.INCORRECT_UNLOCK_CODE_MESSAGE),
                icon = R.drawable.ic_dialog_fail,
                action1Title = activity.getString(R.string.GENERAL_ACKNOWLEDGE)
            )

            if (activity is AppCompatActivity) {
                dialog.show(activity.supportFragmentManager, "presentCodeIncorrectErrorAlert")
            }
        }

        /**
         * The success dialog appears only on MainActivity; from SettingsActivity nothing is shown,
         * even when showSuccessDialog is true.
         */
        private fun presentContactTunerSuccessfullyUnlocked(activity: Activity, positiveListener: (() -> Unit)? = null) {
            val title= activity.getString(R.string.CONTACT_TUNING_SUCCESS_UNLOCKED_TITLE)
            val message= activity.getString(R.string.CONTACT_TUNING_SUCCESS_UNLOCKED_MESSAGE)
            if (activity is MainActivity) {
                LearnIntroductionDialog.newInstance(null,
                    title = title,
                    message = message,
                    iconRes = com.fendebex.pulse.R.drawable.im_contact_tuner_unlck
                ).show(activity.supportFragmentManager,"")
            }
        }

        /**
         * Shown for a missing or destroyed MainService as well as for a missing wearable.
         */
        private fun presentNoWearableErrorAlert(activity: Activity, positiveListener: (() -> Unit)? = null) {
            val dialog = BasicMaterialDialog.getInstance(
                title = activity.getString(R.string.UNLOCKING_CONTACT_TUNER_FAILED_ALERT_TITLE),
                description = activity.getString(R.string.NO_WEARABLE_TO_UNLOCK_CONNECTED_MESSAGE),
                icon = R.drawable.ic_dialog_fail,
                action1Title = activity.getString(R.string.GENERAL_ACKNOWLEDGE)
            )

            if (activity is AppCompatActivity) {
                dialog.show(activity.supportFragmentManager, "presentNoWearableErrorAlert")
            }
        }

        /**
         * Shown when more than one Core2 or Spark is connected at once.
         */
        private fun presentMultipleWearablesError(activity: Activity, positiveListener: (() -> Unit)? = null) {
            val dialog = BasicMaterialDialog.getInstance(
                title = activity.getString(R.string.UNLOCKING_CONTACT_TUNER_FAILED_ALERT_TITLE),
                description = activity.getString(R.string.MULTIPLE_CONNECTED_ERROR_MESSAGE),
                icon = R.drawable.ic_dialog_fail,
                action1Title = activity.getString(R.string.GENERAL_ACKNOWLEDGE)
            )

            if (activity is AppCompatActivity) {
                dialog.show(activity.supportFragmentManager, "presentMultipleWearablesError")
            }
        }

        /**
         * Uses the general icon rather than the fail icon because an already unlocked device is
         * not treated as an error.
         */
        private fun presentAlreadyUnlockedError(activity: Activity, positiveListener: (() -> Unit)? = null) {
            val dialog = BasicMaterialDialog.getInstance(
                title = activity.getString(R.string.ALREADY_SUPPORTED_CONTACT_TUNER_TITLE),
                description = activity.getString(R.string.ALREADY_SUPPORTED_CONTACT_TUNER_MESSAGE),
                icon = R.drawable.ic_dialog_material_general,
                action1Title = activity.getString(R.string.GENERAL_ACKNOWLEDGE)
            )

            if (activity is AppCompatActivity) {
                dialog.show(activity.supportFragmentManager, "presentAlreadyUnlockedError")
            }
        }

        /**
         * Also used by checkCode when the service or the device disappears while the code lookup
         * is running.
         */
        private fun presentWearableNotSupportedError(activity: Activity, positiveListener: (() -> Unit)? = null) {
            val dialog = BasicMaterialDialog.getInstance(
                title = activity.getString(R.string.UNLOCKING_CONTACT_TUNER_FAILED_ALERT_TITLE),
                description = activity.getString(R.string.WEARABLE_DOES_NOT_SUPPORT_CONTACT_TUNER_MESSAGE),
                icon = R.drawable.ic_dialog_fail,
                action1Title = activity.getString(R.string.GENERAL_ACKNOWLEDGE)
            )

            if (activity is AppCompatActivity) {
                dialog.show(activity.supportFragmentManager, "presentWearableNotSupportedError")
            }
        }

        /**
         * Validates the code locally, looks it up in Parse, rejects it if it is already claimed,
         * then confirms that the service and device are still available before launching the claim
         * coroutine. The Parse callback can arrive after the activity has stopped, so each dialog
         * is guarded by canReceiveUnlockResult.
         */
        private fun checkCode(
            activity: Activity,
            target: UnlockTarget,
            inputCode: String,
            showSuccessDialog: Boolean,
            onSuccess: () -> Unit
        ) {
            // The length test alone rejects empty input too, since empty text never has length 8.
            if (inputCode.isEmpty() || inputCode.length != codeLength) {
                presentCodeIncorrectErrorAlert(activity)
                return
            }

            // The code is matched exactly, and only the first returned object is used.
            val query = ParseQuery.getQuery<ParseObject>(CONTACT_TUNER_UNLOCK_CLASS)
            query.whereEqualTo("unlockCode", inputCode)
            query.findInBackground { codeObjects, error ->
                if (error != null) {
                    if (canReceiveUnlockResult(activity)) {
                        presentCodeIncorrectErrorAlert(activity)
                    }
                    return@findInBackground
                }

                val tunerCode = codeObjects?.firstOrNull()

                if (tunerCode == null) {
                    if (canReceiveUnlockResult(activity)) {
                        presentCodeIncorrectErrorAlert(activity)
                    }
                    return@findInBackground
                }

                // Any non-null serial counts as claimed, even one equal to the target's own
                // serial.
                val existingSerial = tunerCode.get(SERIAL_NUMBER_FIELD)

                // The code has already been claimed by a device
                if (existingSerial != null) {
                    if (canReceiveUnlockResult(activity)) {
                        presentCodeIncorrectErrorAlert(activity)
                    }
                    return@findInBackground
                }

                // The service and device are read again because either can change while the query
                // is in flight.
                val mainService = mainService(activity)
                    ?.takeIf { canAcceptUnlockTransaction(it) }
                val macAddr = connectedDevice(target)

                if (!canReceiveUnlockResult(activity) ||
                    mainService == null ||
                    macAddr == null
                ) {
                    // Failures caused by the activity itself show nothing; failures caused by a
                    // lost service or device show "not supported".
                    if (canReceiveUnlockResult(activity)) {
                        presentWearableNotSupportedError(activity)
                    }
                    return@findInBackground
                }
                // A fresh coordinator is built for each claim, sharing the restore store obtained
                // from this activity's context.
                val coordinator = ContactTunerManualClaimCoordinator(
                    ContactTunerPendingRestoreStore.shared(activity)
                )
                claimScope.launch {
                    // The coordinator receives the serial and three callbacks: canSubmit gates
                    // submission on a live service and the same device still being connected,
                    // submitClaim writes the serial, and restoreAppDock applies the tuner. Its
                    // outcome alone decides which dialog appears.
                    when (coordinator.execute(
                        serialNumber = target.serialNumber,
                        canSubmit = {
                            canAcceptUnlockTransaction(mainService) && connectedDevice(target) != null
                        },
                        submitClaim = { markSubmitted ->
                            submitContactTunerClaim(tunerCode, target, markSubmitted)
                        },
                        restoreAppDock = {
                            val claimedDevice = connectedDevice(target)
                            if (!canAcceptUnlockTransaction(mainService) || claimedDevice == null) {
                                // The restore fails if the service has been destroyed or the
                                // device is no longer found by its MAC and serial.
                                false
                            } else {
                                // Suspends until the service reports whether the tuner was applied
                                // to the app dock for this MAC.
                                val applied = mainService.awaitContactTunerInAppDock(claimedDevice.macAddress)
                                if (applied) {
                                    // The device flag and the shared projection are updated only
                                    // after the service confirms the change.
                                    claimedDevice.isContactTunerUnlocked = true
                                    publishContactTunerUnlockedProjection(claimedDevice)
                                }
                                applied
                            }
                        }
                    )) {
                        // If the activity can no longer receive results, a completed claim is
                        // silent and onSuccess is skipped.
                        ContactTunerManualClaimOutcome.COMPLETED -> {
                            if (canReceiveUnlockResult(activity)) {
                                if (showSuccessDialog) presentContactTunerSuccessfullyUnlocked(activity)
                                onSuccess()
                            }
                        }
                        // All three unsuccessful outcomes show the same incorrect-code dialog.
                        ContactTunerManualClaimOutcome.REJECTED,
                        ContactTunerManualClaimOutcome.PREPARATION_FAILED,
                        ContactTunerManualClaimOutcome.CLAIM_STATUS_UNKNOWN -> {
                            if (canReceiveUnlockResult(activity)) {
                                presentCodeIncorrectErrorAlert(activity)
                            }
                        }
                        // A pending restore shows no dialog at all.
                        ContactTunerManualClaimOutcome.RESTORE_PENDING -> Unit
                    }
                }

            }
        }

        /**
         * Sets isContactTunerUnlocked on every record whose MAC matches, ignoring case, in the
         * repository and in both LiveData lists. Setting a LiveData value must happen on the main
         * thread, which claimScope provides.
         */
        internal fun publishContactTunerUnlockedProjection(device: CoreDevice) {
            DeviceRepository.updateDevice { current ->
                if (current.macAddress.equals(device.macAddress, ignoreCase = true)) {
                    current.isContactTunerUnlocked = true
                }
                current
            }
            ConnectedDevicesLiveData.get().let { liveData ->
                val snapshot = liveData.value.orEmpty()
                snapshot.forEach { tracked ->
                    if (tracked.macAddress.equals(device.macAddress, ignoreCase = true)) {
                        tracked.isContactTunerUnlocked = true
                    }
                }
                // Assigning a new list copy notifies observers; the mutated records themselves are
                // shared with the old list.
                liveData.value = snapshot.toList()
            }
            DevicesInParseLiveData.get().let { liveData ->
                val snapshot = liveData.value.orEmpty()
                snapshot.forEach { tracked ->
                    if (tracked.macAddress.equals(device.macAddress, ignoreCase = true)) {
                        tracked.isContactTunerUnlocked = true
                    }
                }
                liveData.value = snapshot.toList()
            }
        }

        /**
         * Wraps the callback-based Parse save in a suspending call. A clean save resolves to
         * CONFIRMED_OWNED, while a failed save is checked against the server before it resolves.
         */
        internal suspend fun submitContactTunerClaim(
            tunerCode: ParseObject,
            target: UnlockTarget,
            markSubmitted: () -> Unit
        ): ContactTunerClaimResolution = suspendCancellableCoroutine { continuation ->
            tunerCode.put(SERIAL_NUMBER_FIELD, target.serialNumber)
            // If saveInBackground throws synchronously, markSubmitted is skipped and the coroutine
            // fails with that exception.
            try {
                tunerCode.saveInBackground { error ->
                    if (error == null) {
                        // resumeIfActive protects against a continuation that was cancelled while
                        // the save was running.
                        continuation.resumeIfActive(ContactTunerClaimResolution.CONFIRMED_OWNED)
                    } else {
                        // The save may still have reached the server, so check the stored owner.
                        error.sendErrorToFireBase(CommonAppContext.context)
                        // The verification result, whether owned, unclaimed or unknown, becomes
                        // this function's return value.
                        verifyContactTunerClaim(tunerCode, target) { resolution ->
                            continuation.resumeIfActive(resolution)
                        }
                    }
                }
                // Mark the claim as submitted once the save has been handed to Parse.
                markSubmitted()
            } catch (error: Exception) {
                if (continuation.isActive) continuation.resumeWithException(error)
            }
        }

        /**
         * Reads the code object back by objectId and maps the result. A read whose serial equals
         * the target's gives CONFIRMED_OWNED, and any error other than 101 gives UNKNOWN. Every
         * other case gives CONFIRMED_UNCLAIMED: a 101 error, or a read whose serial differs or is
         * null. For example, a save that timed out but reached the server reads back the target
         * serial and gives CONFIRMED_OWNED.
         */
        internal fun verifyContactTunerClaim(
            tunerCode: ParseObject,
            target: UnlockTarget,
            onResolved: (ContactTunerClaimResolution) -> Unit
        ) {
            val objectId = tunerCode.objectId
            // Without an objectId the object cannot be read back, so ownership stays unknown.
            if (objectId.isNullOrBlank()) {
                onResolved(ContactTunerClaimResolution.UNKNOWN)
                return
            }
            val query = ParseQuery.getQuery<ParseObject>(CONTACT_TUNER_UNLOCK_CLASS)
            query.getInBackground(objectId) { object_, error ->
                onResolved(
                    when {
                        error == null &&
                            object_?.getString(SERIAL_NUMBER_FIELD) == target.serialNumber ->
                            ContactTunerClaimResolution.CONFIRMED_OWNED
                        // com.parse.ParseException.OBJECT_NOT_FOUND.
                        error != null && error.code != 101 ->
                            ContactTunerClaimResolution.UNKNOWN
                        else -> ContactTunerClaimResolution.CONFIRMED_UNCLAIMED
                    }
                )
            }
        }

        /**
         * Resuming a continuation twice throws an exception; a cancelled or already resumed
         * continuation is inactive, so the result is dropped.
         */
        internal fun CancellableContinuation<ContactTunerClaimResolution>.resumeIfActive(
            resolution: ContactTunerClaimResolution
        ) {
            if (isActive) resume(resolution)
        }

        /**
         * Only MainActivity and SettingsActivity expose a service; any other activity gets null,
         * which leads to the "no wearable" error.
         */
        private fun mainService(activity: Activity): MainService? = when (activity) {
            is MainActivity -> activity.mainService
            is SettingsActivity -> activity.mainService
            else -> null
        }

        /**
         * Any lifecycle state other than DESTROYED is accepted, including CREATED.
         */
        internal fun canAcceptUnlockTransaction(service: MainService): Boolean =
            service.lifecycle.currentState != Lifecycle.State.DESTROYED

        /**
         * singleOrNull returns null when there are no matches and also when there are several, so
         * two records with the same MAC and serial also count as "not connected".
         */
        internal fun connectedDevice(target: UnlockTarget): CoreDevice? =
            connectedDevices().filterIsInstance<CoreDevice>().singleOrNull { device ->
                device.macAddress.equals(target.macAddress, ignoreCase = true) &&
                    device.serialNumber == target.serialNumber &&
                    (device.productIdentifer == CoreProductIdentifier.CORE2 ||
                        device.productIdentifer == CoreProductIdentifier.SPARK)
            }

        /**
         * Needs a LifecycleOwner that is neither finishing nor destroyed and is at least STARTED,
         * so result dialogs are dropped while the activity is in the background.
         */
        internal fun canReceiveUnlockResult(activity: Activity): Boolean {
            val owner = activity as? LifecycleOwner ?: return false
            return !activity.isFinishing &&
                !activity.isDestroyed &&
                owner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)
        }

        // Core specific functions

        fun getContactTunerUnlockedList(device: CoreDevice, context: Context, menuBytes: ArrayList<Byte>): List<AppDockModel> {
            // Moves the item with id 3, or a new one if the list lacks it, to a fixed place. It
            // goes right after the index returned by microphoneTunerIncluded, otherwise right
            // before id 9, otherwise at the end. For example, [10, 3, 9] becomes [10, 9] after
            // removal and then [10, 3, 9] again. [3, 0, 9] becomes [0, 9], the scan meets id 0
            // first and returns -1, and insertion before 9 gives [0, 3, 9].
            val menuList = AppDockItems.getItemsList(device, context, menuBytes).toMutableList()
            val unlockItemIndex = menuList.indexOfFirst { it.id == 3 }
            val unlockedContactTuner =
                if (unlockItemIndex >= 0) {
                    // removeAt returns the removed model, so an existing item keeps its own
                    // fields.
                    menuList.removeAt(unlockItemIndex)
                } else {
                    val title = context.getString(R.string.APP_DOCK_CONTACT_TUNER)
                    AppDockModel(
                        id = 3,
                        title = title,
                        sectionType = 1002
                    )
                }
            val microphoneTunerIndex = microphoneTunerIncluded(menuList)
            val stroboscopeIndex = menuList.indexOfFirst { it.id == 9 }

            when {
                // Both indexes refer to the list after removal, so they are already shifted by the
                // removed item.
                microphoneTunerIndex != -1 -> menuList.add(microphoneTunerIndex + 1, unlockedContactTuner)
                stroboscopeIndex >= 0 -> menuList.add(stroboscopeIndex, unlockedContactTuner)
                else -> menuList.add(unlockedContactTuner)
            }

            return menuList
        }

        // Helpers

        private fun connectedDevices(): Collection<SbDevice> =
            (ConnectedDevicesLiveData.get().value ?: emptyList())
                .filter { it.connectionState == 4 }

        /**
         * Identifies the claim target by both MAC and serial; data class equality compares both
         * fields.
         */
        internal data class UnlockTarget(
            val macAddress: String,
            val serialNumber: String
        )
        /**
         * Scans in order and returns the index of the first id 10, unless an id 0 comes first, in
         * which case it returns -1. An empty list also gives -1.
         */
        private fun microphoneTunerIncluded(menuList: List<AppDockModel>): Int {
            for ((index, model) in menuList.withIndex()) {
                if (model.id == 10) {
                    return index
                }
                if (model.id == 0) {
                    return -1
                }
            }

            return -1
        }
    }
}
