/*
 * Shows a product's variants in a bottom sheet and reports the tapped one to the host. Variant
 * titles, ids and the adding-to-cart flag travel through the fragment arguments, and lazy
 * properties read them back. onAttach picks up the listener. onCreateView inflates the binding
 * that onViewCreated fills with the adapter, and a row click passes the matching id and the flag
 * on before dismissing.
 */
package com.shopify.sample.view.product

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.shopify.sample.R
import com.shopify.sample.databinding.DialogFragmentProductVariantsBinding
import com.shopify.sample.domain.model.ProductDetails
import com.fendebex.commons.recyclerview.DividerDecoration
import com.fendebex.commons.ui.SbBottomSheetDialogAdapter

class ProductVariantBottomSheetDialogFragment() : BottomSheetDialogFragment(),
  SbBottomSheetDialogAdapter.SbBottomSheetDialogClickListener {

  /**
   * The variants' titles and ids and the flag go into the arguments, which a fragment rebuilt by
   * the system (through the no-argument constructor) gets back.
   */
  constructor(variants: MutableList<ProductDetails.Variant>, addingToCart: Boolean) : this() {
    arguments = Bundle().apply {
      putStringArrayList(VARIANT_NAMES_KEY, ArrayList(variants.map { it.title }))
      putStringArrayList(VARIANT_IDS_KEY, ArrayList(variants.map { it.id }))
      putBoolean(ADDING_TO_CART_KEY, addingToCart)
    }
  }

  companion object {
    /**
     * These keys name the argument entries that the secondary constructor writes and the lazy
     * properties read.
     */
    private const val VARIANT_NAMES_KEY = "variantNames"
    private const val VARIANT_IDS_KEY = "variantIds"
    private const val ADDING_TO_CART_KEY = "addingToCart"
  }

  /**
   * This is read on first use, which must come after the arguments are set; requireArguments
   * throws if the fragment has none.
   */
  private val addingToCart: Boolean by lazy { requireArguments().getBoolean(ADDING_TO_CART_KEY) }

  interface OnVariantSelectedListener {
    fun onVariantSelected(variantId: String, addToCart: Boolean)
  }

  private var listener: OnVariantSelectedListener? = null

  /**
   * Titles and ids come from the same variant list in the same order, so one row position indexes
   * both; a missing entry becomes an empty list.
   */
  private val productVariantNames: List<String> by lazy { requireArguments().getStringArrayList(VARIANT_NAMES_KEY).orEmpty() }
  private val productVariantIds: List<String> by lazy { requireArguments().getStringArrayList(VARIANT_IDS_KEY).orEmpty() }

  /**
   * This uses the cart icon when the sheet opened for adding to cart, and the loyalty drawable
   * otherwise.
   */
  private val rowsIcon: Int by lazy {
    when {
      addingToCart -> R.drawable.ic_add_shopping_cart_light
      else -> R.drawable.ic_loyalty_42_light
    }
  }

  override fun onAttach(context: Context) {
    super.onAttach(context)
    // Only a ProductDetailsActivity host is cast to the listener; under any other host it stays
    // null and a click only dismisses.
    listener = if (activity is ProductDetailsActivity) activity as OnVariantSelectedListener else null
  }

  override fun onBottomSheetRowClicked(position: Int) {
    listener?.onVariantSelected(productVariantIds[position], addingToCart)
    dismiss()
  }

  private lateinit var binding: DialogFragmentProductVariantsBinding

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    super.onCreateView(inflater, container, savedInstanceState)
    // binding is set here so that onViewCreated, which runs afterwards, can use it.
    binding = DialogFragmentProductVariantsBinding.inflate(inflater)
    return binding.root
  }

  override fun onDetach() {
    super.onDetach()
    // Clearing the listener stops the fragment from holding the activity after detaching.
    listener = null
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    binding.productVariantsRecyclerView?.run {
      setHasFixedSize(true)
      layoutManager = LinearLayoutManager(context)
      addItemDecoration(DividerDecoration(context, false))
      adapter = SbBottomSheetDialogAdapter(arrayOf(rowsIcon), productVariantNames, this@ProductVariantBottomSheetDialogFragment)
    }
  }
}
