/*
 * Builds a developer settings screen from a view binding. On creation it copies the device's
 * Firebase messaging token to the clipboard, restores each debug switch from shared preferences,
 * and wires each switch to write its key back when toggled. Buttons launch test activities, sample
 * dialogs and a crash. Some rows are hidden when the Parse user is not registered or when
 * isDebugBuild reports the app is not debuggable. A library tools menu can seed random songs,
 * setlists and sections into the local Parse datastore, merge installation records into the
 * personal library, or delete records locally and then on the server; a token row clears one field
 * on a matching Parse row.
 */
package com.fendebex.pulse.ui.debug_screen

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.os.Bundle
import android.text.InputType
import android.util.Log
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.messaging.FirebaseMessaging
import com.parse.ParseObject
import com.parse.ParseQuery
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.fendebex.commons.campaigns.marketing_campaign.MarketingCampaign
import com.fendebex.commons.parse.ParseUtils
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.commons.util.gone
import com.fendebex.commons.util.visible
import com.fendebex.commons.util.material_dialogs.BasicMaterialDialog
import com.fendebex.commons.util.material_dialogs.InputMaterialDialog
import com.fendebex.commons.util.material_dialogs.StackMaterialDialog
import com.fendebex.commons.util.snackbar_manager.SnackBarManager
import com.fendebex.home.ui.debug.VideoPlayerForTestFragment
import com.fendebex.home.utils.Utils
import com.fendebex.home.v4.debug.HomeStreakDebugOverride
import com.fendebex.pulse.R
import com.fendebex.pulse.data.model.parseobjects.Setlist
import com.fendebex.pulse.data.model.parseobjects.Song
import com.fendebex.pulse.data.model.parseobjects.SongSection
import com.fendebex.pulse.databinding.ActivityDebugBinding
import com.fendebex.pulse.ui.debug_screen.health.GoogleHealthDebugScreen
import com.fendebex.pulse.ui.library.utils.MergeUtils
import com.fendebex.pulse.ui.onboarding.core.Core1OnboardingActivity
import com.fendebex.pulse.ui.onboarding.core2.Core2OnboardingActivity
import com.fendebex.pulse.ui.onboarding.pulse.PulseOnboardingActivity
import com.fendebex.pulse.ui.onboarding.spark.SparkOnboardingActivity
import com.fendebex.pulse.ui.subscriptions.new_paywall.NewPaywallDebugScreen
import com.fendebex.pulse.ui.tracking.ui.activity.StreakTestActivity
import com.fendebex.pulse.ui.tracking.util.PracticeLevelAppIconUnlockPolicy
import com.fendebex.pulse.utilities.dialogs.DialogRadioButtonItemsRepo
import com.fendebex.pulse.utilities.dialogs.DialogWithRadioButtonSelection
import kotlin.random.Random

/**
 * The constructor is given a layout id, but onCreate inflates ActivityDebugBinding and sets its
 * root as the content view, so the binding's views are the ones displayed and wired.
 */
class DebugScreenActivity : AppCompatActivity(R.layout.activity_debug) {
    /**
     * Assigned in onCreate before either configure helper or any listener is set up. All of these
     * read views through it, so calling them earlier would throw
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: ActivityDebugBinding
    /**
     * Suffix for test snackbar titles, incremented after each use so repeated taps give distinct
     * titles. With the text "Hi", the first tap shows "Hi + 1" and the next shows "Hi + 2".
     */
    var snackBarRandomText: Int = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        // The token request is started before the layout is inflated. Its completion listener runs
        // later, once the task finishes, so it does not depend on the binding.
        super.onCreate(savedInstanceState)

        // Fetch and copy FCM token
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                // task.result is read only after isSuccessful is checked; the else branch logs the
                // task's exception instead.
                val token = task.result
                Log.d("MC_", "Token: $token")

                // Auto-copy to clipboard
                val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                // Replaces whatever clip is currently on the clipboard. "FCM Token" is only the
                // clip's label; the copied text is the token itself.
                val clip = ClipData.newPlainText("FCM Token", token)
                clipboard.setPrimaryClip(clip)
            } else {
                Log.e("FCM_TOKEN", "Fetching FCM token failed", task.exception)
                // The failure is shown as a toast in addition to the error log, so it is visible
                // without a log viewer.
                Toast.makeText(this, "Failed to fetch FCM token", Toast.LENGTH_SHORT).show()
            }
        }
        // Inflating through the binding lets every later step reach views as typed properties;
        // setContentView then replaces the layout passed to the constructor.
        binding = ActivityDebugBinding.inflate(layoutInflater)
        setContentView(binding.root)
        configureStreakLoadingDebugToggle()
        // Has to run after binding is assigned, because it changes the visibility of binding views
        // and attaches listeners to them.
        configureAppIconUnlockDebugControls()

        // Each switch gets its stored value before its listener is attached further down, so
        // restoring state never triggers a write back. When no value is stored, the eligible,
        // campaign, pricing, unveil and auto-renewal switches default to on and the rest to off.
        binding.switchTheme.isChecked = SharedPreferencesUtils.getBoolean(this, "theme_switch", false)
        binding.userType.isChecked = SharedPreferencesUtils.getBoolean(this, "is_wearable_debug", false)
        binding.userEligible.isChecked = SharedPreferencesUtils.getBoolean(this, "is_eligible_debug", true)
        binding.enableCampaign.isChecked = SharedPreferencesUtils.getBoolean(this, "debug_campaign_enabled", true)
        binding.enableMarketingCampaignPricing.isChecked =
                SharedPreferencesUtils.getBoolean(this, "debug_marketing_campaign_enabled", true)
        binding.ignoreMarketingCampaignCountdownDays.isChecked =
                SharedPreferencesUtils.getBoolean(
                        this,
                        "debug_marketing_campaign_ignore_countdown_days",
                        false
                )
        binding.enableMarketingCampaignUnveil.isChecked =
                SharedPreferencesUtils.getBoolean(
                        this,
                        "debug_marketing_campaign_unveil_enabled",
                        true
                )
        binding.showServerErrorMessages.isChecked = SharedPreferencesUtils.getBoolean(this, "show_server_errors", false)
        binding.showServerErrorAlerts.isChecked =
                SharedPreferencesUtils.getBoolean(this, "show_server_error_debug_alert_dialog", false)
        // On a debuggable build this reads the debug-menu key, otherwise the plain key. The
        // plusUser listener writes both keys, so either read sees the latest toggle.
        binding.plusUser.isChecked = SharedPreferencesUtils.getBoolean(this, if (isDebugBuild()) "is_plus_user_on_debug_menu" else "is_plus_user", false)
        binding.autoRenewal.isChecked = SharedPreferencesUtils.getBoolean(this, "is_auto_renewal_on_debug_menu", true)
        binding.showPaywallSource.isChecked =
            SharedPreferencesUtils.getBoolean(this, "debug_show_paywall_source", false)
        binding.showAllDeviceSettingsDialogs.isChecked =
                SharedPreferencesUtils.getBoolean(this, "debug_show_all_device_settings_in_app_dialogs", false)

        // From here on, each listener persists the new checked state under the same key its switch
        // was restored from. Only the preference is written.
        binding.userType.setOnCheckedChangeListener { _, isChecked ->
            SharedPreferencesUtils.setBoolean(
                this,
                "is_wearable_debug",
                isChecked
            )
        }

        binding.userEligible.setOnCheckedChangeListener { _, isChecked ->
            SharedPreferencesUtils.setBoolean(
                this,
                "is_eligible_debug",
                isChecked
            )
        }

        binding.switchTheme.setOnCheckedChangeListener { _, isChecked ->
            SharedPreferencesUtils.setBoolean(
                this,
                "theme_switch",
                isChecked
            )
        }

        binding.showServerErrorMessages.setOnCheckedChangeListener { _, isChecked ->
            SharedPreferencesUtils.setBoolean(
                this,
                "show_server_errors",
                isChecked
            )
        }

        binding.plusUser.setOnCheckedChangeListener { _, isChecked ->
            SharedPreferencesUtils.setBoolean(
                this,
                "is_plus_user_on_debug_menu",
                isChecked
            )
            // The second write keeps the plain key in step with the debug-menu key, so the restore
            // step finds the value whichever key it reads.
            SharedPreferencesUtils.setBoolean(
                this,
                "is_plus_user",
                isChecked
            )
        }

        binding.autoRenewal.setOnCheckedChangeListener { _, isChecked ->
            SharedPreferencesUtils.setBoolean(
                this,
                "is_auto_renewal_on_debug_menu",
                isChecked
            )
            // Besides persisting the preference, this sets Utils.isAutoRenewalOn directly, so that
            // in-memory value matches the switch without reloading the preference.
            Utils.isAutoRenewalOn = isChecked
        }
        binding.showPaywallSource.setOnCheckedChangeListener { _, isChecked ->
            SharedPreferencesUtils.setBoolean(
                this,
                "debug_show_paywall_source",
                isChecked
            )
        }
        binding.showServerErrorAlerts.setOnCheckedChangeListener { _, isChecked ->
            SharedPreferencesUtils.setBoolean(
                this,
                "show_server_error_debug_alert_dialog",
                isChecked
            )
        }

        binding.showAllDeviceSettingsDialogs.setOnCheckedChangeListener { _, isChecked ->
            SharedPreferencesUtils.setBoolean(
                    this,
                    "debug_show_all_device_settings_in_app_dialogs",
                    isChecked
            )
        }

        binding.enableCampaign.setOnCheckedChangeListener { _, isChecked ->
            SharedPreferencesUtils.setBoolean(
                this,
                "debug_campaign_enabled",
                isChecked
            )
        }

        binding.enableMarketingCampaignPricing.setOnCheckedChangeListener { _, isChecked ->
            SharedPreferencesUtils.setBoolean(
                    this,
                    "debug_marketing_campaign_enabled",
                    isChecked
            )
        }

        binding.ignoreMarketingCampaignCountdownDays.setOnCheckedChangeListener { _, isChecked ->
            SharedPreferencesUtils.setBoolean(
                    this,
                    "debug_marketing_campaign_ignore_countdown_days",
                    isChecked
            )
        }

        binding.enableMarketingCampaignUnveil.setOnCheckedChangeListener { _, isChecked ->
            if (isDebugBuild()) {
                SharedPreferencesUtils.setBoolean(
                    this,
                    "debug_marketing_campaign_unveil_enabled",
                    isChecked
                )

                // Turning unveil off also resets the coupon-unlocked flag. If there is an active
                // campaign, it also resets the boolean stored under that campaign's
                // unveiled-discount title used as a key. A null or blank title skips that second
                // write. Turning unveil on writes only the unveil key.
                if (!isChecked) {
                    SharedPreferencesUtils.setBoolean(
                        this,
                        "marketing_campaign_coupon_unlocked",
                        false
                    )
                    MarketingCampaign.activeCampaign
                        ?.getDiscountUnVeiledTitle(this)
                        ?.takeIf { it.isNotBlank() }
                        ?.let { unlockPromoCodeKey ->
                            SharedPreferencesUtils.setBoolean(
                                this,
                                unlockPromoCodeKey,
                                false
                            )
                        }
                }
            }
        }

        binding.fakeInAppReview.setOnClickListener {
            startActivity(Intent(this, InAppReviewDebugScreenActivity::class.java))
        }

        binding.tvStreakTestScreen.setOnClickListener {
            startActivity(Intent(this, StreakTestActivity::class.java))
        }

        binding.tvHomeStreakDebug.setOnClickListener {
            startActivity(Intent(this, HomeStreakDebugActivity::class.java))
        }

        // Targets the search debug activity by a name string, so no class reference is needed. The
        // row is shown and wired only on a debuggable build where resolveActivity finds a matching
        // component; otherwise its visibility and click handling are left untouched.
        val searchDebugIntent = Intent().setClassName(
            this,
            "com.fendebex.pulse.ui.debug_screen.search.SearchDebugActivity"
        )
        if (isDebugBuild() && searchDebugIntent.resolveActivity(packageManager) != null) {
            binding.tvSearchComponentDebug.visibility = View.VISIBLE
            binding.tvSearchComponentDebug.setOnClickListener {
                startActivity(searchDebugIntent)
            }
        }

        binding.tvCore2Onboarding.setOnClickListener {
            startActivity(Intent(this, Core2OnboardingActivity::class.java))
        }

        binding.sparkOnboarding.setOnClickListener {
            startActivity(Intent(this, SparkOnboardingActivity::class.java))
        }

        binding.tvPlayVideo.setOnClickListener {
            // Adds the test video fragment into fm_container and records the transaction on the
            // back stack, so Back removes it. commitAllowingStateLoss lets the commit go through
            // even after state has been saved, but such a transaction is not restored if the
            // activity is recreated.
            supportFragmentManager.beginTransaction()
                .add(
                    R.id.fm_container,
                    VideoPlayerForTestFragment()
                ).addToBackStack(
                    null
                ).commitAllowingStateLoss()
        }

        binding.tvCore1Onboarding.setOnClickListener {
            startActivity(Intent(this, Core1OnboardingActivity::class.java))
        }

        binding.tvPulseOnboarding.setOnClickListener {
            startActivity(Intent(this, PulseOnboardingActivity::class.java))
        }

        binding.tvGoogleFit.setOnClickListener {
            startActivity(Intent(this, GoogleFitDebugScreen::class.java))
        }

        binding.tvGoogleHealth.setOnClickListener {
            startActivity(Intent(this, GoogleHealthDebugScreen::class.java))
        }

        binding.btnSHowTestSnack.setOnClickListener {
            // Empty text shows nothing and leaves the counter unchanged. The counter is read and
            // then incremented inside the title expression.
            if (binding.snackBarTestTextToShow.text.toString().isNotEmpty()) {
                SnackBarManager.showSnackBarWithCustomIcon(
                    title = binding.snackBarTestTextToShow.text.toString() + " + ${snackBarRandomText++}",
                    activity = this
                )
            }
        }

        binding.tvThrowException.setOnClickListener {
            // The exception is thrown from a click handler on the main thread and nothing catches
            // it, so the app process terminates.
            throw RuntimeException("This is a test crash")
        }

        binding.tvNewPayWallScreen.setOnClickListener {
            Log.d("MC_", "clicked on new debug screen")
            startActivity(Intent(this, NewPaywallDebugScreen::class.java))
        }

        binding.tvLibrary.setOnClickListener {
            showLibraryToolsDialog()
        }

        binding.tvDebugInstruments.setOnClickListener {
            startActivity(Intent(this, DebugInstrumentCacheActivity::class.java))
        }

        binding.tvDebugParseUser.setOnClickListener {
            startActivity(Intent(this, DebugParseUserActivity::class.java))
        }

        binding.btnRemoveToken.setOnClickListener {
            // Trims the input and turns null text into an empty string, which removeToken rejects
            // with a toast before any query is made.
            removeToken(binding.removeTokenEditText.text?.toString()?.trim().orEmpty())
        }

        binding.btnShowBasicStandardDialog.setOnClickListener {
            // The sample dialogs use fixed texts. Inside apply, this refers to the dialog, so the
            // snackbar calls name this@DebugScreenActivity to pass the activity.
            BasicMaterialDialog
                .getInstance(
                    "Test",
                    "Enter the unique code that came with your magnetic tuning accessory. Please note that it can only be used to unlock contact tuning for one wearable and then the code expires.",
                    com.fendebex.commons.R.drawable.ic_dialog_material_general,
                    "action 1",
                    "action 2"
                )
                .apply {
                    setAction1ClickListener { SnackBarManager.showSnackBarWithCustomIcon(title = "action 1 clicked", activity = this@DebugScreenActivity) }
                    setAction2ClickListener { SnackBarManager.showSnackBarWithCustomIcon(title = "action 2 clicked", activity = this@DebugScreenActivity) }
                }
                .show(supportFragmentManager, "base dialog")
        }

        binding.btnShowStackDialog.setOnClickListener {
            StackMaterialDialog.getInstance(
                "Unlocking contact tuning failed",
                "Enter the unique code that came with your magnetic tuning accessory. Please note that it can only be used to unlock contact tuning for one wearable and then the code expires.",
                icon = com.fendebex.commons.R.drawable.ic_dialog_material_general,
                action1Title = "action 1",
                action2Title = "action 2",
                action3Title = "action 3",
            ).apply {
                setAction1ClickListener { SnackBarManager.showSnackBarWithCustomIcon(title = "action 1 clicked", activity = this@DebugScreenActivity) }
                setAction2ClickListener { SnackBarManager.showSnackBarWithCustomIcon(title = "action 2 clicked", activity = this@DebugScreenActivity) }
                setAction3ClickListener { SnackBarManager.showSnackBarWithCustomIcon(title = "action 3 clicked", activity = this@DebugScreenActivity) }
            }
                .show(supportFragmentManager, "stack dialog")
        }

        binding.btnShowEditTextDialog.setOnClickListener {
            InputMaterialDialog.getInstance(
                "Unlock contact tuning",
                "Enter the unique code that came with your magnetic tuning accessory. Please note that it can only be used to unlock contact tuning for one wearable and then the code expires.",
                action1Title = "Redeem",
                action2Title = "Cancel"
            ).apply {
                // The lambda's parameter is put into the snackbar title, so the title shows
                // whatever value the dialog passes to its positive callback.
                setActionPositiveClickListener { SnackBarManager.showSnackBarWithCustomIcon(title = "User typed: $it", activity = this@DebugScreenActivity) }
                setActionCancelClickListener { SnackBarManager.showSnackBarWithCustomIcon(title = "Canceled", activity = this@DebugScreenActivity,) }
            }.show(supportFragmentManager, "input dialog")
        }

        binding.btnShowRadioButtonDialog.setOnClickListener {
            // A two-item radio selection dialog. Its title, buttons and icon come from string and
            // drawable resources, and the items are built by DialogRadioButtonItemsRepo from the
            // two test titles.
            DialogWithRadioButtonSelection.newInstance(
                "test",
                DialogRadioButtonItemsRepo.getRadioItems(
                    arrayOf(
                        "Test title 1",
                        "Test title 2"
                    )
                ),
                getString(com.fendebex.commons.R.string.CORE_SETTINGS_SLEEP_AFTER_INTERACTION),
                getString(com.fendebex.commons.R.string.DIALOG_BUTTON_SELECT),
                getString(com.fendebex.commons.R.string.GENERAL_DECLINE),
                R.drawable.ic_watch_off
            ).show(supportFragmentManager, "dialog")
        }

        // Registration is checked once, after all listeners are set. Hiding these rows does not
        // remove their listeners or restored state, and logging in while this screen is open does
        // not reveal them.
        if (!ParseUtils().isRegistered()) {
            binding.userType.gone()
            binding.plusUser.gone()
            binding.autoRenewal.gone()
        }

        // Non-debuggable builds hide the unveil, home streak and device-settings rows. The unveil
        // listener also checks isDebugBuild on its own.
        if (!isDebugBuild()) {
            binding.enableMarketingCampaignUnveil.gone()
            binding.tvHomeStreakDebug.gone()
            binding.showAllDeviceSettingsDialogs.gone()
        }

        binding.btnChangeParseUrl.setOnClickListener {
            startActivity(Intent(this, ParseSettingsActivity::class.java))
        }

        binding.btnSupportImpersonation.setOnClickListener {
            startActivity(Intent(this, SupportImpersonationActivity::class.java))
        }
    }

    /**
     * Finds the first CoreContactTunerUnlockCode row whose unlockCode matches, removes its
     * serialNumber field and saves the row in the background. The row itself is kept.
     */
    private fun removeToken(unlockCode: String) {
        if (unlockCode.isBlank()) {
            Toast.makeText(this, "Add token to remove", Toast.LENGTH_SHORT).show()
            return
        }

        val query = ParseQuery.getQuery<ParseObject>("CoreContactTunerUnlockCode")
        query.whereEqualTo("unlockCode", unlockCode)
        // A missing match and a query error are both reported as "Token not found", and no save is
        // attempted.
        query.getFirstInBackground { parseObject, e ->
            if (parseObject == null || e != null) {
                Toast.makeText(this, "Token not found", Toast.LENGTH_SHORT).show()
                return@getFirstInBackground
            }

            // The field is unset only on the fetched object. The server copy changes when
            // saveInBackground succeeds; the input field is cleared only in that success case.
            parseObject.remove("serialNumber")
            parseObject.saveInBackground { saveException ->
                if (saveException == null) {
                    binding.removeTokenEditText.text?.clear()
                    Toast.makeText(this, "Token removed", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(this, "Token removal failed: ${saveException.localizedMessage}", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Tests the FLAG_DEBUGGABLE bit of the running app's ApplicationInfo. The result comes from
     * the installed package's flags rather than a compile-time constant.
     */
    private fun isDebugBuild(): Boolean {
        return (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
    }

    private fun configureStreakLoadingDebugToggle() {}

    private fun onStreakLoadingDebugToggled(button: CompoundButton, isChecked: Boolean) {
        HomeStreakDebugOverride.setLoadingForced(this, isChecked)
    }

    /**
     * On non-debuggable builds, hides both app-icon unlock controls and returns before any
     * listener is attached. Otherwise it shows them, restores the fast-unlock switch and wires
     * both controls.
     */
    private fun configureAppIconUnlockDebugControls() {
        if (!isDebugBuild()) {
            binding.fastAppIconUnlocks.gone()
            binding.resetAppIconUnlockTestProgress.gone()
            return
        }

        binding.fastAppIconUnlocks.visible()
        binding.resetAppIconUnlockTestProgress.visible()
        // Set before the listener is attached, so restoring the state calls neither
        // setFastUnlockEnabled nor the toast.
        binding.fastAppIconUnlocks.isChecked = PracticeLevelAppIconUnlockPolicy.isFastUnlockEnabled(this)
        binding.fastAppIconUnlocks.setOnCheckedChangeListener { _, isChecked ->
            PracticeLevelAppIconUnlockPolicy.setFastUnlockEnabled(this, isChecked)
            Toast.makeText(
                this,
                if (isChecked) {
                    "Fast app icon unlocks enabled. Complete a short practice session for the next tier."
                } else {
                    "Fast app icon unlocks disabled."
                },
                Toast.LENGTH_LONG
            ).show()
        }
        binding.resetAppIconUnlockTestProgress.setOnClickListener {
            // Progress is reset through PracticeLevelAppIconUnlockPolicy, and a toast confirms it.
            // The fast-unlock switch itself is left as it is.
            PracticeLevelAppIconUnlockPolicy.resetFastUnlockProgress(this)
            Toast.makeText(
                this,
                "App icon unlock test progress reset to the first tier.",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * The click handler maps items by index, so reordering this array means changing the when
     * branches as well. Index 4 (Cancel) falls to else and only dismisses. Picking any item closes
     * the list, as AlertDialog item lists do.
     */
    private fun showLibraryToolsDialog() {
        val tools = arrayOf(
            "Add random records",
            "Library record analysis",
            "Merge local library",
            "Delete local and cloud records",
            "Cancel"
        )

        MaterialAlertDialogBuilder(this)
            .setTitle("Library Tools")
            .setItems(tools) { dialog, which ->
                when (which) {
                    0 -> showAddRandomRecordsDialog()
                    1 -> startActivity(Intent(this, DebugLibraryActivity::class.java))
                    2 -> showMergeLocalLibraryConfirmation()
                    3 -> showDeleteAllRecordsConfirmation()
                    else -> dialog.dismiss()
                }
            }
            .show()
    }

    /**
     * Two numeric fields stacked in a vertical layout. The padding is 16dp converted with the
     * display density: at density 2.625 that is 42 px on the sides and 21 px on top.
     */
    private fun showAddRandomRecordsDialog() {
        val songCountInput = EditText(this).apply {
            hint = "Songs"
            inputType = InputType.TYPE_CLASS_NUMBER
        }

        val setlistCountInput = EditText(this).apply {
            hint = "Setlists"
            inputType = InputType.TYPE_CLASS_NUMBER
        }

        val container = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            val padding = (16 * resources.displayMetrics.density).toInt()
            setPadding(padding, padding / 2, padding, 0)
            addView(songCountInput)
            addView(setlistCountInput)
        }

        MaterialAlertDialogBuilder(this)
            .setTitle("Add random records")
            .setView(container)
            .setPositiveButton("OK") { _, _ ->
                val songCount = songCountInput.text?.toString()?.trim()?.toIntOrNull() ?: 0
                // Like the song count, empty text or text that does not parse to an Int, such as a
                // value above Int.MAX_VALUE, becomes 0.
                val setlistCount = setlistCountInput.text?.toString()?.trim()?.toIntOrNull() ?: 0
                addRandomLibraryRecords(songCount, setlistCount)
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    /**
     * Creates songCount songs, each with one random section, then setlistCount setlists drawn only
     * from songs made in this call. It pins all of them in one batch and, for a registered user,
     * saves that batch to the server. When both counts are zero or less, nothing is created.
     * Asking for setlists alone yields setlists that get no song ids from this method.
     */
    private fun addRandomLibraryRecords(songCount: Int, setlistCount: Int) {
        if (songCount <= 0 && setlistCount <= 0) {
            Toast.makeText(this, "Enter at least one record count", Toast.LENGTH_SHORT).show()
            return
        }

        val objectsToPin = mutableListOf<ParseObject>()
        val createdSongIds = mutableListOf<String>()

        repeat(songCount) { index ->
            val sectionsCount = Random.nextInt(1, 17)
            // The first entry is always 1 and the others are 0, 1 or 2. With sectionsCount 3, one
            // possible result is [1, 0, 2].
            val sectionLoops = IntArray(sectionsCount) { position -> if (position == 0) 1 else Random.nextInt(0, 3) }
            val sectionSubdivisions = IntArray(sectionsCount) { 1 }

            val songSection = SongSection().initObject().apply {
                // The bpm is a whole number from 20 to 400 inclusive, converted to Float. The
                // denominator is always 4.
                setValues(
                    _bpm = Random.nextInt(20, 401).toFloat(),
                    _numerator = sectionsCount,
                    _denominator = 4,
                    _accents = sectionLoops,
                    _subdivisions = sectionSubdivisions
                )
            }

            val song = Song().initObject().apply {
                name = "Debug Song ${index + 1}"
                // Links the song to its section through the section's uniqueId. If that id is
                // null, the song's section ids are left as initObject set them.
                songSection.uniqueId?.let { songSectionIds = arrayListOf(it) }
            }

            // Both objects go into the same list that is pinned, and later saved, in one batch.
            objectsToPin.add(songSection)
            objectsToPin.add(song)
            // Only non-null ids are collected, so setlists can reference only songs that have one.
            song.uniqueId?.let { createdSongIds.add(it) }
        }

        repeat(setlistCount) { index ->
            val setlist = Setlist().initObject().apply {
                name = "Debug Setlist ${index + 1}"
                // The pick is capped at 100 and at the number of songs created here. With 3
                // created songs, setlistSize is 0 to 3, and take picks that many distinct ids from
                // a shuffled copy. With none, songIds stays as initObject set it.
                val maxPickCount = minOf(100, createdSongIds.size)
                if (maxPickCount > 0) {
                    val setlistSize = Random.nextInt(0, maxPickCount + 1)
                    songIds = ArrayList(createdSongIds.shuffled().take(setlistSize))
                }
            }
            objectsToPin.add(setlist)
        }

        // Pins locally first. A pin error reports failure and skips the server save. When the user
        // is registered, the same objects are saved, and the toast says "synced" or "local only"
        // depending on the save error. The counts in the message are the requested ones.
        ParseObject.pinAllInBackground(objectsToPin) { pinException ->
            if (pinException != null) {
                Toast.makeText(this, "Failed to add records: ${pinException.localizedMessage}", Toast.LENGTH_SHORT).show()
                return@pinAllInBackground
            }

            val baseMessage = "$songCount Songs & $setlistCount Setlists Added"
            if (ParseUtils().isRegistered()) {
                ParseObject.saveAllInBackground(objectsToPin) {
                    val message = if (it == null) "$baseMessage (synced)" else "$baseMessage (local only)"
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
                }
            } else {
                Toast.makeText(this, baseMessage, Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun showLibraryToolPlaceholder(actionName: String) {
        Toast.makeText(this, "$actionName - coming next step", Toast.LENGTH_SHORT).show()
    }

    /**
     * Requires a registered user and at least one installation library record before showing the
     * dialog. Each failed check ends with a toast and no dialog.
     */
    private fun showMergeLocalLibraryConfirmation() {
        if (!ParseUtils().isRegistered()) {
            Toast.makeText(this, "Please login/register before merging", Toast.LENGTH_SHORT).show()
            return
        }

        // The count is read synchronously on this thread before the confirmation dialog is built.
        val localCount = MergeUtils.getInstallationLibraryCount()
        if (localCount <= 0) {
            Toast.makeText(this, "No local records to merge", Toast.LENGTH_SHORT).show()
            return
        }

        MaterialAlertDialogBuilder(this)
            .setTitle("Merge local library")
            .setMessage("This will merge installation library records into your personal library.")
            .setPositiveButton("Merge") { _, _ ->
                mergeLocalLibrary()
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    @Suppress("DEPRECATION")
    private fun mergeLocalLibrary() {
        // The progress dialog cannot be cancelled, so it stays until the merge callback dismisses
        // it. That dismissal is skipped once the activity is finishing or destroyed.
        val progressDialog = MaterialAlertDialogBuilder(this)
            .setTitle("Merging library")
            .setMessage("Please wait...")
            .setCancelable(false)
            .show()

        MergeUtils.mergeInstallAndPersonalLibrary { isSuccess, exception ->
            if (!isFinishing && !isDestroyed) {
                progressDialog.dismiss()
            }

            // A false flag or any exception counts as failure. The exception's message is shown
            // when present, and a fixed text is used otherwise.
            if (!isSuccess || exception != null) {
                Toast.makeText(this, exception?.localizedMessage ?: "Unable to merge local library", Toast.LENGTH_SHORT).show()
                return@mergeInstallAndPersonalLibrary
            }

            Toast.makeText(this, "Libraries merged", Toast.LENGTH_SHORT).show()
        }
    }

    private fun showDeleteAllRecordsConfirmation() {
        // Deletion starts only from this dialog's Delete button; Cancel passes a null listener and
        // just closes it.
        MaterialAlertDialogBuilder(this)
            .setTitle("Delete local and cloud records")
            .setMessage("This will permanently delete library songs, setlists and sections from local storage and cloud.")
            .setPositiveButton("Delete") { _, _ ->
                deleteAllLibraryRecords()
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    @Suppress("DEPRECATION")
    private fun deleteAllLibraryRecords() {
        // Fetches sections, songs and setlists from the local datastore one after another and
        // stops at the first error. It then unpins all of them together and deletes on the server
        // only those with an objectId. Every exit path dismisses the progress dialog before
        // showing its toast.
        val progressDialog = MaterialAlertDialogBuilder(this)
            .setTitle("Deleting records")
            .setMessage("Please wait...")
            .setCancelable(false)
            .show()

        // The nested callbacks enforce the order sections, songs, setlists. Each fetch starts only
        // after the previous one succeeded.
        fetchLocalRecords(SongSection::class.java) { songSections, sectionError ->
            if (sectionError != null) {
                progressDialog.dismiss()
                Toast.makeText(this, "Failed: ${sectionError.localizedMessage}", Toast.LENGTH_SHORT).show()
                return@fetchLocalRecords
            }

            fetchLocalRecords(Song::class.java) { songs, songError ->
                if (songError != null) {
                    progressDialog.dismiss()
                    Toast.makeText(this, "Failed: ${songError.localizedMessage}", Toast.LENGTH_SHORT).show()
                    return@fetchLocalRecords
                }

                fetchLocalRecords(Setlist::class.java) { setlists, setlistError ->
                    if (setlistError != null) {
                        progressDialog.dismiss()
                        Toast.makeText(this, "Failed: ${setlistError.localizedMessage}", Toast.LENGTH_SHORT).show()
                        return@fetchLocalRecords
                    }

                    val allObjects = mutableListOf<ParseObject>().apply {
                        addAll(songSections)
                        addAll(songs)
                        addAll(setlists)
                    }

                    // When the combined list is empty, nothing is unpinned or deleted.
                    if (allObjects.isEmpty()) {
                        progressDialog.dismiss()
                        Toast.makeText(this, "No records found to delete", Toast.LENGTH_SHORT).show()
                        return@fetchLocalRecords
                    }

                    // Server deletion waits for a successful unpin. An unpin error leaves server
                    // records untouched, while a later server error leaves local records removed
                    // and server records in place.
                    ParseObject.unpinAllInBackground(allObjects) { unpinException ->
                        if (unpinException != null) {
                            progressDialog.dismiss()
                            Toast.makeText(this, "Failed to delete local records: ${unpinException.localizedMessage}", Toast.LENGTH_SHORT).show()
                            return@unpinAllInBackground
                        }

                        // Objects without an objectId have no server copy, so they are only
                        // unpinned. For example, 5 local records of which 2 have ids give "Deleted
                        // 5 local and 2 cloud records".
                        val cloudObjects = allObjects.filter { parseObject -> parseObject.objectId != null }
                        if (cloudObjects.isEmpty()) {
                            progressDialog.dismiss()
                            Toast.makeText(this, "Deleted ${allObjects.size} local records", Toast.LENGTH_SHORT).show()
                            return@unpinAllInBackground
                        }

                        ParseObject.deleteAllInBackground(cloudObjects) { deleteException ->
                            progressDialog.dismiss()
                            if (deleteException == null) {
                                Toast.makeText(this, "Deleted ${allObjects.size} local and ${cloudObjects.size} cloud records", Toast.LENGTH_SHORT).show()
                            } else {
                                Toast.makeText(this, "Local deleted. Cloud delete failed: ${deleteException.localizedMessage}", Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Queries only the local datastore for objects of clazz whose deletedLocally equals false. The
     * completion always receives a non-null list, empty when the query returns null, together with
     * any error.
     */
    private fun <T : ParseObject> fetchLocalRecords(
        clazz: Class<T>,
        completion: (List<T>, Exception?) -> Unit
    ) {
        val query = ParseQuery.getQuery(clazz)
        query.fromLocalDatastore()
        query.whereEqualTo("deletedLocally", false)
        // Results are capped at 10,000 per type, so any further matches are not returned and are
        // left in place by deleteAllLibraryRecords.
        query.limit = 10_000
        query.findInBackground { records, error ->
            completion(records ?: emptyList(), error)
        }
    }

}
