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

class ProductVariantBottomSheetDialogFragment(
  variants: MutableList<ProductDetails.Variant>,
  private val addingToCart: Boolean
) : BottomSheetDialogFragment(), SbBottomSheetDialogAdapter.SbBottomSheetDialogClickListener {

  interface OnVariantSelectedListener {
    fun onVariantSelected(variantId: String, addToCart: Boolean)
  }

  private var listener: OnVariantSelectedListener? = null

  private val productVariantNames: MutableList<String> = mutableListOf()
  /**
   * Parallel to productVariantNames: index i in both lists is the same variant, so a row position
   * picks its id.
   */
  private val productVariantIds: MutableList<String> = mutableListOf()

  /**
   * One icon is used for every row, chosen by addingToCart.
   */
  private val rowsIcon: Int = when {
    addingToCart -> R.drawable.ic_add_shopping_cart_light
    else -> R.drawable.ic_loyalty_42_light
  }

  init {
    variants.forEach {
      productVariantNames.add(it.title)
      productVariantIds.add(it.id)
    }
  }

  override fun onAttach(context: Context) {
    super.onAttach(context)
    // Only a ProductDetailsActivity host gets selections; any other host leaves listener null, so
    // row clicks just dismiss.
    listener = if (activity is ProductDetailsActivity) activity as OnVariantSelectedListener else null
  }

  override fun onBottomSheetRowClicked(position: Int) {
    // addingToCart is passed back unchanged with the selected id.
    listener?.onVariantSelected(productVariantIds[position], addingToCart)
    dismiss()
  }

  private lateinit var binding: DialogFragmentProductVariantsBinding

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    super.onCreateView(inflater, container, savedInstanceState)
    binding = DialogFragmentProductVariantsBinding.inflate(inflater)
    return binding.root
  }

  override fun onDetach() {
    super.onDetach()
    // Cleared on detach so the fragment holds no reference to the activity.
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
