/*
 * Stateless helpers for formatting currency and monthly amounts, and for showing confetti in the
 * active campaign's theme color, plus two mutable subscription fields shared through the object.
 */
package com.fendebex.app.discover.utils

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.fendebex.commons.campaigns.marketing_campaign.MarketingCampaign
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Currency
import nl.dionsegijn.konfetti.KonfettiView
import nl.dionsegijn.konfetti.models.Shape
import nl.dionsegijn.konfetti.models.Size

object Utils {
    /**
     * Uses the default locale's currency style with the given ISO 4217 code. Currency.getInstance
     * throws for an unknown code.
     */
    fun getPriceWithUnitUSD(currencyCode: String, price: Double): String {
        //format the currency in the string format
        val format = NumberFormat.getCurrencyInstance()
        format.maximumFractionDigits = 2
        format.currency = Currency.getInstance(currencyCode)
        return format.format(price)
    }

    fun rainingConfetti(context: Context, view: View) {
        // Without an active campaign or theme color, no confetti is shown.
        val mainColor = MarketingCampaign.activeCampaign?.themeColor ?: return
        val rootView = view.rootView as ViewGroup
        // Reuses the first KonfettiView child of the root, or adds one, so repeated calls do not
        // stack views.
        val konfettiView = (0 until rootView.childCount).map { rootView.getChildAt(it) }
            .filterIsInstance<KonfettiView>().firstOrNull()
            ?: KonfettiView(context).also { rootView.addView(it) }
        val particleSystem = konfettiView.build()
        particleSystem
            .addColors(mainColor)
            .setDirection(0.0, 359.0)
            .setSpeed(2f, 3f)
            .setFadeOutEnabled(true)
            .setTimeToLive(1500L)
            .addShapes(Shape.Square, Shape.Circle)
            .addSizes(Size(12))
            .setPosition(-50f, (view.rootView.width + 50f), -50f, -50f)
            .streamFor(600, 1000L)

    }
    var subscriptionVideoLink: String = "";
    var isSubscription: Boolean = false;

    fun formatAmount(amount: Long): String {
        // For example, 1_200_000_000 / 12 / 100000000 gives 1.0, which is formatted as "1.00".
        val monthlyPrice = amount.toDouble() / 12 / 100000000
        return DecimalFormat("0.00").format(monthlyPrice)
    }
}
