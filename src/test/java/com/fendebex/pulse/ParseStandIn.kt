package com.fendebex.pulse

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import com.fendebex.commons.util.CompletionListener
import com.fendebex.pulse.utilities.datastore.ParseUtilities
import com.parse.ParseUser
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.time.Duration
import java.util.Locale
import java.util.UUID

/** For tests against the Parse stand-in (stubs/parse-server/start.sh): waits on the main looper, signs up fresh users. */
object ParseStandIn {

    /** Runs the main looper until [done] holds; Parse answers on its own threads and calls back on the main one. */
    fun until(what: String, done: () -> Boolean) {
        repeat(1200) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(5)
        }
        fail("timed out waiting for $what")
    }

    /** Gives Robolectric's default network the internet capability, which the app checks (ContextUtils.isConnected) before it calls Parse. */
    fun online() {
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) }
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    /** Waits for the start's user: App logs an anonymous one in when none is signed in (as on a new install). */
    fun startUser() = until("the start's user") { ParseUser.getCurrentUser() != null }

    /** Signs a new account up through the app's own sign-up (what UserSignUpFragment calls); returns its email. */
    fun signUp(password: String = "secret12"): String {
        online()
        startUser() // the sign-up takes the start's anonymous user over, as in the app (else that login could land after it)
        val email = "t${UUID.randomUUID().toString().take(12)}@example.com"
        var error: Exception? = null
        var ok = false
        ParseUtilities.signUpUser(email, password, "Test Player", Locale.US, object : CompletionListener {
            override fun onSuccess() { ok = true }
            override fun onError(ex: Exception) { error = ex }
        })
        until("sign-up") { ok || error != null }
        error?.let { throw it }
        check(ParseUser.getCurrentUser()?.email == email)
        return email
    }
}
