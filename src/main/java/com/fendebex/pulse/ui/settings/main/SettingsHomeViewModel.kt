/*
 * Builds one settings-screen snapshot from shared preferences, the current Parse user, the
 * instrument repository, the streak object and subscription state, and publishes it through
 * LiveData. refresh rebuilds the whole state in one step and then starts two asynchronous updates,
 * a profile image download and an instrument fetch, each of which copies the latest state and
 * replaces a single field. The setters write their value and then call refresh again with the
 * theme flag saved by the last refresh. For that reason, refresh should run once before any
 * setter, or theme labels fall back to the dark default.
 */
package com.fendebex.pulse.ui.settings.main

import android.content.Context
import android.graphics.Bitmap
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.parse.GetDataCallback
import com.parse.ParseException
import com.parse.ParseFile
import com.fendebex.commons.R
import com.fendebex.commons.util.BitmapUtils
import com.fendebex.commons.util.SbLog
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.home.ui.custom.streaks_progress.model.PracticeTrackingStreak
import com.fendebex.pulse.ui.instruments.parse_model.InstrumentForUser
import com.fendebex.pulse.ui.instruments.utils.InstrumentRepository
import com.fendebex.pulse.ui.settings.app.language.LanguageLocaleHelper
import com.fendebex.pulse.ui.settings.app.wheel.MetronomeWheelPreference
import com.fendebex.pulse.ui.subscriptions.new_paywall.PaywallSubscriptionManager
import com.fendebex.pulse.ui.subscriptions.new_paywall.SubscriptionEligibilityChecker
import com.fendebex.pulse.ui.tracking.util.TrackingManager
import com.fendebex.pulse.utilities.datastore.ParseUtilities
import java.util.Locale

class SettingsHomeViewModel : ViewModel() {

    /**
     * Starts from a default state, so observers get a value before the first refresh; later code
     * still guards against a null value.
     */
    private val _uiState = MutableLiveData(SettingsHomeUiState())

    val uiState: LiveData<SettingsHomeUiState> = _uiState

    /**
     * Holds the isLightTheme argument from the most recent refresh so that setters, which have no
     * theme flag, can rebuild the theme label the same way; it is false until refresh runs.
     */
    private var lastIsLightTheme: Boolean = false

    /**
     * The default for abletonLinkPeersConnected reuses the current count, so callers that omit it
     * keep the value set by setAbletonLinkPeersConnected instead of resetting it to 0.
     */
    fun refresh(
        context: Context,
        isLightTheme: Boolean,
        abletonLinkPeersConnected: Int = _uiState.value?.abletonLinkPeersConnected ?: 0
    ) {
        lastIsLightTheme = isLightTheme

        val appContext = context.applicationContext

        // The avatar only reuses ParseUtilities.userImage when the user has an imageFile. Without
        // a file the shared cache is cleared, so a bitmap cached earlier is not shown.
        val parseUser = ParseUtilities.getCurrentUser()
        val avatarFile = parseUser?.getParseFile("imageFile")
        var profileImage: Bitmap? = null
        if (avatarFile != null) {
            profileImage = ParseUtilities.userImage
        } else {
            ParseUtilities.userImage = null
        }

        // Each field is read fresh on every call. Unset preferences use the defaults given here,
        // for example visual effects and haptics on, and a streak goal of 7 when no streak object
        // exists.
        _uiState.value = SettingsHomeUiState(
            isRegistered = ParseUtilities.isRegistered(),
            userEmail = ParseUtilities.getUserEmail().orEmpty(),
            profileImageBitmap = profileImage,
            isMetronomeMuted = SharedPreferencesUtils.getBoolean(
                appContext,
                "metronome_mute",
                false
            ),
            isMetronomeVisualEffectsEnabled = SharedPreferencesUtils.getBoolean(
                appContext,
                "metronome_visual_settings_enabled",
                true
            ),
            isCountInEnabled = SharedPreferencesUtils.getBoolean(
                appContext,
                "metronome_count_in_enabled",
                false
            ),
            isAbletonLinkEnabled = SharedPreferencesUtils.getBoolean(
                appContext,
                "ableton_link_enabled",
                false
            ),
            abletonLinkPeersConnected = abletonLinkPeersConnected.coerceAtLeast(0),
            isHapticsEnabled = SharedPreferencesUtils.getBoolean(
                appContext,
                "metronome_haptics",
                true
            ),
            isFootPedalEnabled = SharedPreferencesUtils.getBoolean(
                appContext,
                "foot_pedal_enabled",
                false
            ),
            isAutoTrackingEnabled = TrackingManager.isAutoTrackingEnabled(appContext),
            isAlwaysScreenEnabled = SharedPreferencesUtils.getBoolean(
                appContext,
                "screen_on",
                false
            ),
            isAppNotificationsEnabled = NotificationManagerCompat.from(appContext).areNotificationsEnabled(),
            bpmWheelPreferenceTitleRes = MetronomeWheelPreference.get(appContext).displayLabelRes,
            audioLatencyMs = SharedPreferencesUtils.getInt(
                appContext,
                "audio_latency_adjustment",
                0
            ),
            streakGoalDays = PracticeTrackingStreak.streakUserObject?.streakGoal ?: 7,
            numberOfInstruments = getNumberOfInstrumentsSubtitle(),
            themeLabel = getThemeLabel(appContext, isLightTheme),
            appIconAlias = SharedPreferencesUtils.getString(
                appContext,
                "metronome_app_icon_settings",
                appContext.getString(R.string.APP_ICON_DISPLAY_NAME_CLASSIC)
            ),
            languageLabel = getLanguageSettingsLabel(context),
            hasPlusEntitlement = PaywallSubscriptionManager.hasPlusEntitlement,
            isTrialEligible = SubscriptionEligibilityChecker.isTrialEligibility()
        )

        // A download starts only when a file exists but nothing is cached, so the first refresh
        // shows no image and loadProfileImage fills it in later.
        if (avatarFile != null && profileImage == null) {
            loadProfileImage(avatarFile)
        }

        // This runs after the new state is set, so the instrument count is copied onto that state
        // and not onto the previous one.
        refreshNumberOfInstruments()
    }

    /**
     * Replaces only the peer count and keeps every other field; a negative count such as -3 is
     * stored as 0.
     */
    fun setAbletonLinkPeersConnected(count: Int) {
        val current = _uiState.value ?: SettingsHomeUiState()

        _uiState.value = current.copy(
            abletonLinkPeersConnected = count.coerceAtLeast(0)
        )
    }

    fun setHapticsEnabled(context: Context, isEnabled: Boolean) {
        val appContext = context.applicationContext
        SharedPreferencesUtils.setBoolean(appContext, "metronome_haptics", isEnabled)
        // Rebuilds the whole state so the toggle and every dependent label reflect what was just
        // stored.
        refresh(context, lastIsLightTheme)
    }

    fun setAutoTrackingEnabled(context: Context, isEnabled: Boolean) {
        val appContext = context.applicationContext
        // Auto tracking is stored through TrackingManager rather than a preference key, and
        // refresh reads it back the same way.
        TrackingManager.setAutoTrackingStatus(isEnabled, appContext)
        refresh(context, lastIsLightTheme)
    }

    fun setAlwaysScreenEnabled(context: Context, isEnabled: Boolean) {
        val appContext = context.applicationContext
        SharedPreferencesUtils.setBoolean(appContext, "screen_on", isEnabled)
        refresh(context, lastIsLightTheme)
    }

    /**
     * An unregistered user gets an empty subtitle. If the cache is not ready, the previous
     * subtitle is kept, which is empty on the first refresh. Otherwise the count is returned, for
     * example "3" for three instruments, or "None" for zero.
     */
    private fun getNumberOfInstrumentsSubtitle(): String {
        if (!ParseUtilities.isRegistered()) return ""

        val instrumentRepository = InstrumentRepository.getInstance()
        if (!instrumentRepository.instrumentCacheReady) {
            return _uiState.value?.numberOfInstruments.orEmpty()
        }

        val instruments = instrumentRepository.getCachedInstruments()
        return if (instruments.isNotEmpty()) {
            instruments.size.toString()
        } else {
            "None"
        }
    }

    /**
     * Can update the subtitle twice: at once from a ready cache, then again when the fetch
     * returns. The failure callback does nothing, so a failed fetch leaves the last subtitle in
     * place.
     */
    private fun refreshNumberOfInstruments() {
        if (!ParseUtilities.isRegistered()) return

        val instrumentRepository = InstrumentRepository.getInstance()
        if (instrumentRepository.instrumentCacheReady) {
            updateNumberOfInstruments(instrumentRepository.getCachedInstruments())
        }

        instrumentRepository.fetchInstrumentsForUser(
            { instruments ->
                updateNumberOfInstruments(instruments)
            },
            { _ ->
            }
        )
    }

    private fun updateNumberOfInstruments(instruments: List<InstrumentForUser>) {
        val subtitle = if (instruments.isNotEmpty()) instruments.size.toString() else "None"
        // Copies whatever state is current when the result arrives, so fields changed since
        // refresh are kept.
        _uiState.value = (_uiState.value ?: SettingsHomeUiState()).copy(
            numberOfInstruments = subtitle
        )
    }

    /**
     * A Parse error is logged, and null data or a failed decode leave the state unchanged. A
     * decoded bitmap goes into the shared cache so that later refreshes use it without downloading
     * again.
     */
    private fun loadProfileImage(profileImageFile: ParseFile) {
        profileImageFile.getDataInBackground(object : GetDataCallback {
            override fun done(data: ByteArray?, e: ParseException?) {
                if (e != null) {
                    SbLog.logToCloud(e)
                    return
                }

                if (data == null) {
                    return
                }

                val bmp = BitmapUtils.decodeSampledBitmapFromByteArray(data)
                if (bmp != null) {
                    ParseUtilities.userImage = bmp
                    _uiState.value = _uiState.value?.copy(profileImageBitmap = bmp)
                }
            }
        })
    }

    /**
     * Maps the stored theme mode to a label, with "dark_theme" when nothing is stored. Any other
     * stored value falls back to the isLightTheme flag, so "xyz" with a light theme gives the
     * light label.
     */
    private fun getThemeLabel(context: Context, isLightTheme: Boolean): String {
        return when (SharedPreferencesUtils.getString(
            context,
            "theme_mode",
            "dark_theme"
        )) {
            "light_theme" -> context.getString(R.string.THEME_LIGHT_IDENTIFIER)
            "system_theme" -> context.getString(R.string.THEME_MATCH_IDENTIFIER)
            "dark_theme" -> context.getString(R.string.THEME_DARK_IDENTIFIER)
            else -> if (isLightTheme) {
                context.getString(R.string.THEME_LIGHT_IDENTIFIER)
            } else {
                context.getString(R.string.THEME_DARK_IDENTIFIER)
            }
        }
    }

    private fun getLanguageSettingsLabel(context: Context): String {
        // The two arrays are matched by index: a name is returned when its code, converted with
        // toLanguageArrayForm, equals the display locale code. Using the smaller length avoids an
        // index error if the arrays differ in size.
        val localeNames = context.resources.getStringArray(R.array.LANGUAGE_SETTINGS_ARRAY)
        val localesShortForm = context.resources.getStringArray(R.array.LANGUAGE_CODE_ARRAY)
        val localeCode = LanguageLocaleHelper.getDisplayLocaleCode(context)

        val itemCount = minOf(localeNames.size, localesShortForm.size)
        for (index in 0 until itemCount) {
            if (LanguageLocaleHelper.toLanguageArrayForm(localesShortForm[index]) == localeCode) {
                return localeNames[index]
            }
        }

        // With no match, the saved language tag is turned into a display language, and the device
        // default locale is used when the tag is blank or parsing throws.
        val selectedLanguageTag = LanguageLocaleHelper.getLocaleCode(context)
        if (selectedLanguageTag.isNotBlank()) {
            return try {
                Locale.forLanguageTag(selectedLanguageTag).displayLanguage
            } catch (_: Exception) {
                Locale.getDefault().displayLanguage
            }
        }

        return Locale.getDefault().displayLanguage
    }
}
