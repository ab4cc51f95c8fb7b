/*
 * Tests the product page's variant pickers: a bottom sheet and a material dialog shown over a bare
 * FragmentActivity, then the real product page. The first two tests check what a picker keeps
 * across a host recreation and across a second getInstance call; the third starts a
 * StorefrontServer of its own, loads a product, opens its variant dialog, recreates the page as on
 * rotation, and picks a variant in the rebuilt dialog. After each show, recreate or click the
 * tests idle the main looper, so fragment transactions and posted work have run before views are
 * read.
 */
package com.shopify.sample.view.product

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.fendebex.commons.ui.SbBottomSheetDialogAdapter
import com.fendebex.pulse.ParseStandIn
import com.fendebex.pulse.ui.base.App
import com.shopify.sample.R
import com.shopify.sample.ShopifyApplication
import com.shopify.sample.StorefrontServer
import com.shopify.sample.domain.model.ProductDetails
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.math.BigDecimal
import java.time.Duration

/** The product page's variant pickers, shown over a host activity. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ShopifyApplication::class)
class ProductVariantDialogTest {

    /**
     * Only the id and title differ between variants; the price is BigDecimal.TEN in USD and the
     * lists are empty, as the tests read titles alone.
     */
    private fun variant(id: String, title: String) =
        ProductDetails.Variant(id, title, BigDecimal.TEN, "USD", null, emptyList(), emptyList())

    @Test
    fun theVariantSheetComesBackWithItsVariantsWhenItsHostIsRecreated() {
        // use closes the activity controller when the block ends, even if an assertion throws.
        Robolectric.buildActivity(FragmentActivity::class.java).setup().use { host ->
            ProductVariantBottomSheetDialogFragment(mutableListOf(variant("1", "Black"), variant("2", "White")), true)
                .show(host.get().supportFragmentManager, "variants")
            // show commits its fragment transaction asynchronously; idling runs it, so the sheet
            // exists before the recreation.
            shadowOf(Looper.getMainLooper()).idle()
            host.recreate() // as on a rotation: the fragment manager rebuilds the shown sheet
            shadowOf(Looper.getMainLooper()).idle()
            // Looked up by tag because the recreation builds a new fragment; the instance created
            // above belongs to the old activity.
            val sheet = host.get().supportFragmentManager.findFragmentByTag("variants") as ProductVariantBottomSheetDialogFragment
            val rows = sheet.requireView().findViewById<RecyclerView>(R.id.productVariantsRecyclerView)
            // The adapter's items prove the variant list was restored into the rebuilt sheet, not
            // just the sheet itself.
            assertEquals(listOf("Black", "White"), (rows.adapter as SbBottomSheetDialogAdapter).items)
            sheet.dismiss()
        }
    }

    @Test
    fun aVariantDialogShowsItsOwnTitleAndVariantsWhenAnotherIsMadeBeforeItIsShown() {
        Robolectric.buildActivity(FragmentActivity::class.java).setup().use { host ->
            val colours = ProductVariantMaterialDialog.getInstance("Colour", "Select", "Cancel", listOf(variant("1", "Black"), variant("2", "White")))
            ProductVariantMaterialDialog.getInstance("Size", "Select", "Cancel", listOf(variant("3", "Large")))
            // The same tag the product page uses, under which the third test finds its dialog.
            colours.show(host.get().supportFragmentManager, "ProductVariantDialog")
            shadowOf(Looper.getMainLooper()).idle()
            val dialog = colours.requireDialog()
            assertEquals("Colour", dialog.findViewById<TextView>(R.id.tvTitle).text.toString())
            // Two radio buttons, one per colour variant, rather than the single "Size" variant.
            assertEquals(2, dialog.findViewById<RadioGroup>(R.id.radioGroupVariants).childCount)
            colours.dismiss()
        }
    }

    /** The Pulse's page rotated while its variant dialog is open: the variant then picked there is the page's. With the
     *  app's App, as the page runs in the app; in a sandbox of its own (the package named names no class): the shop's
     *  Retrofit client keeps the storefront address it is first made with. */
    @Test
    @Config(application = App::class, instrumentedPackages = ["com.shopify.sample.view.product.test"])
    fun aVariantPickedInTheDialogAfterARotationIsShownOnThePage() {
        // Started in the test rather than per class, as only this test needs the shop.
        val server = StorefrontServer()
        try {
            ParseStandIn.online()
            val page = Robolectric.buildActivity(ProductDetailsActivity::class.java,
                Intent(RuntimeEnvironment.getApplication(), ProductDetailsActivity::class.java)
                    .putExtra(ProductDetailsActivity.EXTRAS_PRODUCT_ID, "gid://shopify/Product/7972747903227")
                    .putExtra(ProductDetailsActivity.EXTRAS_PRODUCT_TITLE, "Pulse")).setup()
            // The title gains the variant name only once the product has loaded from the server.
            StorefrontServer.awaitOnMainLooper { page.get().binding.viewProductDescription.productTitle.text == "Pulse - Black" }
            page.get().binding.productDescription.getChildAt(0).performClick() // the variant picker
            shadowOf(Looper.getMainLooper()).idle()
            page.recreate()
            // The recreated page loads the product again, so the test waits for the title a second
            // time.
            StorefrontServer.awaitOnMainLooper { page.get().binding.viewProductDescription.productTitle.text == "Pulse - Black" }
            // The dialog found by tag is the one the fragment manager restored, so the pick below
            // goes through the rebuilt dialog to the new page.
            val dialog = (page.get().supportFragmentManager.findFragmentByTag("ProductVariantDialog") as ProductVariantMaterialDialog).requireDialog()
            val variants = dialog.findViewById<RadioGroup>(R.id.radioGroupVariants)
            // The second radio button is the variant whose name the page must show next.
            variants.check(variants.getChildAt(1).id)
            dialog.findViewById<View>(R.id.btnAction1).performClick()
            // Asserted right after the click without idling the looper, so the page's title
            // changes within the click itself.
            assertEquals("Pulse - White", page.get().binding.viewProductDescription.productTitle.text.toString())
            page.pause().stop().destroy()
            // Runs a second of main-looper time after the page is destroyed, before the server
            // stops.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        } finally {
            server.stop()
        }
    }
}
