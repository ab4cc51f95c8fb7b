/*
 * Describes a subscription discount stored as a Parse object. It holds an original and a
 * discounted offering id, an optional start and end date, title maps keyed by language code, a
 * priority and a model version. Accessors read and write the fixed column keys from the companion
 * object, and most fall back to empty values when a column is missing. isValid decides whether the
 * discount applies right now, and the localized getters pick the text for the device language.
 */
package com.fendebex.pulse.data.model.parseobjects

import com.parse.ParseClassName
import com.parse.ParseObject
import java.util.Date
import java.util.HashMap
import java.util.Locale

@ParseClassName("SubscriptionDiscount")
class SubscriptionDiscount : ParseObject() {
    companion object {
        const val START_DATE = "startDate"
        const val END_DATE = "endDate"
        const val ORIGINAL_OFFERING_ID = "originalOfferingId"
        const val DISCOUNTED_OFFERING_ID = "discountedOfferingId"
        const val TRIAL_TITLE = "trialTitle"
        const val TITLE = "title"
        const val BADGE_TITLE = "badgeTitle"
        const val PRIORITY = "priority"
        const val MODEL_VERSION = "modelVersion"
        const val IS_PUBLIC = "isPublic"
    }

    /**
     * A null assignment is ignored, so an existing stored date stays in place.
     */
    var startDate: Date?
        get() = this.get(START_DATE) as Date?
        set(value) {
            if (null != value) {
                put(START_DATE, value)
            }
        }

    var endDate: Date?
        get() = get(END_DATE) as Date?
        set(value) {
            if (null != value) {
                put(END_DATE, value)
            }
        }

    var originalOfferingId: String
        get() = (getString(ORIGINAL_OFFERING_ID) as? String) ?: ""
        set(value) {
            put(ORIGINAL_OFFERING_ID, value)
        }

    var discountedOfferingId: String
        get() = (getString(DISCOUNTED_OFFERING_ID) as? String) ?: ""
        set(value) {
            put(DISCOUNTED_OFFERING_ID, value)
        }

    var title: Map<String, String>
        get() = (getMap<String>(TITLE) as? Map<String, String>) ?: HashMap()
        set(value) = put(TITLE, value)

    var trialTitle: Map<String, String>
        get() = (getMap<String>(TRIAL_TITLE) as? Map<String, String>) ?: HashMap()
        set(value) = put(TRIAL_TITLE, value)

    var badgeTitle: Map<String, String>
        get() = (getMap<String>(BADGE_TITLE) as? Map<String, String>) ?: HashMap()
        set(value) = put(BADGE_TITLE, value)

    var priority: Int
        get() = get(PRIORITY) as Int
        set(value) {
            put(PRIORITY, value)
        }

    var modelVersion: String
        get() = get(MODEL_VERSION) as String
        set(value) = put(MODEL_VERSION, value)

    val localizedTitle: String?
        get() = getLocalizedString(title)

    val localizedTrialTitle: String?
        get() = getLocalizedString(trialTitle)

    val localizedBadgeTitle: String?
        get() = getLocalizedString(badgeTitle)


    /**
     * Requires both offering ids and that now lies between the dates; an absent date sets no
     * limit. A discount starting tomorrow fails, while one with neither date passes.
     */
    fun isValid(): Boolean {
        if (originalOfferingId.isEmpty() || discountedOfferingId.isEmpty()) {
            return false
        }

        if ((startDate?.after(Date()) == true) || (endDate?.before(Date()) == true)) {
            return false
        }

        return true
    }

    private fun getLocalizedString(dictionMap: Map<String, String>): String? {
        val languageCode = Locale.getDefault().language
        // Example: on a device set to French, {"en": "Save 50%"} gives "Save 50%" because "fr" is
        // missing; with no "en" entry either, the result is null.
        return dictionMap[languageCode] ?: dictionMap["en"]
    }
}
