/*
 * Works out the user's country. fetchCountry asks a public IP geolocation service on a background
 * coroutine and passes a code and a name to a callback, using the device locale when the lookup
 * fails. fetchCountryCodeFromServer stores that result in SharedPreferences under "country_code"
 * and "country_name" with a fetch timestamp, and skips the network while the stored code is less
 * than a day old. The getters read those stored values, fall back to the locale or "US", and give
 * Shopify country info priority for the Shopify code and the name.
 */
package com.fendebex.commons.util

import android.content.Context
import android.util.Log
import com.fendebex.commons.campaigns.country_info.ShopifyCountryInfo
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

object CountryCode {
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, the shortest gap between two network lookups in
     * fetchCountryCodeFromServer.
     */
    private const val COUNTRY_NETWORK_MIN_INTERVAL_MS = 24L * 60L * 60L * 1000L

    /**
     * Returns the raw JSON body, or null after logging any exception; it runs on Dispatchers.IO
     * and disconnects in finally on both paths.
     */
    private suspend fun fetchCountryData(): String? {
        return withContext(Dispatchers.IO) {
            var urlConnection: HttpURLConnection? = null
            try {
                val url = URL("http://ip-api.com/json")
                urlConnection = url.openConnection() as? HttpURLConnection
                // If the cast above gave null, this stream is null, the InputStreamReader
                // constructor throws, and the catch turns that into a null result.
                val inputStream = urlConnection?.inputStream
                val bufferedReader = BufferedReader(InputStreamReader(inputStream))
                val result = bufferedReader.use { it.readText() }
                inputStream?.close()
                result
            } catch (e: Exception) {
                Log.e("MC_", "Error fetching country: ${e.message}")
                null
            } finally {
                urlConnection?.disconnect()
            }
        }
    }

    fun fetchCountry(context: Context, countryCodeCallBack : (String, String) -> Unit) {
        // GlobalScope means the call returns at once and the callback runs later on an IO worker
        // thread, not tied to any lifecycle; malformed JSON lands in the catch below and reports
        // locale values.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val countryInfo = fetchCountryData()
                val locationJson = if (countryInfo != null) JSONObject(countryInfo) else null
                // optString returns an empty string, not null, for a missing key, so the locale
                // fallback here applies only when the fetch itself returned null.
                val countryCode = locationJson?.optString("countryCode") ?: Locale.getDefault().country
                val countryName = locationJson?.optString("country") ?: context.resources.configuration.locale.displayCountry

                countryCodeCallBack(countryCode, countryName.decodedCountryName())
            } catch (e: Exception) {
                val deviceCountryCode = Locale.getDefault().country
                val deviceCountryName = context.resources.configuration.locale.displayCountry
                countryCodeCallBack(deviceCountryCode, deviceCountryName.decodedCountryName())
            }
        }
    }

    fun fetchCountryCodeFromServer(context: Context) {
        val persistedCode = SharedPreferencesUtils.getString(context, "country_code", "")
        val lastNetworkFetchMs = SharedPreferencesUtils.getLong(
            context,
            "country_code_last_network_fetch_ms",
            0L
        )
        val nowMs = System.currentTimeMillis()
        // Example: stored "DE" with a last fetch 3,600,000 ms ago gives 3,600,000 < 86,400,000, so
        // the lookup is skipped; a timestamp of 0 means no fetch has been recorded yet, so the
        // lookup runs.
        if (persistedCode.isNotBlank() && lastNetworkFetchMs > 0L && nowMs - lastNetworkFetchMs < COUNTRY_NETWORK_MIN_INTERVAL_MS) {
            Log.d(
                "MC_",
                "fetchCountryCodeFromServer skipped: country already cached (${(nowMs - lastNetworkFetchMs) / 1000}s since last network fetch; reduces ip-api calls on MainActivity resume)",
            )
            return
        }
        fetchCountry(context) { countryCode: String, countryName: String ->
            Log.d("MC_", "The country code fetched is : $countryCode and countryName is $countryName")
            SharedPreferencesUtils.setString(context, "country_code", countryCode)
            SharedPreferencesUtils.setString(context, "country_name", countryName)
            // The timestamp is written only when the callback runs, so a repeat call made before
            // then starts another lookup.
            SharedPreferencesUtils.setLong(
                context,
                "country_code_last_network_fetch_ms",
                System.currentTimeMillis(),
            )
        }
    }

    fun getCountryCode(context: Context): String {
        // Locale countries can be three-digit region codes such as "419", which fail the
        // two-letter check and become "US"; an empty locale country also becomes "US".
        return SharedPreferencesUtils.getString(context, "country_code", "").takeIf { it.isNotBlank() }?.uppercase()
            ?: Locale.getDefault().country.let { country ->
                if (country.length == 2 && country.all { it.isLetter() }) country.uppercase() else "US"
            }
    }

    // Function to get ISO country code of the user from ShopifyCountryInfo -> getCountryCode, Return "US" as default
    fun getShopifyCountryCode(context: Context): String {
        val shopifyCountryInfo = ShopifyCountryInfo.getShopifyCountryInfo()
        val shopifyCountryCode = shopifyCountryInfo?.getString("countryCode")
            ?.takeIf { it.isNotBlank() }

        // Uppercasing with Locale.ROOT avoids language-specific case rules such as the Turkish
        // dotted i.
        return shopifyCountryCode?.uppercase(Locale.ROOT) ?: getCountryCode(context)
    }

    // Whether the user's country code contains "US"
    fun isUSUser(context: Context): Boolean {
        return getCountryCode(context).contains("US")
    }

    // Country name of the user, or null when Shopify shipping isn't available
    fun getCountryName(context: Context): String? {
        var countryNameSharedPreference: String? = SharedPreferencesUtils.getString(context, "country_name")

        if (countryNameSharedPreference.isNullOrEmpty()) {

            val localCountryName: String =
                context.resources.configuration.locale.displayCountry.decodedCountryName()
            var updatedCountryName: String = localCountryName

            // The lookup answers after this call has returned, so its name is stored for the
            // calls that follow; this one uses the locale's name.
            fetchCountry(context) { countryCode: String, countryName: String ->
                updatedCountryName = countryName.decodedCountryName()
                SharedPreferencesUtils.setString(context, "country_name", updatedCountryName)
            }

            // The Shopify shipping flag is checked here and checked again in the return below, so
            // without Shopify info the result is null.
            countryNameSharedPreference = updatedCountryName.takeIf { ShopifyCountryInfo.getShopifyCountryInfo()?.isShippingAvailable == true }
        }

        // Names read from SharedPreferences are decoded again here, so a stored value that still
        // holds entities such as "&amp;" is returned as plain text.
        return countryNameSharedPreference
            .takeIf { ShopifyCountryInfo.getShopifyCountryInfo()?.isShippingAvailable == true }
            ?.decodedCountryName()
    }
}
