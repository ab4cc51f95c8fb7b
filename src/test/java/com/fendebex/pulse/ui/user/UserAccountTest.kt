package com.fendebex.pulse.ui.user

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.text.AnnotatedString
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.fendebex.commons.R
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.pulse.ComposeScreen
import com.fendebex.pulse.ParseStandIn.online
import com.fendebex.pulse.ParseStandIn.signUp
import com.fendebex.pulse.ParseStandIn.startUser
import com.fendebex.pulse.ParseStandIn.until
import com.fendebex.pulse.authentication.presentation.ui.screens.login_or_register.LoginOrRegisterFragment
import com.fendebex.pulse.ui.instruments.utils.InstrumentRepository
import com.fendebex.pulse.ui.home.HomeFragment
import com.fendebex.pulse.ui.learn.LearnActivity
import com.fendebex.pulse.ui.metronome.MainActivity
import com.fendebex.pulse.ui.settings.SettingsActivity
import com.fendebex.pulse.ui.user.profile.UserProfileFragment
import com.fendebex.pulse.ui.user.profile.UserProfileImageAction
import com.fendebex.pulse.utilities.active_musicians.ActiveMusiciansCounter
import com.parse.ParseAnonymousUtils
import com.parse.ParseUser
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import java.util.Locale
import java.util.UUID

/** The account against the Parse stand-in: a new install's anonymous user, sign-up, then log-in through the login screen,
 *  a profile page's choice, a password-reset mail from the profile, the musical style and instrument pages, and a cloud function. */
@RunWith(RobolectricTestRunner::class)
class UserAccountTest {

    private val app get() = RuntimeEnvironment.getApplication()

    private fun semantics(vararg roots: View?): List<SemanticsNode> {
        val views = ArrayDeque(roots.filterNotNull())
        val nodes = mutableListOf<SemanticsNode>()
        while (views.isNotEmpty()) {
            val v = views.removeFirst()
            if (v is RootForTest) nodes += v.semanticsOwner.getAllSemanticsNodes(mergingEnabled = false)
            if (v is ViewGroup) for (i in 0 until v.childCount) views += v.getChildAt(i)
        }
        return nodes
    }

    private fun texts(nodes: List<SemanticsNode>) = nodes.flatMap { n -> n.config.getOrElse(SemanticsProperties.Text) { emptyList() }.map { it.text } }

    /** Types into the login form's fields in order and presses the button labelled [button]. */
    private fun fillAndPress(root: View, button: String, vararg fields: String) {
        val nodes = semantics(root)
        nodes.filter { SemanticsActions.SetText in it.config }.zip(fields).forEach { (node, text) ->
            node.config[SemanticsActions.SetText].action!!(AnnotatedString(text))
        }
        var node: SemanticsNode? = semantics(root).first { button in texts(listOf(it)) }
        while (node != null && SemanticsActions.OnClick !in node.config) node = node.parent
        node!!.config[SemanticsActions.OnClick].action!!()
    }

    /** The login screen (or UserActivity's screen of [action]); with animations off, as on a test device (its buttons' shimmer never ends, so the looper never idles). */
    private fun loginScreen(action: String = "com.fendebex.pulse.ACTION_USER_LOGIN") = Settings.Global.putFloat(app.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 0f).let { Robolectric.buildActivity(UserActivity::class.java,
        Intent(app, UserActivity::class.java).setAction(action)).setup().get() }

    @Test
    fun signUpThenLogInComesBackWithASession() {
        val email = signUp()
        ParseUser.logOut()
        val activity = loginScreen()
        until("login form") { semantics(activity.window.decorView).any { SemanticsActions.SetText in it.config } }

        fillAndPress(activity.window.decorView, app.getString(R.string.USER_LOGIN_BUTTON_TITLE), email, "secret12")

        until("session") { ParseUser.getCurrentUser()?.sessionToken != null }
        assertEquals(email, ParseUser.getCurrentUser().email)
        activity.finish()
    }

    /** The login-or-register screen, its register screen over it, then back: one screen goes, the first one shows again. */
    @Test
    fun backFromTheRegisterScreenShowsTheLoginOrRegisterScreenAgain() {
        startUser()
        val activity = loginScreen("com.fendebex.pulse.LOGIN_OR_REGISTER_SCREEN")
        val shown = { activity.supportFragmentManager.findFragmentById(com.fendebex.pulse.R.id.userFragmentHolder) }
        activity.openRegisterScreen()
        until("register screen") { shown() is UserSignUpFragment }

        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        assertEquals(1, activity.supportFragmentManager.backStackEntryCount)
        assertTrue(shown() is LoginOrRegisterFragment)
        activity.finish()
        shadowOf(Looper.getMainLooper()).idle() // the Compose work the screens' end posted, else dropped (see CountInSettingsTest)
    }

    @Test
    fun anEmptyEmailIsRefusedBeforeAnyRequest() {
        startUser() // the start's login, else it could land after the log-out
        ParseUser.logOut()
        val activity = loginScreen()
        until("login form") { semantics(activity.window.decorView).any { SemanticsActions.SetText in it.config } }

        fillAndPress(activity.window.decorView, app.getString(R.string.USER_LOGIN_BUTTON_TITLE), "", "secret12")

        until("dialog") { app.getString(R.string.EMAIL_MISSING) in texts(semantics(activity.window.decorView, ShadowDialog.getLatestDialog()?.window?.decorView)) }
        assertNull(ParseUser.getCurrentUser()?.sessionToken)
        activity.finish()
    }

    /** A new install (a sandbox of its own, which no earlier test signed in): the start's anonymous user is on the server,
     *  learn lists the seed's lessons for it, and signing it up with another account's email is told that it's taken. */
    @Test
    @Config(instrumentedPackages = ["com.fendebex.pulse.newinstall"]) // names no class: only keys a sandbox of its own
    fun aNewInstallsAnonymousUserSeesTheLessonsAndATakenEmailIsToldSo() {
        startUser()
        assertTrue(ParseAnonymousUtils.isLinked(ParseUser.getCurrentUser()))
        until("the anonymous user saved on the server") { accountOnServer().optBoolean("isAndroidUser") }
        online()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE) // granted at install
        Robolectric.buildActivity(LearnActivity::class.java).setup().use { learn ->
            until("the seed's lessons shown") { "Sample lesson: steady quarters" in ComposeScreen.texts(learn.get()) }
        }

        val taken = "t${UUID.randomUUID().toString().take(12)}@example.com" // an account made on another phone
        (URL("http://127.0.0.1:1337/parse/users").openConnection() as HttpURLConnection).run {
            requestMethod = "POST"
            doOutput = true
            setRequestProperty("X-Parse-Application-Id", "pulse")
            setRequestProperty("Content-Type", "application/json")
            outputStream.use { it.write(JSONObject().put("username", taken).put("email", taken).put("password", "secret12").toString().toByteArray()) }
            assertEquals(201, responseCode)
        }
        val activity = loginScreen("com.fendebex.pulse.ACTION_USER_SIGN_UP_WITH_EMAIL")
        until("sign-up form") { semantics(activity.window.decorView).count { SemanticsActions.SetText in it.config } == 3 }
        fillAndPress(activity.window.decorView, app.getString(R.string.USER_SETUP_BUTTON_TITLE_REGISTER), "Test Player", taken, "secret12")

        val message = app.getString(R.string.USER_SETUP_ALERT_MESSAGE_EMAIL_TAKEN)
        until("email taken") { ShadowDialog.getLatestDialog()?.window?.decorView?.let { message in shownTexts(it).map(CharSequence::toString) } == true }
        activity.finish()
        shadowOf(Looper.getMainLooper()).idle() // the Compose work the screens' end posted, else dropped (see CountInSettingsTest)
    }

    /** The profile as the settings tab opens it: SettingsActivity, user settings section (2). */
    private fun profilePage() = Robolectric.buildActivity(SettingsActivity::class.java,
        Intent(app, SettingsActivity::class.java).putExtra("fragment_to_open", 2)).setup()

    /** The signed-in account as the server holds it (read with its session, apart from the SDK's cached user). */
    private fun accountOnServer() = (URL("http://127.0.0.1:1337/parse/users/me").openConnection() as HttpURLConnection).run {
        setRequestProperty("X-Parse-Application-Id", "pulse")
        setRequestProperty("X-Parse-Session-Token", ParseUser.getCurrentUser().sessionToken)
        JSONObject(inputStream.use { it.readBytes().decodeToString() })
    }

    private fun checked(activity: Activity, text: String) = ComposeScreen.nodes(activity.window.decorView).any { n ->
        n.config.getOrElse(SemanticsProperties.Selected) { false } && n.config.getOrElse(SemanticsProperties.Text) { emptyList() }.any { it.text == text }
    }

    @Test
    @Config(qualifiers = "h1500dp") // a screen tall enough for all the profile's rows
    fun countryPickedOnTheProfileIsSavedAndShown() {
        signUp()
        val albania = Locale("", "AL").displayCountry
        val countryRow = app.getString(R.string.MUSIC_STYLE_COUNTRY)
        profilePage().use { controller ->
            val activity = controller.get()
            val addCountry = app.getString(R.string.USER_SETTINGS_ITEM_ADD_COUNTRY)
            until("profile") { (countryRow to addCountry) in ComposeScreen.texts(activity).zipWithNext() }

            ComposeScreen.click(activity, addCountry)
            until("country list") { albania in ComposeScreen.texts(activity) }
            ComposeScreen.click(activity, albania)
            until("$albania checked") { checked(activity, albania) } // the row takes the choice after its press feedback
            ComposeScreen.click(activity, "Back") // the top bar's back arrow saves and goes back

            until("profile row") { (countryRow to albania) in ComposeScreen.texts(activity).zipWithNext() }
            until("country on the server") { accountOnServer().optString("country") == "AL" }
        }
        shadowOf(Looper.getMainLooper()).idle() // the Compose work the screens' end posted, else dropped (see CountInSettingsTest)
    }

    private fun shownTexts(view: View): List<CharSequence> = when (view) {
        is TextView -> listOf(view.text)
        is ViewGroup -> (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    @Config(qualifiers = "h1500dp") // the profile's and the style page's rows all on screen
    fun notClassifiedStyleAsksForTheCustomOneAndListedStylesStoreTheirCodes() {
        signUp()
        val styleRow = app.getString(R.string.USER_SETTINGS_MENU_ITEM_MUSIC_STYLE)
        val custom = app.getString(R.string.MUSIC_STYLE_CUSTOM)
        profilePage().use { controller ->
            val activity = controller.get()
            fun pickAndGoBack(style: String, andThen: () -> Unit = {}) {
                until("profile") { styleRow in ComposeScreen.texts(activity) }
                ComposeScreen.click(activity, styleRow)
                until("style page") { style in ComposeScreen.texts(activity) }
                ComposeScreen.click(activity, style)
                until("$style checked") { checked(activity, style) }
                andThen()
                ComposeScreen.click(activity, "Back") // the top bar's back arrow saves and goes back
            }
            pickAndGoBack(custom) {
                val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
                assertTrue(app.getString(R.string.ALERT_TITLE_INPUT_CUSTOM_STYLE_NAME) in shownTexts(dialog.window!!.decorView).map { it.toString() })
                (dialog.findViewById(R.id.editText) as EditText).setText("Polka")
                dialog.getActionButton(DialogAction.POSITIVE).performClick()
            }
            until("profile row") { (styleRow to "$custom / Polka") in ComposeScreen.texts(activity).zipWithNext() }
            until("custom style on the server") { accountOnServer().let { it.optString("musicStyle") == "kMusicalStyleNotClassified" && it.optString("customMusicStyle") == "Polka" } }

            pickAndGoBack("Jazz")
            until("listed style on the server") { accountOnServer().optString("musicStyle") == "kMusicalStyleJazz" }
        }
        shadowOf(Looper.getMainLooper()).idle() // the Compose work the screens' end posted, else dropped (see CountInSettingsTest)
    }

    /** No route in the build opens UserInstrumentFragment (the profile has no instrument row, the edit page's opens the
     *  instruments screen), so it is added over the profile as a page of SettingsActivity; its Save is the action bar's. */
    @Test
    @Config(qualifiers = "h1500dp") // all the instrument page's rows on screen
    fun notClassifiedInstrumentAsksForTheCustomOneAndListedInstrumentsStoreTheirCodes() {
        signUp()
        profilePage().use { controller ->
            val activity = controller.get()
            fun row(label: String) = views(activity.findViewById(android.R.id.content))
                .firstOrNull { it.id == com.fendebex.pulse.R.id.optionTextView && (it as TextView).text == label }?.parent as View?
            fun pickAndSave(instrument: String, andThen: () -> Unit = {}) {
                activity.supportFragmentManager.beginTransaction().add(android.R.id.content, UserInstrumentFragment.newInstance()).addToBackStack(null).commit()
                until("instrument page") { row(instrument) != null }
                row(instrument)!!.performClick()
                andThen()
                shadowOf(activity).clickMenuItem(com.fendebex.pulse.R.id.nextAction) // the action bar's Save
            }
            pickAndSave(app.getString(R.string.MUSIC_STYLE_CUSTOM)) {
                until("custom name dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
                val dialog = ShadowDialog.getLatestDialog()
                assertTrue(app.getString(R.string.ALERT_TITLE_INPUT_CUSTOM_INSTRUMENT_NAME) in shownTexts(dialog.window!!.decorView).map { it.toString() })
                (dialog.findViewById<EditText>(R.id.etDialogInput)).setText("Banjo")
                dialog.findViewById<View>(R.id.btnAction1).performClick()
            }
            until("custom instrument on the server") { accountOnServer().let { it.optString("instrument") == "kInstrumentClassNotClassified" && it.optString("customInstrument") == "Banjo" } }

            pickAndSave("Vocal")
            until("listed instrument on the server") { accountOnServer().optString("instrument") == "kInstrumentClassVocal" }
        }
        shadowOf(Looper.getMainLooper()).idle() // the Compose work the screens' end posted, else dropped (see CountInSettingsTest)
    }

    private fun views(view: View): List<View> = listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    @Test
    @Config(qualifiers = "h1200dp") // the profile's rows down to the password one on screen
    fun passwordPageFromTheProfileSendsTheResetMail() {
        signUp()
        profilePage().use { controller ->
            val activity = controller.get()
            val password = app.getString(R.string.USER_SETTINGS_MENU_ITEM_PASSWORD)
            until("profile") { password in ComposeScreen.texts(activity) }

            ComposeScreen.click(activity, password)
            until("password page") { app.getString(R.string.SETTINGS_TITLE_SET_PASSWORD) in ComposeScreen.texts(activity) }
            ComposeScreen.click(activity, app.getString(R.string.USER_FORGOT_PASSWORD_BUTTON_TITLE))

            // shown once the stand-in took the request; it refuses an email of no account
            until("mail sent") { app.getString(R.string.EMAIl_SENT_TITLE) in shownTexts(activity.window.decorView).map { it.toString() } }
        }
        shadowOf(Looper.getMainLooper()).idle() // the Compose work the screens' end posted, else dropped (see CountInSettingsTest)
    }

    /** The newsletter page offered after a log-in: its sign-up button subscribes the account on the server. */
    @Test
    fun theNewsletterPagesSignUpSubscribesTheAccount() {
        signUp()
        SharedPreferencesUtils.setInt(app, "selected_device_first_step", 0) // no wearable chosen, so the page is shown
        val activity = loginScreen("com.fendebex.pulse.ACTION_NEWS_LETTER_FROM_LOGIN")
        val signUpButton = app.getString(R.string.SIGN_UP)
        until("newsletter page") { signUpButton in ComposeScreen.texts(activity) }

        ComposeScreen.click(activity, signUpButton)

        until("subscribed on the server") { accountOnServer().optBoolean("newsletterSignup") }
        activity.finish()
        shadowOf(Looper.getMainLooper()).idle() // the Compose work the screens' end posted, else dropped (see CountInSettingsTest)
    }

    /** The profile rows' page (no route in the build opens it, so it is added over a plain host), opened with its user. */
    private fun profileRowsPage(host: FragmentActivity) = UserEditFragment().also {
        InstrumentRepository.getInstance().clearForLogout() // no instrument request of an earlier test's user left waiting, as after its log-out
        it.arguments = Bundle()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, it).commitNow()
    }

    private fun leave(host: FragmentActivity, page: Fragment) = host.supportFragmentManager.beginTransaction().remove(page).commitNow()

    /** Runs the main looper until the instrument list answers a request queued after the page's own (answered in turn). */
    private fun untilTheInstrumentsAnswer() {
        var answered = false
        InstrumentRepository.getInstance().fetchInstrumentsForUser({ answered = true }, { answered = true })
        until("the instruments' answer") { answered }
    }

    /** A new account (no instruments) leaves the profile rows' page before its instrument list answers. */
    @Test
    fun theProfileRowsPageLeftBeforeItsInstrumentsAnswerDoesNotCrash() {
        signUp()
        Robolectric.buildActivity(FragmentActivity::class.java).setup().use { host ->
            leave(host.get(), profileRowsPage(host.get()))
            untilTheInstrumentsAnswer()
        }
    }

    /** The email confirmed (the mail's link opened), the profile rows' page is left while its poll of the account is on its way. */
    @Test
    fun aVerificationPollAnsweringAfterTheProfileRowsPageIsLeftDoesNotCrash() {
        signUp()
        URL("http://127.0.0.1:1337/verify-email?token=" + accountOnServer().getString("confirmationToken")).readText() // the mail's link
        Robolectric.buildActivity(FragmentActivity::class.java).setup().use { host ->
            val page = profileRowsPage(host.get())
            // the poll's answer is in (the cached user took it); its callback waits for the main looper
            repeat(1000) { if (!ParseUser.getCurrentUser().getBoolean("customEmailVerified")) Thread.sleep(10) }
            assertTrue(ParseUser.getCurrentUser().getBoolean("customEmailVerified"))
            leave(host.get(), page)
            untilTheInstrumentsAnswer()
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun timerThreads() = Thread.getAllStackTraces().keys.count { it.isAlive && it.name.startsWith("Timer-") }

    /** The profile rows' page polls the account for the verification on a timer's thread; leaving the page ends it. */
    @Test
    fun leavingTheProfileRowsPageEndsItsVerificationPoll() {
        signUp()
        Robolectric.buildActivity(FragmentActivity::class.java).setup().use { host ->
            val before = timerThreads()
            val page = profileRowsPage(host.get())
            assertEquals(before + 1, timerThreads())
            leave(host.get(), page)
            until("the poll's thread ended") { timerThreads() == before }
        }
    }

    private fun fragments(f: List<Fragment>): List<Fragment> = f + f.flatMap { fragments(it.childFragmentManager.fragments) }

    /** The profile's Take photo, its camera prompt turned down while Android would still ask again: it is not asked again. */
    @Test
    fun aTurnedDownCameraPromptOnTheProfileIsNotAskedAgain() {
        signUp()
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true)
        profilePage().use { controller ->
            val activity = controller.get()
            until("profile") { fragments(activity.supportFragmentManager.fragments).any { it is UserProfileFragment && it.isResumed } }
            val profile = fragments(activity.supportFragmentManager.fragments).first { it is UserProfileFragment } as UserProfileFragment
            profile.onProfileImageActionClick(UserProfileImageAction.TAKE_PHOTO) // the image's popup's Take photo
            val prompt = shadowOf(activity).lastRequestedPermission
            assertEquals(listOf(Manifest.permission.CAMERA), prompt.requestedPermissions.toList())

            ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false) // as Android's delivery of the answer does first
            activity.onRequestPermissionsResult(prompt.requestCode, prompt.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
            shadowOf(Looper.getMainLooper()).idle()

            assertSame(prompt, shadowOf(activity).lastRequestedPermission)
        }
        shadowOf(Looper.getMainLooper()).idle() // the Compose work the screens' end posted, else dropped (see CountInSettingsTest)
    }

    /** The same on the home tab: its profile image's popup's Take photo, the prompt turned down while Android would still ask again. */
    @Test
    fun aTurnedDownCameraPromptOnTheHomeProfileImageIsNotAskedAgain() {
        signUp()
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true)
        Robolectric.buildActivity(MainActivity::class.java).setup().use { controller ->
            val activity = controller.get()
            until("home") { fragments(activity.supportFragmentManager.fragments).any { it is HomeFragment && it.isResumed } }
            val home = fragments(activity.supportFragmentManager.fragments).first { it is HomeFragment }
            val anchor = ImageView(activity).also { activity.addContentView(it, ViewGroup.LayoutParams(80, 80)) }
            // what the profile image's tap calls for a registered user
            ReflectionHelpers.callInstanceMethod<Unit>(home, "showProfilePhotoPopup", ClassParameter.from(ImageView::class.java, anchor))
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(app).latestPopupWindow.contentView.findViewById<View>(com.fendebex.pulse.R.id.item_take_photo).performClick()
            val prompt = shadowOf(activity).lastRequestedPermission
            assertEquals(listOf(Manifest.permission.CAMERA), prompt.requestedPermissions.toList())

            ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false) // as Android's delivery of the answer does first
            activity.onRequestPermissionsResult(prompt.requestCode, prompt.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
            shadowOf(Looper.getMainLooper()).idle()

            assertSame(prompt, shadowOf(activity).lastRequestedPermission)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun activeMusiciansComeFromTheCloudFunction() {
        online()
        ShadowSystemClock.advanceBy(Duration.ofHours(1)) // past the counter's 90 s gap, whenever an earlier test (MainActivity) called it
        SharedPreferencesUtils.setInt(app, "number_of_active_users", -1)
        ActiveMusiciansCounter.getActiveUsers(app)
        until("activeUsers") { SharedPreferencesUtils.getInt(app, "number_of_active_users", -1) >= 0 }
        assertTrue(SharedPreferencesUtils.getInt(app, "number_of_active_users", -1) >= 0)
    }
}
