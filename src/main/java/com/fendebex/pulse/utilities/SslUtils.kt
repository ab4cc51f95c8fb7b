/*
 * Prepares secure networking. initSslEngine picks the newest TLS protocol the platform offers,
 * records the chosen version through SbLog, initialises that context with defaults and creates an
 * engine from it. updateAndroidSecurityProviderIfNeeded asks Google Play services to install or
 * update the security provider, logging failures to the cloud log instead of throwing.
 */
package com.fendebex.pulse.utilities

import android.content.Context
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.android.gms.security.ProviderInstaller
import com.fendebex.commons.util.SbLog
import java.security.KeyManagementException
import java.security.NoSuchAlgorithmException
import javax.net.ssl.SSLContext
import okhttp3.TlsVersion

object SslUtils {
    val TAG = "SslUtils"

    fun initSslEngine() {
        // Stays null only when neither TLSv1.3 nor TLSv1.2 is available; in that case the version
        // is logged as unspecified and no init is attempted.
        var sslContext: SSLContext? = null
        try {
            // TLS 1.3
            sslContext = SSLContext.getInstance("TLSv1.3")
            SbLog.setTlsVersion(TlsVersion.TLS_1_3.toString())
        } catch (e: NoSuchAlgorithmException) {
            // Try TLS 1.2
            try {
                sslContext = SSLContext.getInstance("TLSv1.2")
                SbLog.setTlsVersion(TlsVersion.TLS_1_2.toString())
            } catch (e1: NoSuchAlgorithmException) {
                SbLog.loge(TAG, "TLSv1.2 is not supported")
                SbLog.setTlsVersion("Unspecified")
            }
        }
        if (sslContext != null) {
            try {
                // Null arguments make JSSE use its default key managers, trust managers and secure
                // random source.
                sslContext.init(null, null, null)
            } catch (e: KeyManagementException) {
                SbLog.loge(TAG, e)
                return
            }
            sslContext.createSSLEngine()
        }
    }

    /**
     * Updating the android security provider (Google Play Services) if needed.
     */
    fun updateAndroidSecurityProviderIfNeeded(context: Context?) {
        if (context != null) {
            try {
                // Runs synchronously. A repairable failure leads to a user notification below, but
                // only when CommonUtils.checkPlayServicesAvailability returns true; an unavailable
                // one is only logged.
                ProviderInstaller.installIfNeeded(context)
            } catch (e: GooglePlayServicesRepairableException) {
                SbLog.logToCloud(e)
                if (CommonUtils.checkPlayServicesAvailability(context)) {
                    GoogleApiAvailability.getInstance().showErrorNotification(context, e.connectionStatusCode)
                }
            } catch (e: GooglePlayServicesNotAvailableException) {
                SbLog.logToCloud(e)
            }
        }
    }
}
