/*
 * Shared home helpers: money formatting and confetti drawn over the root view. The three mutable
 * fields hold subscription flags shared by any code that sets or reads them. formatCurrency
 * resolves a currency from a country or currency code and falls back to USD. The confetti helpers
 * either reuse a root KonfettiView colored from the active campaign or add a view in the default
 * highlight color.
 */
package com.fendebex.home.utils

import android.content.Context
import android.content.res.Resources
import android.view.View
import android.view.ViewGroup
import com.fendebex.commons.R
import com.fendebex.commons.campaigns.marketing_campaign.MarketingCampaign
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale
import nl.dionsegijn.konfetti.KonfettiView
import nl.dionsegijn.konfetti.models.Shape
import nl.dionsegijn.konfetti.models.Size

object Utils { 

    var isSubscription = false
    var subscriptionVideoLink = ""
    var isAutoRenewalOn = false
    // Divides the amount by 12 and by 100000000, formatted with two decimals
    fun  formatAmount(amount:Long):String{
       // Example: 1,200,000,000 gives 1200000000 / 12 / 100000000 = 1.00. The decimal mark follows
       // the default locale.
       return DecimalFormat("0.00").format(amount.toDouble() / 12 / 100000000)
    }
    fun getPriceWithUnitUSD(currencyCode: String, price: Double): String {
        // Separators and symbol placement follow the device locale, and an unknown code throws
        // IllegalArgumentException here because there is no fallback.
        val format: NumberFormat  = NumberFormat.getCurrencyInstance()
        format.maximumFractionDigits = 2
        format.setCurrency(Currency.getInstance(currencyCode))
        return format.format(price)
    }
    fun formatCurrency(amount: Double, codeOrCountry: String): String {
        val currency = try {
            val c = codeOrCountry.trim().uppercase()
            // Example: "de" becomes "DE", is read as a country and gives EUR, while "eur" becomes
            // "EUR" and is used as a code.
            if (c.length == 2) {
                // Convert country code → Locale → Currency
                val locale = Locale("", c)
                Currency.getInstance(locale)
            } else {
                // Assume it's already a currency code
                Currency.getInstance(c)
            }
        } catch (e: Exception) {
            // Fallback to USD if something goes wrong
            Currency.getInstance("USD")
        }

        // Locale.US fixes the grouping and decimal marks, so 1234.5 shows as 1,234.50 with the
        // currency's symbol on every device.
        val format = NumberFormat.getCurrencyInstance(Locale.US)
        format.currency = currency
        format.minimumFractionDigits = 2
        format.maximumFractionDigits = 2

        // Kotlin's toBigDecimal goes through the double's string form, so the shown decimal digits
        // are the ones that get rounded.
        return format.format(amount.toBigDecimal())
    }

    fun rainingConfetti(context: Context, view: View) {
        // With no active campaign nothing is added or emitted.
        val campaignConfig = MarketingCampaign.activeCampaign ?: return
        // A KonfettiView already on the root is reused, so repeated calls do not pile views up.
        val rootView = view.rootView as ViewGroup
        val konfettiView = (0 until rootView.childCount).map { rootView.getChildAt(it) }
            .filterIsInstance<KonfettiView>().firstOrNull()
            ?: KonfettiView(context).also { rootView.addView(it) }
        val party = konfettiView.build()
        campaignConfig.let {
            // Pieces start 50 px beyond each side edge and 50 px above the top, so they fall in
            // from off screen, 600 per second for one second.
            party.addColors(it.themeColor)
                .setDirection(0.0, 359.0)
                .setSpeed(2f, 3f)
                .setFadeOutEnabled(true)
                .setTimeToLive(1500L)
                .addShapes(Shape.Square, Shape.Circle)
                .addSizes(Size(12))
                .setPosition(-50f, view.rootView.width + 50f, -50f, -50f)
                .streamFor(600, 1000L)
        }
    }

    fun rainingConfettiDefaultColor(context: Context, view: View) {
        // Adds a new KonfettiView on each call without checking for an existing one.
        val konfettiView = KonfettiView(context)
        (view.rootView as ViewGroup).addView(konfettiView)
        startRainingConfettiDefaultColor(context, konfettiView)
    }
    fun startRainingConfettiDefaultColor(context: Context, confettiView: KonfettiView) {
        // Keeps the overlay from claiming clicks, focus or screen-reader attention away from the
        // views beneath.
        confettiView.isClickable = false
        confettiView.isFocusable = false
        confettiView.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        val party = confettiView.build()
        // Emits in all directions from one point: x is half the full display width taken from
        // system resources, not the view's width, and y is 0.3.
        party.addColors(context.getColor(R.color.defaultHighlightColorDark))
            .setDirection(0.0, 360.0)
            .setSpeed(2f, 3f)
            .setFadeOutEnabled(true)
            .setTimeToLive(1500L)
            .addShapes(Shape.Square, Shape.Circle)
            .addSizes(Size(12))
            .setPosition(Resources.getSystem().displayMetrics.widthPixels /2f, 0.3f)

            .streamFor(600, 1000L)
    }
}
