/*
 * Stores and reads app settings in one private preferences file, treating a null Context as a
 * no-op on writes and as "return the default" on reads. Every write goes through
 * getSharedPreferencesEditor and ends with apply(), which writes to disk asynchronously. Beat
 * accents are kept as one int per beat under a fixed table of 16 keys. The authorized device list
 * is saved as one comma-joined string that getStringArrayList splits back into a list. Bitmaps are
 * saved as strings through the PNG conversion helpers.
 */
package com.fendebex.commons.util

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap

import com.fendebex.commons.constants.MetronomeConstants

object SharedPreferencesUtils {

    @JvmStatic
    fun setBoolean(context: Context?, key: String, value: Boolean) {
        context?.getSharedPreferencesEditor()?.let {
            it.putBoolean(key, value)
            it.apply()
        }
    }

    @JvmStatic
    fun getBoolean(context: Context?, key: String, defaultValue: Boolean): Boolean {
        return context.getSharedPreference()?.getBoolean(key, defaultValue) ?: defaultValue
    }

    @JvmStatic
    fun setString(context: Context?, key: String, value: String) {
        context?.getSharedPreferencesEditor()?.let {
            it.putString(key, value)
            it.apply()
        }
    }

    @JvmStatic
    fun getString(context: Context?, key: String): String {
        // A missing key or a null context both give an empty string, so callers never receive
        // null.
        return context.getSharedPreference()?.getString(key, "") ?: ""
    }

    @JvmStatic
    fun getString(context: Context?, key: String, defaultValue: String?): String {
        var result: String? = defaultValue
        // If the key is missing and defaultValue is null, result stays null and the method returns
        // "".
        result = context.getSharedPreference()?.getString(key, result) ?: result

        return result ?: ""
    }

    @JvmStatic
    fun setInt(context: Context?, key: String, value: Int) {
        context?.getSharedPreferencesEditor()?.let {
            it.putInt(key, value)
            it.apply()
        }
    }

    @JvmStatic
    fun getInt(context: Context?, key: String, defaultInt: Int): Int {
        return context.getSharedPreference()?.getInt(key, defaultInt) ?: defaultInt
    }

    @JvmStatic
    fun setLong(context: Context?, key: String, value: Long) {
        context?.getSharedPreferencesEditor()?.let {
            it.putLong(key, value)
            it.apply()
        }
    }

    @JvmStatic
    fun getLong(context: Context?, key: String, defaultValue: Long): Long {
        return context.getSharedPreference()?.getLong(key, defaultValue) ?: defaultValue
    }

    @JvmStatic
    fun setFloat(context: Context?, key: String, value: Float) {
        context?.getSharedPreferencesEditor()?.let {
            it.putFloat(key, value)
            it.apply()
        }
    }

    @JvmStatic
    fun getFloat(context: Context?, key: String, defaultValue: Float): Float {
        return context.getSharedPreference()?.getFloat(key, defaultValue) ?: defaultValue
    }

    @JvmStatic
    fun setBitmap(context: Context?, key: String, value: Bitmap) {
        // The bitmap is turned into a string and stored under the given key, so getBitmap must
        // read the same key.
        context?.let { setString(context, key, value.convertPngToString()) }
    }

    @JvmStatic
    fun getBitmap(context: Context?, key: String): Bitmap? =
        StringUtils.convertToPngBitmap(getString(context, key, ""))

    @JvmStatic
    fun setAccent(context: Context?, accentId: Int, tactonType: Int) {
        context?.getSharedPreferencesEditor()?.let {
            // accentId indexes the 16-key table, so it must be in 0..15 or the lookup throws
            // ArrayIndexOutOfBoundsException.
            it.putInt(lastSetAccentsSharedPreferencesKeys[accentId], tactonType)
            it.apply()
        }
    }

    @JvmStatic
    fun setAccents(context: Context?, accents: IntArray) {
        context?.getSharedPreferencesEditor()?.let {
            // An array longer than 16 throws. A shorter array leaves the keys above its length
            // unchanged.
            for (accent in accents.indices) {
                it.putInt(lastSetAccentsSharedPreferencesKeys[accent], accents[accent])
            }
            it.apply()
        }
    }

    @JvmStatic
    fun resetAccentsToStandardTactoneOnNumeratorChange(context: Context?, numerator: Int) {
        context?.getSharedPreferencesEditor()?.let {
            // Zeroes every accent from index numerator upward. For example, numerator 3 clears
            // keys 3..15. A numerator of 16 or more writes nothing.
            for (accent in numerator until lastSetAccentsSharedPreferencesKeys.size) {
                it.putInt(lastSetAccentsSharedPreferencesKeys[accent], 0)
            }
            it.apply()
        }
    }

    @JvmStatic
    fun getAccents(context: Context?): IntArray {
        // Used only when context is null. Otherwise the stored values build the array.
        val defaultAccents: IntArray = MetronomeConstants.defaultAccents()
        return context?.let {
            // A missing numerator key gives 4. The 16 fallback applies only when the preferences
            // object is null. A stored numerator above 16 would overrun the key table.
            val metronomeNumerator = context.getSharedPreference()?.getInt(
                "last_set_time_signature_numerator",
                4
            ) ?: 16
            val accents = IntArray(metronomeNumerator)
            // The first beat defaults to an accent, the following beats to no accent
            var defaultTactoneId = 1
            // With numerator 4 and no stored accents, the result is [1, 0, 0, 0]. Stored values
            // replace these defaults beat by beat.
            for (accent in 0 until metronomeNumerator) {
                accents[accent] =
                    context.getSharedPreference()
                        ?.getInt(lastSetAccentsSharedPreferencesKeys[accent], defaultTactoneId)
                        ?: 0
                // Only beat 0 defaults to an accent. All later beats default to 0.
                if (accent == 0) {
                    defaultTactoneId = 0
                }
            }
            accents

        } ?: defaultAccents
    }

    /**
     * The index is the beat position, so the table size caps the number of beats whose accents can
     * be stored.
     */
    private val lastSetAccentsSharedPreferencesKeys =
        arrayOf(
            "last_set_accent_0",
            "last_set_accent_1",
            "last_set_accent_2",
            "last_set_accent_3",
            "last_set_accent_4",
            "last_set_accent_5",
            "last_set_accent_6",
            "last_set_accent_7",
            "last_set_accent_8",
            "last_set_accent_9",
            "last_set_accent_10",
            "last_set_accent_11",
            "last_set_accent_12",
            "last_set_accent_13",
            "last_set_accent_14",
            "last_set_accent_15"
        )

    @JvmStatic
    fun remove(context: Context?, key: String) {
        context?.getSharedPreferencesEditor()?.let {
            it.remove(key)
            it.apply()
        }
    }

    private fun Context.getSharedPreferencesEditor(): SharedPreferences.Editor? =
        getSharedPreference()?.edit()

    private fun Context?.getSharedPreference(): SharedPreferences? {
        // Every method in this object shares this single private file, so keys must be unique
        // across all settings.
        return this?.getSharedPreferences("MY_PREFS", Context.MODE_PRIVATE)
    }

    @JvmStatic
    fun registerOnSharedPreferenceChangeListener(
        context: Context?,
        sharedPreferenceChangeListener: SharedPreferences.OnSharedPreferenceChangeListener
    ) {
        // The listener is called for changes to any key in the shared file, so it must filter by
        // key itself.
        context.getSharedPreference()
            ?.registerOnSharedPreferenceChangeListener(sharedPreferenceChangeListener)
    }

    @JvmStatic
    fun unregisterOnSharedPreferenceChangeListener(
        context: Context?,
        sharedPreferenceChangeListener: SharedPreferences.OnSharedPreferenceChangeListener
    ) {
        context.getSharedPreference()
            ?.unregisterOnSharedPreferenceChangeListener(sharedPreferenceChangeListener)
    }

    /**
     * Increment Shared Preference Int value by 1
     */
    @JvmStatic
    fun incrementValue(context: Context?, key: String) {
        // This is a separate read and write, not an atomic increment. A missing key counts from 0,
        // so the first call stores 1.
        var value = getInt(context, key, 0)
        value += 1
        setInt(context, key, value)
    }

    /**
     * Increment Shared Preference Int value by 1 only if App Review Prompt is enabled
     */
    @JvmStatic
    fun incrementValueOnlyIfAppReviewPromptIsEnabled(context: Context?, key: String) {
        val isAppReviewPromptEnabled =
            getBoolean(context, "app_review_prompt_enabled", false)
        if (isAppReviewPromptEnabled) {
            incrementValue(context, key)
        }
    }

    @JvmStatic
    fun checkIfDeviceIsInAuthorizedList(context: Context?, macAddress: String): Boolean {
        val list: ArrayList<String>? =
            getStringArrayList(
                context,
                "push_notification_authorized_list",
                null
            )
        // The address must match a stored entry exactly, as split from the comma-joined string.
        return list?.contains(macAddress) ?: false
    }

    @JvmStatic
    fun areThereAuthorizedPushNotificationDevices(context: Context?): Boolean {
        val list: ArrayList<String>? =
            getStringArrayList(
                context,
                "push_notification_authorized_list",
                null
            )
        return (list?.size ?: 0) > 0
    }

    @JvmStatic
    fun addDeviceToAuthorizedList(context: Context?, macAddress: String): ArrayList<String>? {
        // Returns null and writes nothing when the address is empty or already listed. Otherwise
        // it appends the address, saves the list and returns it.
        if (macAddress.isNotEmpty()) {
            if (!checkIfDeviceIsInAuthorizedList(context, macAddress)) {
                val list =
                    getStringArrayList(
                        context,
                        "push_notification_authorized_list",
                        ArrayList()
                    )
                list?.add(macAddress)
                putStringArrayList(
                    context,
                    "push_notification_authorized_list",
                    list
                )
                return list
            }
        }
        return null
    }

    @JvmStatic
    fun removeDeviceFromAuthorizedList(context: Context?, macAddress: String): ArrayList<String>? {
        if (macAddress.isNotEmpty()) {
            // With no stored list, this returns null and writes nothing.
            val list =
                getStringArrayList(
                    context,
                    "push_notification_authorized_list",
                    null
                )
            // Removes only the first equal entry. If the list becomes empty, "" is stored and
            // later reads see no devices.
            list?.remove(macAddress)
            putStringArrayList(
                context,
                "push_notification_authorized_list",
                list
            )
            return list
        }
        return null
    }

    private fun putStringArrayList(
        context: Context?,
        key: String,
        list: ArrayList<String>?
    ) {
        if (list == null) {
            return
        }
        // An entry that contains a comma will come back as several entries when the list is read.
        setString(
            context,
            key,
            list.joinToString(",")
        ) // convert ArrayList<String> to comma separated String
    }

    fun getStringArrayList(
        context: Context?,
        key: String,
        defValue: ArrayList<String>?
    ): ArrayList<String>? {
        // The no-default overload returns "" for a missing key. Blank text yields defValue, and
        // for example "a,b" yields [a, b].
        val s = getString(context, key)
        return if (s.isNotBlank()) {
            if (s.isEmpty()) {
                defValue
            } else {
                ArrayList(s.split(","))
            }
        } else {
            defValue
        }
    }

}
