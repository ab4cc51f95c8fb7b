package com.fendebex.standins

import android.app.Application
import android.content.pm.PackageInfo
import android.content.pm.Signature
import com.google.android.gms.common.GoogleApiAvailabilityLight
import org.robolectric.Shadows.shadowOf

/**
 * Stands for Google Play services on the device (with the Play Store that brings them), which the app asks
 * GoogleApiAvailability for before it handles a push message (SBFirebaseMessagingService) or offers the store's rating
 * and updates. [install] makes the device report them installed as GoogleApiAvailability checks it: the packages
 * com.google.android.gms, at the version play-services-basement asks for, and com.android.vending, both enabled and
 * signed with Google's certificate (the first that play-services-basement trusts, read from it). Nothing of Play
 * services runs.
 */
object PlayServicesStandIn {
    fun install(application: Application) {
        for (name in listOf("com.google.android.gms", "com.android.vending")) {
            shadowOf(application.packageManager).installPackage(PackageInfo().apply {
                packageName = name
                longVersionCode = GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE.toLong()
                signatures = arrayOf(Signature(googleCertificate))
            })
        }
        // Their advertising-id service doesn't run either: a bind to it fails, as to a service that can't be reached,
        // rather than connecting with the null binder Robolectric hands by default (AdvertisingIdClient can't take one).
        shadowOf(application).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START")
    }

    /** The certificate play-services-basement checks Play services' signature against (its GoogleSignatureVerifier's first). */
    private val googleCertificate: ByteArray by lazy {
        val trusted = Class.forName("com.google.android.gms.common.zzm").getDeclaredField("zza")
            .apply { isAccessible = true }.get(null) as Array<*>
        Class.forName("com.google.android.gms.common.zzj").getDeclaredMethod("zzf")
            .apply { isAccessible = true }.invoke(trusted[0]) as ByteArray
    }
}
