// Stand-in for RevenueCat's offerings (com.revenuecat.purchases:purchases); see Purchases.kt. The offerings, their
// packages and prices are read from the app asset `revenuecat_offerings.json` (src/main/assets).
package com.revenuecat.purchases

import android.content.Context
import com.revenuecat.purchases.models.Period
import com.revenuecat.purchases.models.Price
import com.revenuecat.purchases.models.PricingPhase
import com.revenuecat.purchases.models.StoreProduct
import com.revenuecat.purchases.models.SubscriptionOption
import com.revenuecat.purchases.models.SubscriptionOptions
import org.json.JSONObject

class Offerings(val current: Offering?, val all: Map<String, Offering>) {

    operator fun get(identifier: String): Offering? = all[identifier]

    override fun toString() = "Offerings(current=${current?.identifier}, all=${all.keys})"

    internal companion object {
        const val ASSET = "revenuecat_offerings.json"

        fun fromAsset(context: Context): Offerings {
            val json = JSONObject(context.assets.open(ASSET).bufferedReader().use { it.readText() })
            val list = json.getJSONArray("offerings")
            val all = LinkedHashMap<String, Offering>()
            for (i in 0 until list.length()) {
                val o = list.getJSONObject(i)
                val id = o.getString("identifier")
                val packages = o.getJSONArray("packages")
                all[id] = Offering(id, o.optString("description"), (0 until packages.length()).map {
                    parsePackage(packages.getJSONObject(it), id)
                })
            }
            return Offerings(all[json.optString("current")], all)
        }

        private fun parsePackage(p: JSONObject, offeringId: String): Package {
            val product = p.getJSONObject("product")
            val priceJson = product.getJSONObject("price")
            val currency = priceJson.getString("currencyCode")
            val price = Price(priceJson.getString("formatted"), priceJson.getLong("amountMicros"), currency)
            // Each product must carry a period or getString throws; RevenueCat's StoreProduct also
            // covers one-time products, whose period is null.
            val period = Period(product.getString("period"))
            val base = PricingPhase(period, null, price)
            val options = mutableListOf(SubscriptionOption(listOf(base)))
            product.optString("freeTrial").takeIf { it.isNotEmpty() }?.let { trial ->
                val free = PricingPhase(Period(trial), 1, Price("Free", 0L, currency))
                options.add(0, SubscriptionOption(listOf(free, base)))
            }
            return Package(
                p.getString("identifier"),
                PackageType.valueOf(p.getString("packageType")),
                StoreProduct(product.getString("id"), product.optString("title"), price, period, SubscriptionOptions(options)),
                offeringId
            )
        }
    }
}

class Offering(val identifier: String, val serverDescription: String, val availablePackages: List<Package>) {
    override fun toString() = "Offering(identifier=$identifier, availablePackages=$availablePackages)"
}

class Package(
    val identifier: String,
    val packageType: PackageType,
    val product: StoreProduct,
    val offering: String
) {
    override fun toString() = "Package(identifier=$identifier, packageType=$packageType, product=$product)"
}

enum class PackageType {
    UNKNOWN, CUSTOM, LIFETIME, ANNUAL, SIX_MONTH, THREE_MONTH, TWO_MONTH, MONTHLY, WEEKLY
}
