package com.fendebex.discover.utils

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

    var isAutoRenewalOn = false
    var isSubscription = false
    var subscriptionVideoLink = ""

    /**
     * Divides the amount by 12 months and by 100000000 and formats it with 2 decimal places
     *
     **/
    fun formatAmount(amount: Long): String {
        // Example: 1_200_000_000 / 12 = 100_000_000, then / 100_000_000 = 1.0, giving "1.00". The
        // decimal separator follows the default locale.
        val pricePerYear = amount.toDouble()/12
        val formatAmount = pricePerYear/100000000
        return DecimalFormat("0.00").format(formatAmount)
    }

    /**
     * Formats the amount based on the given currency code or two-letter country code, falling back to USD
     *
     */
    fun formatCurrency(amount: Double, codeOrCountry: String): String {
    val currency = try {
        val code = codeOrCountry.trim().uppercase(Locale.ROOT)
        when (code.length) {
            // A two-letter input is read as a country, so " us " becomes "US" and then USD. Any
            // other length is read as a currency code.
            2 -> Currency.getInstance(Locale("", code))
            else -> Currency.getInstance(code)
        }
    } catch (e: Exception) {
        // Any lookup failure falls back to USD, so formatCurrency(3.0, "xx1") gives "$3.00".
        Currency.getInstance("USD")
    }

    val numberFormat = NumberFormat.getCurrencyInstance(Locale.US).apply {
        this.currency = currency
        minimumFractionDigits = 2
        maximumFractionDigits = 2
    }
    return numberFormat.format(amount.toBigDecimal())
}

    /**
     * Returns the price formatted in the given currency with at most 2 decimal places
     *
     */
    fun getPriceWithUnitUSD(currencyCode: String, price: Double): String {
        // Uses the default locale, unlike formatCurrency's fixed Locale.US. An unknown code throws
        // here, because nothing catches it.
        val format = NumberFormat.getCurrencyInstance()
        format.maximumFractionDigits = 2
        format.currency = Currency.getInstance(currencyCode)
        return format.format(price)
    }

    /**
     * Adds a KonfettiView to the root view and streams confetti in the active campaign's theme color
     **/
    fun rainingConfetti(context: Context, view: View){
        // With no active campaign nothing is added or emitted.
        val campaign = MarketingCampaign.activeCampaign ?: return
        // The root view must be a ViewGroup or the cast throws. A KonfettiView already on the
        // root is reused, so repeated calls do not pile views up.
        val rootView = view.rootView as ViewGroup
        val konfettiView = (0 until rootView.childCount).map { rootView.getChildAt(it) }
            .filterIsInstance<KonfettiView>().firstOrNull()
            ?: KonfettiView(context).also { rootView.addView(it) }

        val buildParticle = konfettiView.build()
        campaign.let {
            buildParticle.addColors(*intArrayOf(it.themeColor))
                .setDirection(0.0, 359.0)
                .setSpeed(2f, 3f)
                .setFadeOutEnabled(true)
                .setTimeToLive(1500L).apply {
                    addShapes(Shape.Square, Shape.Circle)
                        .addSizes(Size(12))
                        .setPosition(
                            (-50f),
                            view.rootView.width + 50f,
                            -50f,
                            -50f
                        ).streamFor(600, 1000L)
                }
        }
    }

    /**
     * Adds a KonfettiView to the root view and streams confetti from the top center of the screen.
     * In contrast to [rainingConfetti] it only renders content in the default color defaultHighlightColorDark
     **/
    fun rainingConfettiDefaultColor(context: Context, view: View){
        val konfettiView = KonfettiView(context)
        view.rootView.let { (it as ViewGroup).addView(konfettiView) }

        val buildParticle = konfettiView.build()
        buildParticle.addColors(*intArrayOf(
            context.getColor(
                R.color.defaultHighlightColorDark)))
            .setDirection(0.0, 360.0)
            .setSpeed(2f, 3f)
            .setFadeOutEnabled(true)
            .setTimeToLive(1500L).apply {
                addShapes(Shape.Square, Shape.Circle)
                    .addSizes(Size(12))
                    .setPosition(
                        Resources.getSystem().displayMetrics.widthPixels / 2f,
                        0.3f).streamFor(600, 1000L)
            }
    }
}
