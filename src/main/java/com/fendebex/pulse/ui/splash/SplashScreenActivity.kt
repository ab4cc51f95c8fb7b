package com.fendebex.pulse.ui.splash

import android.app.ActivityOptions
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import com.parse.ParseObject
import com.parse.SaveCallback
import com.fendebex.commons.util.ContextUtils
import com.fendebex.commons.util.RhythmUtilities
import com.fendebex.commons.util.SbLog
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.pulse.R
import com.fendebex.pulse.data.model.parseobjects.SongSection
import com.fendebex.pulse.ui.library.songs.SongSectionsLoader
import com.fendebex.pulse.ui.metronome.MainActivity
import com.fendebex.pulse.ui.settings.app.language.LanguageLocaleHelper
import com.fendebex.pulse.utilities.Utils
import com.fendebex.pulse.utilities.datastore.ParseUtilities

class SplashScreenActivity : AppCompatActivity(), LoaderManager.LoaderCallbacks<List<SongSection>> {

    private companion object {
        const val THE_LOADER = 1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Installed before super.onCreate, as the AndroidX splash screen API requires.
        val splashScreen = installSplashScreen()

        super.onCreate(savedInstanceState)
        LanguageLocaleHelper.setLocale(this)

        setContentView(R.layout.activity_splash_screen)

        // keep the splash screen visible until this activity finishes
        splashScreen.setKeepOnScreenCondition { true }

        // convert denominator for the previously saved SongSections and the current metronome configuration
        val denominatorsUpdated = SharedPreferencesUtils.getBoolean(this, "songsection_denominators_updated", false)
        if (!denominatorsUpdated) {
            // The flag is set only after the converted sections are pinned without error, so a
            // failed or empty load retries on the next launch. The metronome denominator
            // conversion reruns too, but a converted value is left unchanged.
            checkAndConvertDenominatorsIfNeeded()
        }

        // convert stored tones from string to id
        if (!SharedPreferencesUtils.getBoolean(this, "metronome_tones_updated", false)) {
            // This flag is set unconditionally at the end of the migration, so it runs once.
            checkAndConvertMetronomeTonesStoredAsString()
        }

        // An update of an existing user is told apart from a new install or reinstall, which gets
        // targeting properties instead.
        val wasAppUpdated = ContextUtils.wasAppUpdatedSinceLastUse(this, Utils.appVersionName)
        if (ContextUtils.wasAppUpdatedOrIsANewInstallation(this, Utils.appVersionName)) {
            if (wasAppUpdated) {
                // Update the user details for existing users
                ParseUtilities.updateParseUserInformation(this)
            } else {
                // Add or Update any targeting related field to a new or reinstalled user
                ParseUtilities.addTargetingPropertiesToInstallation()
            }
        }

        // When the song sections still need converting, the loader callbacks continue to the app
        // once loading has finished.
        if (denominatorsUpdated) {
            quitAndGoToMainActivity()
        }
    }

    /**
     * Continue directing the user to the app.
     */
    private fun quitAndGoToMainActivity() {
        val metronomeIntent = Intent(this, MainActivity::class.java)
        val options = ActivityOptions.makeCustomAnimation(this, R.anim.alpha_in, R.anim.alpha_out).toBundle()
        this.startActivity(metronomeIntent, options)
        this.finish()
    }

    /**
     * Converts the denominators of the stored SongSections and of the current metronome configuration if needed.
     */
    private fun checkAndConvertDenominatorsIfNeeded() {
        getAllSongSectionsStoredOnParseAndConvertIfNeeded()

        convertCurrentDenominatorInMetronomeConfigurationIfNeeded()
    }

    /**
     * Loads all stored SongSections; the conversion happens once the loader has finished.
     */
    private fun getAllSongSectionsStoredOnParseAndConvertIfNeeded() {
        // restartLoader replaces any earlier loader with this ID, and forceLoad starts loading
        // immediately.
        LoaderManager.getInstance(this).restartLoader(THE_LOADER, null, this).forceLoad()
    }

    /**
     * Denominators above 8 become 8, and 3, 5 or 7 become 4. For example, 16 gives 8, 7 gives 4,
     * and 6 stays 6. Only changed sections are pinned.
     */
    private fun convertDenominatorForStoredSongSectionsIfNeeded(songsections: List<SongSection>) {
        val convertedSongSections = ArrayList<SongSection>()
        for (songsection in songsections) {
            when (songsection.denominator) {
                // Sections without a denominator are left as they are.
                null -> {

                }
                else -> {
                    val denominator: Int = songsection.denominator!!.toInt()
                    if (denominator > 8) {
                        songsection.denominator = 8
                        convertedSongSections.add(songsection)
                    } else if (denominator == 3 || denominator == 5 || denominator == 7) {
                        songsection.denominator = 4
                        convertedSongSections.add(songsection)
                    }
                }
            }
        }

        // pin the converted song sections
        val applicationContext = this.applicationContext
        // An empty list is still passed, so the flag depends only on the pin reporting no error.
        ParseObject.pinAllInBackground(convertedSongSections, SaveCallback { e ->
            if (e == null) {
                // persist a value which confirms that the SongSections have been converted and should not be done again
                SharedPreferencesUtils.setBoolean(applicationContext, "songsection_denominators_updated", true)
                SbLog.log("convertDenominators", "${convertedSongSections.size} SongSection denominators were saved")
            } else {
                SbLog.logToCloudNonFatalIssue("convert denominator ParseException: ${e.message}")
            }
        })
    }

    /**
     * Convert denominator from the current metronome settings as well.
     */
    private fun convertCurrentDenominatorInMetronomeConfigurationIfNeeded() {
        // A default of 4 needs no conversion.
        val currentDenominator = SharedPreferencesUtils.getInt(this, "last_set_time_signature_denominator", 4)
        when {
            // Same rules as for the stored sections: 16 gives 8, 5 gives 4.
            currentDenominator > 8 -> {
                SharedPreferencesUtils.setInt(this, "last_set_time_signature_denominator", 8)
                SbLog.log("convertDenominator", "SongSection denominator (16+) in MetronomeCompose saved")
            }

            currentDenominator == 3 || currentDenominator == 5 || currentDenominator == 7 -> {
                SharedPreferencesUtils.setInt(this, "last_set_time_signature_denominator", 4)
                SbLog.log("convertDenominator", "SongSection denominator (16+) in MetronomeCompose saved")
            }
        }
    }

    /**
     * The ID is ignored because THE_LOADER is the only loader started.
     */
    override fun onCreateLoader(loaderId: Int, args: Bundle?): Loader<List<SongSection>> {
        return SongSectionsLoader(applicationContext)
    }

    override fun onLoadFinished(loader: Loader<List<SongSection>>, data: List<SongSection>?) {
        // Null data leaves the flag unset, so the conversion is tried again next launch.
        if (data == null) {
            if (!isFinishing) quitAndGoToMainActivity()
            return
        }
        convertDenominatorForStoredSongSectionsIfNeeded(data)
        if (!isFinishing) quitAndGoToMainActivity()
    }

    override fun onLoaderReset(loader: Loader<List<SongSection>>) {
    }

    /**
     * Converts stored tones from string to Int ID
     */
    private fun checkAndConvertMetronomeTonesStoredAsString() {
        // Each pair maps an old string key to its new integer key.
        listOf(
            "metronome_accent_0" to "metronome_accent_id_0",
            "metronome_accent_1" to "metronome_accent_id_1",
            "metronome_accent_2" to "metronome_accent_id_2"
        ).forEach {
            val toneAsString = SharedPreferencesUtils.getString(this, it.first)
            // Keys with an empty value are skipped. Otherwise the old key is removed after the ID
            // is written, so it is not converted twice.
            if (toneAsString.isNotEmpty()) {
                val toneAsStringId = RhythmUtilities.getToneIdForString(toneAsString)
                SharedPreferencesUtils.setInt(this, it.second, toneAsStringId)
                SharedPreferencesUtils.remove(this, it.first)
            }
        }

        SharedPreferencesUtils.setBoolean(this, "metronome_tones_updated", true)
    }
}
