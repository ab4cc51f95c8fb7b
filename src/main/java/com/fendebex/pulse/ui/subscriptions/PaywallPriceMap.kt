/*
 * Converts a price in a given currency into a mapped target price, using rows of the Parse class
 * PaywallPriceMap cached in a shared companion list. fetchMapPrices loads up to 1000 rows, either
 * in the background or blocking, and passes them to applyPriceMap, which appends them to priceMap.
 * format loads synchronously when the cache is empty, then scans it in order for a matching row.
 */
package com.fendebex.pulse.ui.subscriptions

import com.parse.ParseClassName
import com.parse.ParseException
import com.parse.ParseObject
import com.parse.ParseQuery
import com.fendebex.commons.parse.ParseDelegate
import com.fendebex.commons.util.SbLog

@ParseClassName("PaywallPriceMap")
class PaywallPriceMap : ParseObject() {
  var country by ParseDelegate<String>()

  var currency by ParseDelegate<String>()
  var sourcePrice by ParseDelegate<Number>()
  var targetPrice by ParseDelegate<Number>()

  companion object {
    // Shared cache for every caller; applyPriceMap only appends to it, so each successful fetch
    // adds its rows after those already present.
    val priceMap = ArrayList<PaywallPriceMap>()

    @Suppress("UNCHECKED_CAST")
    fun applyPriceMap(objects: List<ParseObject>?) {
      // A null list, as from a failed background query, leaves the cache unchanged; the cast
      // assumes every row is a PaywallPriceMap.
      objects?.let { priceMap.addAll(objects as Collection<PaywallPriceMap>) }
    }

    fun fetchMapPrices(async: Boolean) {
      val priceMapQuery = ParseQuery.getQuery<ParseObject>("PaywallPriceMap")
      priceMapQuery?.let {
        it.setLimit(1000)

        if (async) {
          it.findInBackground { objects, e ->
            if (e != null) {
              SbLog.log("Asynchronous fetch of paywall price map failed.")
            } else {
              applyPriceMap(objects)
            }
          }
        } else {
          try {
            val objects = it.find()
            applyPriceMap(objects)
          } catch (e: ParseException) {
            SbLog.log("Synchronous fetch of paywall price map failed.")
          }
        }
      }
    }

    fun format(currencyCode: String, price: Float): Float {
      // Lazy load that blocks the calling thread; if it fails or returns no rows, the loop finds
      // nothing and the input price is returned unchanged.
      if (priceMap.isEmpty()) fetchMapPrices(false)
      // First entry of the same currency whose source price matches the given price wins
      for (map in priceMap) {
        if (map.currency != currencyCode) continue
        // Rows with a missing source or target price are skipped rather than treated as zero.
        val sourcePrice = map.sourcePrice?.toFloat() ?: continue
        val targetPrice = map.targetPrice?.toFloat() ?: continue
        // Tolerance of ±0.001: for a price of 9.99, a source price of 9.9905 matches, but 9.992
        // does not because it is above 9.991.
        if (sourcePrice > price - 0.001f && sourcePrice < price + 0.001f) {
          return targetPrice
        }
      }
      return price
    }
  }
}
