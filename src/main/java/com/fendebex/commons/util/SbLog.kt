/*
 * Routes app logging either to logcat or to Firebase Crashlytics, chosen by one flag,
 * localDebugLogsEnabled, which enableLogging sets. When the flag is on, the log methods write to
 * android.util.Log and the cloud methods fall back to logcat or printStackTrace. When it is off,
 * the log methods do nothing and the cloud methods send messages, non-fatal exceptions and build
 * metadata to Crashlytics. The object also keeps usage fields, filled in by the setters and
 * increment methods, which logAppGeneralStatus writes as Crashlytics log lines before most
 * recorded exceptions so they travel with the report. setup reads the flag, gitSha and buildTime
 * when it runs, so enableLogging, setGitSha and setBuildTime only affect it if they are called
 * first.
 */
package com.fendebex.commons.util

import android.content.Context
import android.util.Log
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.parse.ParseException

object SbLog {
    /**
     * Crashlytics custom-key names under which setup stores gitSha and buildTime.
     */
    private const val GIT_SHA_KEY = "gitshakey"
    private const val BUILD_TIME_KEY = "buildtimekey"

    /**
     * Decides every branch in this object: true sends output to logcat only, false silences the
     * log methods and sends the cloud methods to Crashlytics. It defaults to false, so the object
     * behaves as in release until enableLogging(true) is called.
     */
    private var localDebugLogsEnabled = false
    /**
     * Gates only logToCloudNonFatalIssue(reason); while it is false, that method returns without
     * recording anything in either mode.
     */
    private var logNonFatalOnRelease = false

    /**
     * Usage fields kept in memory and set from outside through the setters below; most of them are
     * written out by logAppGeneralStatus.
     */
    private var isPulseUser = false
    private var isCoreUser = false
    private var numberOfPulseConnected = 0
    private var numberOfCoreConnected = 0
    private var timeSpent = 0.0
    private var numberPlayPause = 0.0
    private var totalTime1SBP = 0.0
    private var level = ""
    private var clickState = ""
    private var lockState = ""
    private var pulseConnectedFirstTime = ""
    private var coreConnectedFirstTime = ""
    private var firmWareVersion = ""
    private var theme = ""
    private var distinctId = ""
    private var tlsVersion = ""

    /**
     * Tag used by the overloads that take no tag parameter; it is the simple name of this object.
     */
    internal var TAG = this.javaClass.simpleName

    /**
     * Default values until setGitSha and setBuildTime replace them; setup copies whatever is held
     * at call time into Crashlytics custom keys, so a later setter call does not change the keys.
     */
    private var gitSha = "gitsha"
    private var buildTime = "buildtime"

    @JvmStatic
    fun setup(applicationContext: Context) {
        // Crash collection is switched off while local logging is on, so debug runs send no
        // reports.
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(!localDebugLogsEnabled)
        if (!localDebugLogsEnabled) {
            // The result is not kept; getInstance is called only for its side effect of creating
            // the Analytics instance with the application context.
            FirebaseAnalytics.getInstance(applicationContext)

            FirebaseCrashlytics.getInstance().setCustomKey(GIT_SHA_KEY, gitSha)
            FirebaseCrashlytics.getInstance().setCustomKey(BUILD_TIME_KEY, buildTime)
        }
    }

    @JvmStatic
    fun setGitSha(gitSha: String) {
        this.gitSha = gitSha
    }

    @JvmStatic
    fun setBuildTime(buildTime: String) {
        this.buildTime = buildTime
    }

    @JvmStatic
    fun enableLogging(enableLogs: Boolean) {
        this.localDebugLogsEnabled = enableLogs
    }

    @JvmStatic
    fun log(message: String) {
        if (localDebugLogsEnabled) {
            Log.d(TAG, message)
        }
    }

    @JvmStatic
    fun loge(message: String, t: Throwable) {
        if (localDebugLogsEnabled) {
            Log.e(TAG, message, t)
        }
    }

    @JvmStatic
    fun loge(message: String, e: Exception) {
        if (localDebugLogsEnabled) {
            Log.e(TAG, message, e)
        }
    }

    @JvmStatic
    fun loge(tag: String, message: String, t: Throwable) {
        if (localDebugLogsEnabled) {
            Log.e(tag, message, t)
        }
    }

    @JvmStatic
    fun loge(tag: String, message: String, e: Exception) {
        if (localDebugLogsEnabled) {
            Log.e(tag, message, e)
        }
    }

    @JvmStatic
    fun log(tag: String, message: String) {
        if (localDebugLogsEnabled) {
            Log.d(tag, message)
        }
    }

    @JvmStatic
    fun loge(tag: String, message: String) {
        if (localDebugLogsEnabled) {
            Log.e(tag, message)
        }
    }

    @JvmStatic
    fun logw(tag: String, message: String) {
        if (localDebugLogsEnabled) {
            Log.w(tag, message)
        }
    }

    @JvmStatic
    fun logi(tag: String, message: String) {
        if (localDebugLogsEnabled) {
            Log.i(tag, message)
        }
    }

    @JvmStatic
    fun logwtf(tag: String, message: String) {
        if (localDebugLogsEnabled) {
            Log.wtf(tag, message)
        }
    }

    @JvmStatic
    fun loge(message: String) {
        if (localDebugLogsEnabled) {
            Log.e(TAG, message)
        }
    }

    @JvmStatic
    fun logw(message: String) {
        if (localDebugLogsEnabled) {
            Log.w(TAG, message)
        }
    }

    @JvmStatic
    fun logi(message: String) {
        if (localDebugLogsEnabled) {
            Log.i(TAG, message)
        }
    }

    @JvmStatic
    fun logwtf(message: String) {
        if (localDebugLogsEnabled) {
            Log.wtf(TAG, message)
        }
    }

    @JvmStatic
    fun log(e: Exception) {
        if (localDebugLogsEnabled) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun log(t: Throwable) {
        if (localDebugLogsEnabled) {
            t.printStackTrace()
        }
    }

    @JvmStatic
    fun logToCloud(message: String) {
        if (!localDebugLogsEnabled) {
            FirebaseCrashlytics.getInstance().log(message)
        } else {
            Log.e(TAG, message)
        }
    }

    @JvmStatic
    fun logToCloud(tag: String, message: String) {
        if (!localDebugLogsEnabled) {
            // Crashlytics log takes one string, so tag and message are joined with a comma; for
            // example, tag "level" and message "3" give "level, 3".
            FirebaseCrashlytics.getInstance().log(tag + ", " + message)
        } else {
            Log.e(tag, message)
        }
    }

    /**
     * Builds multi-line text from e.message and the first stack frame of e.cause, not of e itself.
     * Each of the four lookups repeats the same guard, so when e has no cause, or the cause has an
     * empty trace, the line, class, method and file are all null. They then print as the word
     * null; for example, message "timeout" with no cause gives "SbLog : \n[Message:
     * timeout]\n[Line no.: null ]..." and so on.
     */
    private fun buildCustomErrorString(e: Exception): String {
        // classWithError is TAG, the name of this object, not the class that threw.
        val classWithError = TAG

        val errorMessage = e.message

        val errorLine = if ((e.cause != null) &&
            (e.cause!!.stackTrace != null) &&
            e.cause!!.stackTrace.isNotEmpty() && (e.cause!!.stackTrace[0] != null)
        ) {
            e.cause!!.stackTrace[0].lineNumber
        } else {
            null
        }

        val errorClass = if ((e.cause != null) &&
            (e.cause!!.stackTrace != null) &&
            e.cause!!.stackTrace.isNotEmpty() && (e.cause!!.stackTrace[0] != null)
        ) {
            e.cause!!.stackTrace[0].className
        } else {
            null
        }

        val errorMethod = if ((e.cause != null) &&
            (e.cause!!.stackTrace != null) &&
            e.cause!!.stackTrace.isNotEmpty() && (e.cause!!.stackTrace[0] != null)
        ) {
            e.cause!!.stackTrace[0].methodName
        } else {
            null
        }

        val errorFile = if ((e.cause != null) &&
            (e.cause!!.stackTrace != null) &&
            e.cause!!.stackTrace.isNotEmpty() && (e.cause!!.stackTrace[0] != null)
        ) {
            e.cause!!.stackTrace[0].fileName
        } else {
            null
        }

        return "$classWithError : \n[Message: " +
            errorMessage +
            "]\n[Line no.: " +
            errorLine +
            " ]\n[Class : " +
            errorClass +
            " ]\n[Method : " +
            errorMethod +
            " ]\n[File : " +
            errorFile +
            " ]\n"
    }

    /**
     * Sends the built text as a Crashlytics log line rather than a recorded exception, so this
     * call by itself creates no report.
     */
    fun logToCloudCustom(tag: String, e: Exception) {
        val finalErrorString = buildCustomErrorString(e)
        if (!localDebugLogsEnabled) {
            FirebaseCrashlytics.getInstance().log(finalErrorString)
        } else {
            Log.e(TAG, finalErrorString)
        }
    }

    fun logToCloudCustom(tag: String, e: Exception, append: String) {
        var finalErrorString = buildCustomErrorString(e)
        // append is added straight after the final newline of the built text, with no separator.
        finalErrorString += append
        if (!localDebugLogsEnabled) {
            FirebaseCrashlytics.getInstance().log(finalErrorString)
        } else {
            Log.e(TAG, finalErrorString)
        }
    }

    @JvmStatic
    fun logToCloud(e: Exception) {
        if (!localDebugLogsEnabled) {
            // The usage fields are logged first, so they are already in the log when
            // recordException creates the non-fatal report.
            logAppGeneralStatus()
            FirebaseCrashlytics.getInstance().recordException(e)
        } else {
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun logToCloudException(tag: String, msg: String?) {
        var msg = msg
        // A null msg becomes "", so Log.e gets a non-null message and the "tag, msg" text never
        // contains null.
        if (msg == null) {
            msg = ""
        }

        if (!localDebugLogsEnabled) {
            logAppGeneralStatus()
            FirebaseCrashlytics.getInstance().log("$tag, $msg")
            // Wrapping the text in an AssertionError lets a plain message be recorded as a
            // non-fatal exception whose stack trace starts here; the same text is also logged just
            // before it.
            val e = AssertionError("$tag, $msg")
            FirebaseCrashlytics.getInstance().recordException(e)
        } else {
            Log.e(tag, msg!!)
        }
    }

    @JvmStatic
    fun logToCloudNonFatalIssue(reason: String?) {
        // This check comes before the debug/release split, so while the flag is false nothing
        // happens in either mode; this method also skips logAppGeneralStatus.
        if (logNonFatalOnRelease) {
            val e = AssertionError(reason)

            if (!localDebugLogsEnabled) {
                FirebaseCrashlytics.getInstance().recordException(e)
            } else {
                e.printStackTrace()
            }
        }
    }

    @JvmStatic
    fun logToCloudNonFatalIssue(tag: String, msg: String) {
        // Follows the same steps as logToCloudException, but msg cannot be null here.
        if (!localDebugLogsEnabled) {
            logAppGeneralStatus()
            FirebaseCrashlytics.getInstance().log("$tag, $msg")
            val e = AssertionError("$tag, $msg")
            FirebaseCrashlytics.getInstance().recordException(e)
        } else {
            Log.e(tag, msg)
        }
    }

    /**
     * Records a Parse failure as a non-fatal issue.
     */
    fun logParseIoFailure(e: ParseException) {
        // Uses the same release/debug split as logToCloud(e), recording the ParseException itself.
        if (!localDebugLogsEnabled) {
            logAppGeneralStatus()
            FirebaseCrashlytics.getInstance().recordException(e)
        } else {
            e.printStackTrace()
        }
    }

    // This one is for the Breadcrumbs
    @JvmStatic
    fun logBreadCrumb(context: String, action: String, extra: String?) {
        if (!localDebugLogsEnabled) {
            // Fields are joined with "|", and a single space sits between context and action as a
            // field of its own. For example, context "Player", action "play" and extra "x" give
            // "Player| |play|x", and with extra null the result is "Player| |play".
            val message = if (extra == null) {
                String.format("%s|%s|%s", context, " ", action)
            } else {
                String.format("%s|%s|%s|%s", context, " ", action, extra)
            }
            FirebaseCrashlytics.getInstance().log(message)
        } else {
            // In debug, context becomes the logcat tag and extra is dropped.
            Log.d(context, action)
        }
    }

    /**
     * Uses logToCloud(tag, message), so the fields go to the Crashlytics log in release mode and
     * to logcat in debug mode.
     */
    private fun logAppGeneralStatus() {
        // This instance is fetched and discarded; each logToCloud call below fetches it again.
        FirebaseCrashlytics.getInstance()

        // Each field becomes its own "key, value" line, such as "timeSpent, 1.5"; doubles use
        // Kotlin's default toString, and the key isPulseOwner carries isPulseUser.
        logToCloud("distinctId", distinctId)
        logToCloud("level", level)
        logToCloud("isPulseOwner", isPulseUser.toString())
        logToCloud("firmWareVersion", firmWareVersion)
        logToCloud("clickState", clickState)
        logToCloud("lockState", lockState)
        logToCloud(
            "pulseConnectedFirstTime",
            pulseConnectedFirstTime
        )
        logToCloud("timeSpent", timeSpent.toString())
        logToCloud("numberPlayPause", numberPlayPause.toString())
        logToCloud("totalTime1SBP", totalTime1SBP.toString())
        logToCloud("numberOfPulseConnected", numberOfPulseConnected.toString())
        logToCloud("numberOfCoreConnected", numberOfCoreConnected.toString())
        logToCloud("theme", theme)

        logToCloud(
            "tlsVersion",
            tlsVersion
        )
    }

    fun setLevel(level: String) {
        this.level = level
    }

    fun setClickState(clickState: String) {
        this.clickState = clickState
    }

    fun setLockState(lockState: String) {
        this.lockState = lockState
    }

    fun setPulseConnectedFirstTime(pulseConnectedFirstTime: String) {
        this.pulseConnectedFirstTime = pulseConnectedFirstTime
    }

    fun setCoreConnectedFirstTime(coreConnectedFirstTime: String) {
        this.coreConnectedFirstTime = coreConnectedFirstTime
    }

    fun setFirmWareVersion(firmWareVersion: String) {
        this.firmWareVersion = firmWareVersion
    }

    fun setDistinctId(distinctId: String) {
        this.distinctId = distinctId
        // Besides storing the value, this sets the Crashlytics user id immediately and in both
        // modes, whereas the other setters only store their value for logAppGeneralStatus.
        FirebaseCrashlytics.getInstance().setUserId(distinctId)
    }

    fun setNumberOfPulseConnected(numberOfPulseConnected: Int) {
        this.numberOfPulseConnected = numberOfPulseConnected
    }

    fun setNumberOfCoreConnected(numberOfCoreConnected: Int) {
        this.numberOfCoreConnected = numberOfCoreConnected
    }

    fun setIsPulseUser(isPulseUser: Boolean) {
        this.isPulseUser = isPulseUser
    }

    fun setIsCoreUser(isCoreUser: Boolean) {
        this.isCoreUser = isCoreUser
    }

    fun incrementTimeSpent(timeSpent: Double) {
        // The argument is added rather than replacing the total; starting from 0.0, calls with 1.5
        // and then 2.0 leave 3.5.
        this.timeSpent += timeSpent
    }

    fun incrementNumberPlayPause() {
        // The counter is a Double, so it is logged as "1.0", "2.0" and so on.
        this.numberPlayPause += 1.0
    }

    /** Adds to the time played with exactly one Pulse connected, in hours. */
    fun incrementTotalTime1SBP(timeSpent: Double) {
        this.totalTime1SBP += timeSpent
    }

    fun setTheme(theme: String) {
        this.theme = theme
    }

    fun setTlsVersion(tlsVersion: String) {
        this.tlsVersion = tlsVersion
    }
}

/**
 * Short forms of the SbLog methods, gated the same way.
 */
fun log(tag: String, message: String) = SbLog.log(tag, message)

/**
 * Like the other short forms, this writes to logcat only while local logging is on.
 */
fun logw(tag: String, message: String) = SbLog.logw(tag, message)

fun loge(tag: String, message: String) = SbLog.loge(tag, message)

/**
 * The message is e.toString(), which is the class name followed by the message, for example
 * "java.io.IOException: closed".
 */
fun loge(tag: String, e: Exception) = SbLog.loge(tag, e.toString(), e)

/**
 * Calls SbLog.log(Throwable), so the stack trace is printed only in debug mode.
 */
fun Throwable.log() = SbLog.log(this)
