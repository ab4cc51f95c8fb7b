/*
 * Shows a rounded alert dialog that the user cannot cancel. It lists product variants as radio
 * buttons and reports the id of the chosen variant. getInstance packs the titles, ids and cart
 * flag into the fragment arguments, and onCreateDialog reads them back to build one button per
 * title. The checked index is kept in selectedPosition. The first action button turns that index
 * into an id from the id list and passes it, with the flag, to its listener. The second button
 * only calls its listener. Both buttons then dismiss the dialog.
 */
package com.shopify.sample.view.product

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.appcompat.content.res.AppCompatResources
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.shopify.sample.R
import com.shopify.sample.databinding.DialogFragmentProductVariantsBinding
import com.shopify.sample.domain.model.ProductDetails
import com.fendebex.commons.util.FontUtils

/**
 * A DialogFragment for selecting a product variant.
 *
 * This dialog displays a title, a list of variant options, and two action buttons.
 */
class ProductVariantMaterialDialog : DialogFragment() {

    /**
     * Assigned in onCreateDialog, so it must not be read before the dialog is created.
     */
    private lateinit var binding: DialogFragmentProductVariantsBinding
    private lateinit var theDialogView: View
    /**
     * Plain fields that the arguments do not carry. A dialog recreated by the system has null
     * listeners until they are set again, so its buttons only dismiss.
     */
    private var action1ClickListener: ((String, Boolean) -> Unit)? = null
    private var action2ClickListener: (() -> Unit)? = null
    /**
     * -1 means nothing is checked. Otherwise it is the child index in radioGroupVariants. It lines
     * up with variantIds while the group holds only the buttons added here, in title order.
     */
    private var selectedPosition = -1

    // The dialog's settings, as its getInstance call stored them in the arguments; a dialog rebuilt
    // by the system gets the same arguments back.
    private val title: String? get() = arguments?.getString(TITLE_KEY)
    private val action1Title: String? get() = arguments?.getString(ACTION1_TITLE_KEY)
    private val action2Title: String? get() = arguments?.getString(ACTION2_TITLE_KEY)
    private val variantTitles: List<String>? get() = arguments?.getStringArrayList(VARIANT_TITLES_KEY)
    private val variantIds: List<String>? get() = arguments?.getStringArrayList(VARIANT_IDS_KEY)
    /**
     * getBoolean gives false for a missing key, so this is null only when there are no arguments.
     */
    private val addingToCart: Boolean? get() = arguments?.getBoolean(ADDING_TO_CART_KEY)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = MaterialAlertDialogBuilder(requireActivity())
        binding =
            DataBindingUtil.inflate(
                LayoutInflater.from(requireContext()),
                R.layout.dialog_fragment_product_variants,
                null,
                false
            )
        theDialogView = binding.root
        builder.setView(theDialogView)

        //make the dialog rounded
        val dialog = builder.create()
        // A transparent window background lets the layout's own rounded shape show instead of a
        // rectangle.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Back presses and outside taps are ignored, so only the two buttons close the dialog.
        isCancelable = false

        binding.tvTitle.text = title
        binding.btnAction1.text = action1Title
        binding.btnAction2.text = action2Title

        // With a null or empty second title the button is removed from the layout rather than
        // shown blank.
        if (action2Title.isNullOrEmpty())
            binding.btnAction2.visibility = View.GONE

        // Converts 24dp to pixels. For example, density 2.0 gives 48 px, used for the icon padding
        // and the bottom margins.
        val dp24 = (24 * resources.displayMetrics.density).toInt()
        val textSize = resources.getDimension(com.fendebex.commons.R.dimen.text_small)
        // A null typeface leaves the radio buttons on the default font.
        val typeface = context?.let { FontUtils.getTypeface(it, com.fendebex.fonts.R.font.inter_regular) }

        variantTitles?.forEach { variantTitle ->
            val radioButton = RadioButton(context).apply {
                text = variantTitle
                // A unique id lets the checked-change listener find this exact button from
                // checkedId.
                id = View.generateViewId()
                setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
                typeface?.let {
                    this.typeface = it
                }
                // Drops the standard radio circle and draws the custom drawable at the start of
                // the text instead.
                buttonDrawable = null
                setCompoundDrawablesWithIntrinsicBounds(
                    AppCompatResources.getDrawable(context, com.fendebex.commons.R.drawable.radio_button_material),
                    null,
                    null,
                    null
                )
                setBackgroundResource(com.fendebex.commons.R.drawable.ripple_teal_btn_rounded)
                compoundDrawablePadding = dp24
                layoutParams = RadioGroup.LayoutParams(
                    RadioGroup.LayoutParams.MATCH_PARENT,
                    RadioGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    bottomMargin = dp24
                }
            }
            binding.radioGroupVariants.addView(radioButton)
        }

        // Converts the checked id to a position. For example, checking the third button stores 2.
        binding.radioGroupVariants.setOnCheckedChangeListener { group, checkedId ->
            selectedPosition = group.indexOfChild(group.findViewById(checkedId))
        }

        binding.btnAction1.setOnClickListener {
            // Ignores the click when nothing is selected or the two lists differ in length, since
            // the index could then point at the wrong id.
            if (selectedPosition == -1 || variantIds?.size != variantTitles?.size) {
                return@setOnClickListener
            }
            val selectedVariantId = variantIds?.get(selectedPosition) ?: return@setOnClickListener
            // addingToCart == true turns a null flag into false.
            action1ClickListener?.invoke(selectedVariantId, addingToCart == true)
            dialog.dismiss()
        }

        binding.btnAction2.setOnClickListener {
            action2ClickListener?.invoke()
            dialog.dismiss()
        }

        return dialog
    }

    /**
     * Call this after creating the instance and before the user can press the first button.
     */
    fun setAction1ClickListener(listener: (String, Boolean) -> Unit) {
        action1ClickListener = listener
    }

    fun setAction2ClickListener(listener: () -> Unit) {
        action2ClickListener = listener
    }

    companion object {
        private const val TITLE_KEY = "title"
        private const val ACTION1_TITLE_KEY = "action1Title"
        private const val ACTION2_TITLE_KEY = "action2Title"
        private const val VARIANT_TITLES_KEY = "variantTitles"
        private const val VARIANT_IDS_KEY = "variantIds"
        private const val ADDING_TO_CART_KEY = "addingToCart"

        /**
         * A static factory to create a new instance of the dialog.
         * @param title The title of the dialog.
         * @param action1Title The title for the first action button.
         * @param action2Title The title for the second action button.
         * @param variants The list of variants to display as radio buttons.
         * @param addingToCart A flag passed on to the first action listener.
         */
        fun getInstance(
            title: String? = null,
            action1Title: String? = null,
            action2Title: String? = null,
            variants: List<ProductDetails.Variant>,
            addingToCart: Boolean = false
        ): ProductVariantMaterialDialog {
            // Settings go into the arguments rather than fields, so they survive the fragment
            // being recreated.
            val dialog = ProductVariantMaterialDialog()
            dialog.arguments = Bundle().apply {
                putString(TITLE_KEY, title)
                putString(ACTION1_TITLE_KEY, action1Title)
                putString(ACTION2_TITLE_KEY, action2Title)
                // Titles and ids are mapped from the same list in the same order, so index i of
                // each refers to the same variant.
                putStringArrayList(VARIANT_TITLES_KEY, ArrayList(variants.map { it.title }))
                putStringArrayList(VARIANT_IDS_KEY, ArrayList(variants.map { it.id }))
                putBoolean(ADDING_TO_CART_KEY, addingToCart)
            }
            return dialog
        }
    }
}
