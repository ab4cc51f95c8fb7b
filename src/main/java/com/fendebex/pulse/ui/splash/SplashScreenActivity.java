/*
 * Shows the system splash and runs one-time migrations of stored settings before opening
 * MainActivity. It sets the app locale, converts legacy time-signature denominators and tone names
 * kept in shared preferences and the Parse local datastore, and refreshes Parse user or
 * installation data after an update or a new install. Each migration is guarded by a preference
 * flag. When the denominator migration is still pending, navigation waits for the song-section
 * loader to finish in onLoadFinished; otherwise onCreate navigates at once.
 */
package com.fendebex.pulse.ui.splash;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.splashscreen.SplashScreen;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.SaveCallback;
import com.fendebex.commons.util.ContextUtils;
import com.fendebex.commons.util.RhythmUtilities;
import com.fendebex.commons.util.SbLog;
import com.fendebex.commons.util.SharedPreferencesUtils;
import com.fendebex.pulse.R;
import com.fendebex.pulse.data.model.parseobjects.SongSection;
import com.fendebex.pulse.services.MainService;
import com.fendebex.pulse.ui.library.songs.SongSectionsLoader;
import com.fendebex.pulse.ui.metronome.MainActivity;
import com.fendebex.pulse.ui.settings.app.language.LanguageLocaleHelper;
import com.fendebex.pulse.utilities.Utils;
import com.fendebex.pulse.utilities.datastore.ParseUtilities;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own loader callback, so the loaded song sections come back through onLoadFinished on
 * this activity.
 */
public class SplashScreenActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<List<SongSection>> {

  private static final int THE_LOADER = 1;
  /**
   * Callback handed to LoaderManager; it is this activity itself.
   */
  final LoaderManager.LoaderCallbacks<List<SongSection>> songSectionsLoaderCallback = this;

  @SuppressLint("CheckResult")
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // installSplashScreen has to run before super.onCreate for the androidx splash to take effect.
    SplashScreen splashScreen = SplashScreen.installSplashScreen(this);

    super.onCreate(savedInstanceState);

    // Sets the locale before setContentView so the layout below is inflated in the chosen
    // language.
    LanguageLocaleHelper.Companion.setLocale(this);

    setContentView(R.layout.activity_splash_screen);

    // The condition always returns true, so the system splash covers this activity until it
    // finishes and MainActivity appears.
    splashScreen.setKeepOnScreenCondition(
        new SplashScreen.KeepOnScreenCondition() {
          @Override
          public boolean shouldKeepOnScreen() {
            return true;
          }
        }
    );

    Intent intent = new Intent(this, MainService.class);
    intent.setAction("com.fendebex.pulse.ACTION_PREPARE");

    // The flag is written only after a successful pin, so a failed save leaves it false and the
    // migration reruns on the next launch.
    boolean waitForSongSections = !SharedPreferencesUtils.getBoolean(this, "songsection_denominators_updated", false);
    if (waitForSongSections) {
      checkAndConvertDenominatorsIfNeeded();
    }

    if (!SharedPreferencesUtils.getBoolean(this, "metronome_tones_updated", false)) {
      checkAndConvertMetronomeTonesStoredAsString();
    }

    boolean wasAppUpdated = ContextUtils.wasAppUpdatedSinceLastUse(this, Utils.Companion.getAppVersionName());
    boolean wasAppUpdatedOrIsANewInstallation =
        ContextUtils.wasAppUpdatedOrIsANewInstallation(this, Utils.Companion.getAppVersionName());

    // An update refreshes the Parse user information; a fresh install (not an update) instead adds
    // targeting properties to the installation; an unchanged version does neither.
    if (wasAppUpdatedOrIsANewInstallation) {
      if (wasAppUpdated) {
        ParseUtilities.INSTANCE.updateParseUserInformation(this);
      } else {
        ParseUtilities.INSTANCE.addTargetingPropertiesToInstallation();
      }
    }

    // When song sections are being loaded, onLoadFinished opens MainActivity instead.
    if (!waitForSongSections) {
      quitAndGoToMainActivity();
    }
  }

  /**
   * Finishes the splash after starting MainActivity so that Back does not return to it.
   */
  private void quitAndGoToMainActivity() {
    startActivity(new Intent(this, MainActivity.class));
    finish();

    // API 34 added overrideActivityTransition; older versions fall back to
    // overridePendingTransition for the same fade.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
      overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    } else {
      overrideActivityTransition(Activity.OVERRIDE_TRANSITION_CLOSE, R.anim.alpha_in, R.anim.alpha_out);
    }
  }

  /**
   * The preference denominator is converted at once, while the stored sections are converted
   * later, when the loader delivers them.
   */
  private void checkAndConvertDenominatorsIfNeeded() {
    getAllSongSectionsStoredOnParseAndConvertIfNeeded();
    convertCurrentDenominatorInMetronomeConfigurationIfNeeded();
  }

  private void getAllSongSectionsStoredOnParseAndConvertIfNeeded() {
    // A failure of the local-datastore count is reported as a non-fatal issue and does not stop
    // the load below.
    try {
      ParseQuery.getQuery("SongSection").fromLocalDatastore().count();
    } catch (Exception e) {
      SbLog.logToCloudNonFatalIssue("getAllSongSectionsStoredOnParse: " + ((e.getMessage() != null)
          ? e.getMessage() : e.getClass().getSimpleName()));
    }

    // load
    LoaderManager.getInstance(this).restartLoader(THE_LOADER, null, songSectionsLoaderCallback).forceLoad();
  }

  /**
   * Maps each denominator to a supported value and pins only the sections it changed; for example,
   * 16 becomes 8 and 5 becomes 4, while 1, 2, 4 and 8 stay as they are.
   */
  private void convertDenominatorForStoredSongSectionsIfNeeded(List<SongSection> songSections) {
    List<SongSection> songSectionsToConvert = new ArrayList<>();

    for (SongSection songSection : songSections) {
      if (songSection.getDenominator() > 8) {
        songSection.setDenominator(8);
        songSectionsToConvert.add(songSection);
      } else if (songSection.getDenominator() == 3 || songSection.getDenominator() == 5 || songSection.getDenominator()
          == 7) {
        songSection.setDenominator(4);
        songSectionsToConvert.add(songSection);
      }
    }

    // The migration flag is set only when the pin reports no error.
    SongSection.pinAllInBackground(songSectionsToConvert, new SaveCallback() {
      public void done(ParseException e) {
        if (e == null) {
          SharedPreferencesUtils.setBoolean(SplashScreenActivity.this.getApplicationContext(),
              "songsection_denominators_updated", true);
          SbLog.log("convertDenominators", songSectionsToConvert.size() + " SongSection denominators were saved");
        } else {
          SbLog.logToCloudNonFatalIssue("convert denominator ParseException: " + e.getMessage());
        }
      }
    });
  }

  /**
   * When time signature of an existing SongSection is converted, we might also need to convert the
   * current time signature of the MetronomeCompositionConfiguration
   */
  private void convertCurrentDenominatorInMetronomeConfigurationIfNeeded() {
    // Falls back to 4 when nothing is stored, which needs no conversion.
    int currentDenominator = SharedPreferencesUtils.getInt(this, "last_set_time_signature_denominator", 4);

    // Applies the same mapping as the stored sections (above 8 to 8, and 3, 5 or 7 to 4), so the
    // current setting matches the converted sections.
    if (currentDenominator > 8) {
      SharedPreferencesUtils.setInt(this, "last_set_time_signature_denominator", 8);
      SbLog.log("convertDenominator", "SongSection denominator (16+) in MetronomeCompose saved");
    } else if (currentDenominator == 3 || currentDenominator == 5 || currentDenominator == 7) {
      SharedPreferencesUtils.setInt(this, "last_set_time_signature_denominator", 4);
      SbLog.log("convertDenominator", "SongSection denominator (16+) in MetronomeCompose saved");
    }
  }

  @NonNull
  @Override
  public Loader<List<SongSection>> onCreateLoader(int id, @Nullable Bundle args) {
    // Uses the application context so the loader does not keep a reference to this activity.
    return new SongSectionsLoader(getApplicationContext());
  }

  @Override
  public void onLoadFinished(@NonNull Loader<List<SongSection>> loader, List<SongSection> data) {
    // Conversion starts before navigation, but its pin finishes in the background, possibly after
    // the activity has finished.
    convertDenominatorForStoredSongSectionsIfNeeded(data);
    quitAndGoToMainActivity();
  }

  /**
   * Nothing from the loader is held here, so there is nothing to release.
   */
  @Override
  public void onLoaderReset(@NonNull Loader<List<SongSection>> loader) {

  }

  /**
   * For each of the three accent slots, a non-empty legacy tone name is stored as an int id under
   * the new key and the old key is removed. The completion flag is set unconditionally afterwards,
   * so this runs once.
   */
  private void checkAndConvertMetronomeTonesStoredAsString() {
    // old tones are a String
    if (SharedPreferencesUtils.getString(this, "metronome_accent_0").length() > 0) {
      SharedPreferencesUtils.setInt(
          this,
          "metronome_accent_id_0",
          RhythmUtilities.getToneIdForString(
              SharedPreferencesUtils.getString(this, "metronome_accent_0")));
      SharedPreferencesUtils.remove(this, "metronome_accent_0");
    }
    if (SharedPreferencesUtils.getString(this, "metronome_accent_1").length() > 0) {
      SharedPreferencesUtils.setInt(
          this,
          "metronome_accent_id_1",
          RhythmUtilities.getToneIdForString(
              SharedPreferencesUtils.getString(this, "metronome_accent_1")));
      SharedPreferencesUtils.remove(this, "metronome_accent_1");
    }
    if (SharedPreferencesUtils.getString(this, "metronome_accent_2").length() > 0) {
      SharedPreferencesUtils.setInt(
          this,
          "metronome_accent_id_2",
          RhythmUtilities.getToneIdForString(
              SharedPreferencesUtils.getString(this, "metronome_accent_2")));
      SharedPreferencesUtils.remove(this, "metronome_accent_2");
    }
    SharedPreferencesUtils.setBoolean(this, "metronome_tones_updated", true);
  }
}
