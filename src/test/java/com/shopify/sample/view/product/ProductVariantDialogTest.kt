package com.shopify.sample.view.product

import android.os.Looper
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.fendebex.commons.ui.SbBottomSheetDialogAdapter
import com.shopify.sample.R
import com.shopify.sample.ShopifyApplication
import com.shopify.sample.domain.model.ProductDetails
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.math.BigDecimal

/** The product page's variant pickers, shown over a host activity. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ShopifyApplication::class)
class ProductVariantDialogTest {

    private fun variant(id: String, title: String) =
        ProductDetails.Variant(id, title, BigDecimal.TEN, "USD", null, emptyList(), emptyList())

    @Test
    fun theVariantSheetComesBackWithItsVariantsWhenItsHostIsRecreated() {
        Robolectric.buildActivity(FragmentActivity::class.java).setup().use { host ->
            ProductVariantBottomSheetDialogFragment(mutableListOf(variant("1", "Black"), variant("2", "White")), true)
                .show(host.get().supportFragmentManager, "variants")
            shadowOf(Looper.getMainLooper()).idle()
            host.recreate() // as on a rotation: the fragment manager rebuilds the shown sheet
            shadowOf(Looper.getMainLooper()).idle()
            val sheet = host.get().supportFragmentManager.findFragmentByTag("variants") as ProductVariantBottomSheetDialogFragment
            val rows = sheet.requireView().findViewById<RecyclerView>(R.id.productVariantsRecyclerView)
            assertEquals(listOf("Black", "White"), (rows.adapter as SbBottomSheetDialogAdapter).items)
            sheet.dismiss()
        }
    }

    @Test
    fun aVariantDialogShowsItsOwnTitleAndVariantsWhenAnotherIsMadeBeforeItIsShown() {
        Robolectric.buildActivity(FragmentActivity::class.java).setup().use { host ->
            val colours = ProductVariantMaterialDialog.getInstance("Colour", "Select", "Cancel", listOf(variant("1", "Black"), variant("2", "White")))
            ProductVariantMaterialDialog.getInstance("Size", "Select", "Cancel", listOf(variant("3", "Large")))
            colours.show(host.get().supportFragmentManager, "ProductVariantDialog")
            shadowOf(Looper.getMainLooper()).idle()
            val dialog = colours.requireDialog()
            assertEquals("Colour", dialog.findViewById<TextView>(R.id.tvTitle).text.toString())
            assertEquals(2, dialog.findViewById<RadioGroup>(R.id.radioGroupVariants).childCount)
            colours.dismiss()
        }
    }
}
