/*
 * Builds the user profile screen's state from the current Parse user and publishes it through
 * LiveData as one immutable UserProfileUiState. Each public action stores its input and then calls
 * refresh. Refresh rereads the user, the cached instrument list and the subscription manager, and
 * replaces the whole state. Coded profile fields become labels through a code-to-label map built
 * from paired string arrays on every refresh. A profile image that is not yet cached is downloaded
 * in the background, patched into the state current when it arrives, and kept in the shared
 * ParseUtilities.userImage cache so later refreshes reuse it.
 */
package com.fendebex.pulse.ui.user.profile

import android.content.Context
import android.graphics.Bitmap
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.parse.GetDataCallback
import com.parse.ParseFile
import com.parse.ParseUser
import com.fendebex.commons.util.BitmapUtils
import com.fendebex.commons.util.ColorsUtil
import com.fendebex.commons.util.SbLog
import com.fendebex.commons.util.decodedCountryName
import com.fendebex.pulse.R
import com.fendebex.pulse.ui.instruments.utils.InstrumentRepository
import com.fendebex.pulse.ui.subscriptions.new_paywall.PaywallSubscriptionManager
import com.fendebex.pulse.ui.subscriptions.new_paywall.PaywallSubscriptionManager.UserSubscriptionDescription
import com.fendebex.pulse.utilities.datastore.ParseUtilities
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import com.fendebex.commons.R as CommonsR

class UserProfileViewModel : ViewModel() {

    companion object {
        /**
         * Shown instead of an expiry date when auto-renewal is off but the user has no
         * plusSubscriptionExpiresAt date; it is not localized.
         */
        private const val NO_DATA_AVAILABLE = "No data available"
        /**
         * Fixed placeholder shown for password accounts; the real password is never read.
         */
        private const val PASSWORD_MASK = "\u2022\u2022\u2022\u2022\u2022\u2022\u2022\u2022\u2022\u2022"
        private const val PROFILE_COMPLETE_PERCENT = 100
        /**
         * Optional fields counted by getProfileCompletionPercent: instruments, music style,
         * country, level, birthday and gender. Together with the three always-counted ones, the
         * total is 9.
         */
        private const val OPTIONAL_PROFILE_OPTIONS = 6
        /**
         * Counted as filled for every registered user, so the percentage never drops below 100 * 3
         * / 9 = 33.
         */
        private const val DEFAULT_FILLED_PROFILE_OPTIONS = 3
        /**
         * Auth providers checked with isLinked; if any of them is linked, the password row shows a
         * not-set text instead of the mask.
         */
        private val SOCIAL_AUTH_TYPES = listOf("apple", "google")
    }

    /**
     * Starts as the default state, which is also what refresh publishes for an unregistered or
     * missing user.
     */
    private val _uiState = MutableLiveData(UserProfileUiState())
    val uiState: LiveData<UserProfileUiState> = _uiState

    /**
     * Name of the boolean user field read as the email-verified flag; setEmailVerificationTag can
     * swap it.
     */
    private var emailVerificationTag: String = "customEmailVerified"
    /**
     * Held only in this ViewModel, so it is lost with it. Once true, it hides the email banner
     * even while the user field is still false.
     */
    private var isVerificationEmailSent: Boolean = false

    /**
     * Rebuilds the whole state synchronously and writes LiveData.value, so it must run on the main
     * thread.
     */
    fun refresh(context: Context) {
        val currentUser = ParseUtilities.getCurrentUser()

        // Anonymous or logged-out users get the empty default state and no image load.
        if (!ParseUtilities.isRegistered() || currentUser == null) {
            _uiState.value = UserProfileUiState()
            return
        }

        val valuesMap = buildCodeValueMap(context)
        val instrumentsSubtitle = getNumberOfInstrumentsSubtitle()
        val profileCompletionPercent =
            getProfileCompletionPercent(currentUser, instrumentsSubtitle)
        val isEmailVerified = currentUser.getBoolean(emailVerificationTag)
        val hasPlusEntitlement = PaywallSubscriptionManager.hasPlusEntitlement
        // The two banners never show together. The completion banner appears only once the
        // verification banner is hidden (verified, or email sent) and the profile is under 100%.
        val showEmailVerification = !isEmailVerified && !isVerificationEmailSent
        val showCompleteProfile = !showEmailVerification && profileCompletionPercent < PROFILE_COMPLETE_PERCENT
        val profileImageFile = currentUser.getParseFile("imageFile")
        val hasProfileImageFile = profileImageFile != null
        // With no image file on the user, the shared cache is cleared so an earlier bitmap is not
        // shown.
        val cachedUserImage = if (hasProfileImageFile) {
            ParseUtilities.userImage
        } else {
            ParseUtilities.userImage = null
            null
        }

        _uiState.value = UserProfileUiState(
            isRegistered = true,
            completeName = currentUser.getString("completeName").orEmpty(),
            email = currentUser.email.orEmpty(),
            joinedDate = getJoinedDateLabel(context, currentUser),
            subscriptionStatusIconRes = getSubscriptionStatusIconRes(context, hasPlusEntitlement),
            profileImageBitmap = cachedUserImage,
            hasProfileImage = hasProfileImageFile,
            isEmailVerified = isEmailVerified,
            hasPlusEntitlement = hasPlusEntitlement,
            shouldShowSubscriptionBanner = !hasPlusEntitlement,
            shouldShowEmailVerificationBanner = showEmailVerification,
            shouldShowProfileCompletionBanner = showCompleteProfile,
            profileCompletionPercent = profileCompletionPercent,
            profileCompletionTitle = getProfileCompletionTitle(context, profileCompletionPercent),
            preferences = buildPreferenceStates(context, currentUser, valuesMap)
        )

        // A download starts only when there is a file but nothing cached; after it loads, the
        // bitmap is cached and later refreshes skip this.
        if (profileImageFile != null && cachedUserImage == null) {
            loadProfileImage(profileImageFile)
        }
    }

    /**
     * Changes which user field counts as verification, then republishes.
     */
    fun setEmailVerificationTag(context: Context, tag: String) {
        emailVerificationTag = tag
        refresh(context)
    }

    fun markVerificationEmailSent(context: Context) {
        isVerificationEmailSent = true
        refresh(context)
    }

    /**
     * Dropping the cache makes refresh download the image again if the user still has an image
     * file.
     */
    fun clearCachedProfileImage(context: Context) {
        ParseUtilities.userImage = null
        refresh(context)
    }

    /**
     * Stores an already decoded bitmap so refresh shows it without downloading.
     */
    fun setCachedProfileImage(context: Context, bitmap: Bitmap) {
        ParseUtilities.userImage = bitmap
        refresh(context)
    }

    /**
     * Returns the destination of the first missing field, checked in a fixed order: instruments,
     * music style, level, birthday, gender, country. The order differs from
     * getProfileCompletionPercent but the six conditions match, so it returns null exactly when
     * the percentage is 100, or when there is no user.
     */
    fun getFirstIncompleteProfileDestinationId(): Int? {
        val currentUser = ParseUtilities.getCurrentUser() ?: return null

        if (getNumberOfInstrumentsSubtitle() == "None") {
            return R.id.fragmentInstrumentMainScreen
        }

        val musicStyle = currentUser.getString("musicStyle")
        val customMusicStyle = currentUser.getString("customMusicStyle")
        if (musicStyle.isNullOrEmpty() && customMusicStyle.isNullOrEmpty()) {
            return R.id.fragmentUserStyle
        }

        if (currentUser.getString("levelOfExpertise").isNullOrEmpty()) {
            return R.id.fragmentUserLevel
        }

        if (currentUser.getDate("birthday") == null) {
            return R.id.fragmentUserBirthday
        }

        if (currentUser.getString("gender").isNullOrEmpty()) {
            return R.id.fragmentUserGender
        }

        if (currentUser.getString("country").isNullOrEmpty()) {
            return R.id.fragmentUserCountry
        }

        return null
    }

    /**
     * Errors are logged and dropped; empty data or a failed decode leaves the state unchanged.
     */
    private fun loadProfileImage(profileImageFile: ParseFile) {
        profileImageFile.getDataInBackground(GetDataCallback { data, e ->
            if (e != null) {
                SbLog.logToCloud(e)
                return@GetDataCallback
            }

            if (data == null) {
                return@GetDataCallback
            }

            val bitmap = BitmapUtils.decodeSampledBitmapFromByteArray(data)
            if (bitmap != null) {
                ParseUtilities.userImage = bitmap
                // Copies the state current at callback time, not the one from the refresh that
                // started the load, so changes made in between are kept.
                _uiState.value = _uiState.value?.copy(profileImageBitmap = bitmap)
            }
        })
    }

    /**
     * Rows come in a fixed display order, and the log-out and delete rows carry only a title.
     * Level falls back to an unknown text, gender to an add-gender prompt.
     */
    private fun buildPreferenceStates(
        context: Context,
        currentUser: ParseUser,
        valuesMap: Map<String, String>
    ): List<UserProfilePreferenceUiState> {
        return listOf(
            UserProfilePreferenceUiState(
                type = UserProfilePreferenceType.NAME,
                titleRes = CommonsR.string.FIRST_NAME,
                subtitle = currentUser.getString("completeName").orEmpty()
            ),
            UserProfilePreferenceUiState(
                type = UserProfilePreferenceType.EMAIL,
                titleRes = CommonsR.string.USER_SETTINGS_MENU_ITEM_EMAIL,
                subtitle = currentUser.email.orEmpty()
            ),
            UserProfilePreferenceUiState(
                type = UserProfilePreferenceType.PASSWORD,
                titleRes = CommonsR.string.USER_SETTINGS_MENU_ITEM_PASSWORD,
                subtitle = getPasswordSubtitle(context, currentUser)
            ),
            UserProfilePreferenceUiState(
                type = UserProfilePreferenceType.SUBSCRIPTION,
                titleRes = CommonsR.string.GENERAL_SUBSCRIPTION_TITLE,
                subtitle = getSubscriptionLabel(context, currentUser)
            ),
            UserProfilePreferenceUiState(
                type = UserProfilePreferenceType.MUSIC_STYLE,
                titleRes = CommonsR.string.USER_SETTINGS_MENU_ITEM_MUSIC_STYLE,
                subtitle = getMusicStyleLabel(context, currentUser, valuesMap)
            ),
            UserProfilePreferenceUiState(
                type = UserProfilePreferenceType.SKILL_LEVEL,
                titleRes = CommonsR.string.USER_SETTINGS_MENU_ITEM_SKILL_LEVEL,
                subtitle = getMappedLabel(
                    valuesMap,
                    currentUser.getString("levelOfExpertise"),
                    context.getString(CommonsR.string.GENERAL_UNKNOWN)
                )
            ),
            UserProfilePreferenceUiState(
                type = UserProfilePreferenceType.BIRTHDAY,
                titleRes = CommonsR.string.USER_SETTINGS_BIRTHDAY_LABEL_BIRTHDAY,
                subtitle = getBirthdayLabel(context, currentUser)
            ),
            UserProfilePreferenceUiState(
                type = UserProfilePreferenceType.GENDER,
                titleRes = CommonsR.string.USER_SETTINGS_MENU_ITEM_GENDER,
                subtitle = getMappedLabel(
                    valuesMap,
                    currentUser.getString("gender"),
                    context.getString(CommonsR.string.USER_SETTINGS_ITEM_ADD_GENDER)
                )
            ),
            UserProfilePreferenceUiState(
                type = UserProfilePreferenceType.COUNTRY,
                titleRes = CommonsR.string.MUSIC_STYLE_COUNTRY,
                subtitle = getCountryLabel(context, currentUser)
            ),
            UserProfilePreferenceUiState(
                type = UserProfilePreferenceType.LOG_OUT,
                titleRes = CommonsR.string.USER_SETTINGS_MENU_ITEM_LOG_OUT
            ),
            UserProfilePreferenceUiState(
                type = UserProfilePreferenceType.DELETE_ACCOUNT,
                titleRes = CommonsR.string.USER_SETTINGS_MENU_ITEM_DELETE_ACCOUNT
            )
        )
    }

    /**
     * Built from resources on every refresh. All three groups share one map, so a code in a later
     * group overwrites an earlier group's label, and music styles are added last.
     */
    private fun buildCodeValueMap(context: Context): Map<String, String> {
        val valuesMap = mutableMapOf<String, String>()
        addCodeValues(
            valuesMap,
            context.resources.getStringArray(R.array.LEVEL),
            context.resources.getStringArray(R.array.LEVEL_CODES)
        )
        addCodeValues(
            valuesMap,
            context.resources.getStringArray(R.array.GENDERS),
            context.resources.getStringArray(R.array.GENDER_CODES)
        )
        addCodeValues(
            valuesMap,
            context.resources.getStringArray(R.array.MUSIC_STYLES),
            context.resources.getStringArray(R.array.MUSIC_STYLE_CODES)
        )
        return valuesMap
    }

    // Maps each code, both as stored and trimmed, to its trimmed label.
    private fun addCodeValues(
        valuesMap: MutableMap<String, String>,
        labels: Array<String>,
        codes: Array<String>
    ) {
        // Pairs labels and codes by index up to the shorter array; extra entries in the longer
        // array are ignored.
        val size = minOf(labels.size, codes.size)
        for (index in 0 until size) {
            val label = labels[index].trim()
            codes[index].let {
                valuesMap[it] = label
                // The trimmed key lets a stored value with stray spaces still match: code " ab"
                // puts both " ab" and "ab" under the trimmed label.
                valuesMap[it.trim()] = label
            }
        }
    }

    /**
     * The literal "None" is compared by callers, so it serves as the empty marker, not just
     * display text.
     */
    private fun getNumberOfInstrumentsSubtitle(): String {
        val instruments = InstrumentRepository.getInstance().cachedInstruments
        return if (instruments.isNotEmpty()) {
            instruments.size.toString()
        } else {
            "None"
        }
    }

    /**
     * The when has no else, so it covers every UserSubscriptionDescription value. Only
     * AUTO_RENEWAL_OFF reads the user, to put the expiry date into the text.
     */
    private fun getSubscriptionLabel(context: Context, currentUser: ParseUser): String {
        return when (PaywallSubscriptionManager.getUserSubscriptionDescription()) {
            UserSubscriptionDescription.WEEKLY -> context.getString(CommonsR.string.SUBSCRIPTION_WEEKLY)
            UserSubscriptionDescription.MONTHLY -> context.getString(CommonsR.string.SUBSCRIPTION_PURCHASE_TYPE_MONTHLY)
            UserSubscriptionDescription.ANNUALLY -> context.getString(CommonsR.string.SUBSCRIPTION_PURCHASE_TYPE_ANNUAL)
            UserSubscriptionDescription.AUTO_RENEWAL_OFF -> {
                val expiryDate = currentUser.getDate("plusSubscriptionExpiresAt")
                if (expiryDate == null) {
                    NO_DATA_AVAILABLE
                } else {
                    // Substitutes with replace, so every %s in the resource text gets the date and
                    // any other specifiers stay as written.
                    context
                        .getString(CommonsR.string.USER_PROFILE_PLUS_EXPIRES_AT)
                        .replace("%s", formatSubscriptionExpiryDate(expiryDate))
                }
            }
            UserSubscriptionDescription.FREE -> context.getString(CommonsR.string.GENERAL_NONE)
        }
    }

    private fun formatSubscriptionExpiryDate(expiryDate: Date): String {
        // Abbreviated-month pattern in the device locale; a new formatter is made on each call.
        val formatter = SimpleDateFormat("MMM d, yyyy", Locale.getDefault())
        return formatter.format(expiryDate)
    }

    private fun getPasswordSubtitle(context: Context, currentUser: ParseUser): String {
        val isSocialAccount = SOCIAL_AUTH_TYPES.any { currentUser.isLinked(it) }
        return if (isSocialAccount) {
            context.getString(CommonsR.string.PASSWORD_NOT_SET_TEXT)
        } else {
            PASSWORD_MASK
        }
    }

    private fun getMusicStyleLabel(
        context: Context,
        currentUser: ParseUser,
        valuesMap: Map<String, String>
    ): String {
        // The empty default makes a missing or unmapped style fall through to the unknown text
        // below.
        var musicStyle = getMappedLabel(
            valuesMap,
            currentUser.getString("musicStyle"),
            ""
        )

        // Free text is appended only when the mapped label equals the custom-style label, giving
        // label + " / " + text; custom text paired with another style is not shown.
        if (musicStyle == context.getString(CommonsR.string.MUSIC_STYLE_CUSTOM)) {
            val customMusicStyle = currentUser.getString("customMusicStyle").orEmpty()
            if (customMusicStyle.isNotEmpty()) {
                musicStyle += " / $customMusicStyle"
            }
        }

        return musicStyle.ifEmpty { context.getString(CommonsR.string.GENERAL_UNKNOWN) }
    }

    private fun getMappedLabel(
        valuesMap: Map<String, String>,
        value: String?,
        defaultValue: String
    ): String {
        // Null or empty values skip the lookup. Otherwise the exact key is tried, then the trimmed
        // key, then the default.
        if (value.isNullOrEmpty()) {
            return defaultValue
        }

        return valuesMap[value]
            ?: valuesMap[value.trim()]
            ?: defaultValue
    }

    private fun getBirthdayLabel(context: Context, currentUser: ParseUser): String {
        // Uses the default-locale date format; a missing birthday gives an add-birthday prompt.
        return (currentUser.getDate("birthday")?.let { birthday ->
            DateFormat.getDateInstance().format(birthday)
        } ?: context.getString(CommonsR.string.USER_SETTINGS_ITEM_ADD_BIRTHDAY))
    }

    private fun getCountryLabel(context: Context, currentUser: ParseUser): String {
        // The stored value is used as a region code, and its display name comes in the device
        // language before decodedCountryName is applied. An empty or missing value gives an
        // add-country prompt.
        return currentUser.getString("country")
            ?.takeIf { it.isNotEmpty() }
            ?.let { country -> Locale("", country).displayCountry.decodedCountryName() }
            ?: context.getString(CommonsR.string.USER_SETTINGS_ITEM_ADD_COUNTRY)
    }

    private fun getJoinedDateLabel(context: Context, currentUser: ParseUser): String {
        // A user without createdAt gets an empty label rather than a partial one.
        val createdAt = currentUser.createdAt ?: return ""
        return context.getString(CommonsR.string.MAIN_SETTINGS_MENU_ITEM_USER_DETAIL_JOINED_DATE) +
            " " +
            DateFormat.getDateInstance(DateFormat.MEDIUM).format(createdAt)
    }

    private fun getSubscriptionStatusIconRes(context: Context, hasPlusEntitlement: Boolean): Int {
        return if (hasPlusEntitlement) {
            CommonsR.drawable.ic_badge_plus_purple
        } else {
            // Free users' badge is chosen by ColorsUtil from the context, while Plus users always
            // get the fixed purple badge.
            ColorsUtil.getFreeBadgeIcon(context)
        }
    }

    private fun getProfileCompletionTitle(context: Context, profilePercent: Int): String {
        // Joins part 1, a space, the number and part 2 with no space between the last two: 66
        // gives part1 + " 66" + part2. String.format uses the default locale.
        return String.format(
            "%s %s%s",
            context.getString(CommonsR.string.USER_SETTINGS_PROFILE_COMPLETION_PART_1),
            profilePercent,
            context.getString(CommonsR.string.USER_SETTINGS_PROFILE_COMPLETION_PART_2)
        )
    }

    /**
     * Divides the filled count by 9 using integer division, so results round down: with
     * instruments, music style and country set, 6 of 9 gives 66.
     */
    private fun getProfileCompletionPercent(currentUser: ParseUser, instrumentsSubtitle: String): Int {
        var filledSettings = DEFAULT_FILLED_PROFILE_OPTIONS
        if (instrumentsSubtitle != "None") {
            filledSettings++
        }

        val musicStyle = currentUser.getString("musicStyle")
        val customMusicStyle = currentUser.getString("customMusicStyle")
        // Either the listed style or a custom style counts as one field.
        if (!musicStyle.isNullOrEmpty() || !customMusicStyle.isNullOrEmpty()) {
            filledSettings++
        }

        if (!currentUser.getString("country").isNullOrEmpty()) {
            filledSettings++
        }

        if (!currentUser.getString("levelOfExpertise").isNullOrEmpty()) {
            filledSettings++
        }

        if (currentUser.getDate("birthday") != null) {
            filledSettings++
        }

        if (!currentUser.getString("gender").isNullOrEmpty()) {
            filledSettings++
        }

        val totalSettings = DEFAULT_FILLED_PROFILE_OPTIONS + OPTIONAL_PROFILE_OPTIONS
        // A full profile returns 100 directly; otherwise the result is at most 100 * 8 / 9 = 88.
        return if (filledSettings == totalSettings) {
            PROFILE_COMPLETE_PERCENT
        } else {
            PROFILE_COMPLETE_PERCENT * filledSettings / totalSettings
        }
    }
}
