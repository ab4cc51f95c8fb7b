package com.fendebex.pulse.ui.settings.device.models

import android.content.Context
import android.util.Log
import com.parse.DeleteCallback
import com.parse.FindCallback
import com.parse.ParseClassName
import com.parse.ParseObject
import com.parse.ParseQuery
import com.parse.ParseUser
import com.parse.SaveCallback
import com.fendebex.commons.parse.ParseDelegate
import com.fendebex.commons.util.NetworkUtils
import com.fendebex.devices.CoreDevice
import com.fendebex.devices.SbDevice
import com.fendebex.devices.constants.CoreProductVariant
import java.util.Calendar
import java.util.Date

/**
 * Parse object class for Device Protection Plan.
 */
@ParseClassName("DeviceProtectionPlan")
class DeviceProtectionPlan : ParseObject() {
    /**
     * User of the Protection Plan.
     */
    var user: ParseUser? by ParseDelegate()

    /**
     * Serial Number of the SB device.
     */
    var serialNumber: String? by ParseDelegate()

    /**
     * Bluetooth Identifier of the SB device.
     */
    var bluetoothIdentifier: String? by ParseDelegate()

    /**
     * Mac address on Android of the SB device.
     */
    var macAddress: String? by ParseDelegate()

    /**
     * Device Type. Follows a certain nomenclature:
     *
     * For Core devices:
     * CoreSteel
     * CorePolycarbonate
     *
     * For other devices:
     * Pulse
     */
    var deviceType: String? by ParseDelegate()

    /**
     * Start date of the Protection Plan.
     */
    var startDate: Date by ParseDelegate()

    /**
     * End date of the Protection Plan.
     */
    var endDate: Date by ParseDelegate()

    /**
     * Protection plan constructor to create plan objects.
     *
     * @param user Parse user.
     * @param device SB device.
     */
    fun createPlanObject(user: ParseUser, device: SbDevice): DeviceProtectionPlan {
        this.user = user
        this.serialNumber = device.serialNumber
        this.deviceType = getDeviceProtectionPlanName(device)
        this.startDate = Date()
        // The end date is the current moment moved forward PROTECTION_PLAN_DURATION_IN_YEARS (3)
        // calendar years, so a plan created now ends at the same day and time three years later.
        val c = Calendar.getInstance()
        c.add(Calendar.YEAR, PROTECTION_PLAN_DURATION_IN_YEARS)
        this.endDate = c.time
        this.macAddress = device.macAddress
        return this
    }

    /**
     * Get Protection plan name of device
     * @param device SB device
     * @return protection plan name
     */
    private fun getDeviceProtectionPlanName(device: SbDevice): String {
        // Every device that is not a CoreDevice is named "Pulse", whatever its actual type.
        if (device is CoreDevice) {
            return when (device.productVariant) {
                CoreProductVariant.CARBON,
                CoreProductVariant.STEEL -> "CoreSteel"
                // Core variants not listed here fall through to "CoreSteel", so a new variant is
                // named that way until it is added to this list.
                CoreProductVariant.POLYCARBONATE,
                CoreProductVariant.IVORY,
                CoreProductVariant.POLYCARBONATE_BLUE,
                CoreProductVariant.POLYCARBONATE_BLACK -> "CorePolycarbonate"
                else -> "CoreSteel"
            }
        }
        return "Pulse"
    }

    /**
     * To string.
     */
    override fun toString(): String {
        var string = ""

        string += "\n\t Object ID: $objectId)"
        string += "\n\t User: $user"
        string += "\n\t Serial Number: $serialNumber"
        string += "\n\t Bluetooth Identifier: $bluetoothIdentifier"
        string += "\n\t Device Type:$deviceType"
        string += "\n\t Start date: $startDate"
        string += "\n\t End date: $endDate"

        return string
    }

    /**
     * Is expired?
     */
    fun isExpired(): Boolean {
        val today = Date()
        // Uses a strict comparison, so at exactly endDate the plan still counts as not expired.
        return today.after(endDate)
    }

    companion object {
        const val PROTECTION_PLAN_DURATION_IN_YEARS = 3
        const val PROTECTION_PLAN_DURATION_PURCHASE_LIMIT_DAYS = 60

        // Cached protection plans of the current user.
        var cachedDeviceProtectionPlans: ArrayList<DeviceProtectionPlan> = ArrayList()

        /**
         * Retrieves the current user's active protection plans into the cache,
         * from the local datastore when no network is available.
         */
        fun retrievePlans(context: Context) {
            // Without a logged-in user the cache is left unchanged rather than emptied.
            if (ParseUser.getCurrentUser() == null) return

            // Offline, only plans already pinned to the local datastore can be found.
            if (!NetworkUtils.isNetworkAvailable(context)) {
                retrieveFromLocalCache({
                    Log.d("DevicePP", "retrieved protection plans locally")
                }, {
                    Log.e("Error", "retrieving protection plans locally")
                })
            } else {
                retrievePlansFromCloud({
                    Log.d("DevicePP", "retrieved protection plans:" + cachedDeviceProtectionPlans.size)
                }, {
                    Log.e("Error", "retrieving protection plans")
                })
            }
        }

        private fun retrieveFromLocalCache(onSuccess: () -> Unit, onError: (Exception) -> Unit) {
            val query = ParseQuery.getQuery<ParseObject>("DeviceProtectionPlan")
            val today = Date()

            // Only plans active now are kept: startDate strictly before now and endDate at or
            // after now, matching isExpired.
            query.whereLessThan("startDate", today)
            query.whereGreaterThanOrEqualTo("endDate", today)
            query.whereEqualTo("user", ParseUser.getCurrentUser())
            query.fromLocalDatastore()

            query.findInBackground(FindCallback { objects, e ->
                if (e == null) {
                    // The cache is replaced by a new list, so code holding the previous list keeps
                    // the old contents. On error the cache is left as it was.
                    cachedDeviceProtectionPlans = arrayListOf()
                    for (objects in objects) {
                        // Results that are not DeviceProtectionPlan instances are skipped.
                        val cachedObject = objects as? DeviceProtectionPlan
                        cachedObject?.let { cachedDeviceProtectionPlans.add(it) }
                    }
                    onSuccess()
                    return@FindCallback
                }
                onError(e)
            })
        }

        private fun retrievePlansFromCloud(onSuccess: () -> Unit, onError: (Exception) -> Unit) {
            val query = ParseQuery.getQuery<ParseObject>("DeviceProtectionPlan")
            val today = Date()

            query.whereLessThan("startDate", today)
            query.whereGreaterThanOrEqualTo("endDate", today)
            query.whereEqualTo("user", ParseUser.getCurrentUser())

            query.findInBackground(FindCallback { objects, e ->
                if (e == null) {
                    // Same replacement rule as the local query. Results found here are not pinned
                    // by this method.
                    cachedDeviceProtectionPlans = arrayListOf()
                    for (objects in objects) {
                        val cachedObject = objects as? DeviceProtectionPlan
                        cachedObject?.let { cachedDeviceProtectionPlans.add(it) }
                    }
                    onSuccess()
                    return@FindCallback
                }
                onError(e)
            })
        }

        fun clearLocalPlans(onSuccess: () -> Unit, onError: (Exception) -> Unit)  {
            // Only plans currently in the cache are unpinned, and the cache list itself is not
            // emptied.
            ParseObject.unpinAllInBackground(cachedDeviceProtectionPlans, DeleteCallback { e ->
                if (e == null) {
                    onSuccess()
                } else {
                    onError(e)
                }
            })
        }

        private fun persistPlansLocally(onSuccess: () -> Unit, onError: (Exception) -> Unit)  {
            // Pins the whole cache, not just the newest plan.
            ParseObject.pinAllInBackground(cachedDeviceProtectionPlans, SaveCallback { e ->
                if (e == null) {
                    onSuccess()
                } else {
                    onError(e)
                }
            })
        }

        /**
         * Get device protection plan.
         */
        fun getDeviceProtectionPlan(device: SbDevice): DeviceProtectionPlan? {
            cachedDeviceProtectionPlans.forEach {
                // The first cached plan whose serial number or MAC address matches is returned. A
                // null field on the plan never matches.
                if ((it.serialNumber != null && it.serialNumber.equals(device.serialNumber)) ||
                    (it.macAddress != null && device.macAddress.equals(it.macAddress))) return it
            }

            return null
        }

        /**
         * Creates a new protection plan object for the given user and device and saves it.
         * Once saved, the plan is added to the cache and pinned locally, then the success
         * or error callback is called depending on the result of pinning.
         */
        fun createProtectionPlan(user: ParseUser, device: SbDevice, onSuccess: () -> Unit, onError: (Exception) -> Unit) {
            val plan = DeviceProtectionPlan().createPlanObject(user, device)
            // The plan joins the cache only after the save reports no exception. Pinning follows
            // that, and its result decides which callback runs.
            plan.saveEventually(SaveCallback { exception ->
                if (exception == null) {
                    cachedDeviceProtectionPlans.add(plan)
                    persistPlansLocally({
                        onSuccess()
                    }, { e ->
                        onError(e)
                    })
                }
            })

        }
    }
}
