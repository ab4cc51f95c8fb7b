package com.fendebex.discover.ui.plus

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.fendebex.home.databinding.ItemProductImageBinding
import com.fendebex.discover.repository.model.PlusDealImage

/**
 * Every item shares the same perk text and expired flag; only the image differs per position.
 */
internal class ProductImageAdapter(
    private val dataSet: List<PlusDealImage>?,
    private val perk: String?,
    private val isExpired: Boolean
) :
    RecyclerView.Adapter<ProductImageAdapter.ViewHolder>() {

    /* Provide a reference to the views for each data item */
    internal class ViewHolder(binding: ItemProductImageBinding) :
        RecyclerView.ViewHolder(binding.root) {
        var tvDiscount: TextView = binding.tvDiscount
        var imgProduct: ImageView = binding.imgProduct
        var loutExpired: RelativeLayout = binding.loutExpired

    }

    // Create new views (invoked by the layout manager)
    override fun onCreateViewHolder(
        viewGroup: ViewGroup,
        viewType: Int
    ): ViewHolder {
        // create a new view
        val binding =
            ItemProductImageBinding.inflate(LayoutInflater.from(viewGroup.context))
        return ViewHolder(binding)
    }

    // Replace the contents of a view (invoked by the layout manager)
    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {

        // Image bytes load asynchronously and then go to Glide. A null list, item or file leaves
        // the ImageView untouched.
        dataSet?.get(position)?.imageFile?.let {
            viewHolder.imgProduct.run {
                it.getDataInBackground { data, _ ->
                    if (viewHolder.adapterPosition == position) {
                        Glide.with(this)
                            .load(data).into(this)
                    }
                }
            }
        }

        when {
            // A null or empty perk hides the discount label.
            !perk.isNullOrEmpty() -> viewHolder.tvDiscount.text = perk
            else -> viewHolder.tvDiscount.visibility = View.GONE
        }

        if(isExpired){
            viewHolder.loutExpired.visibility=View.VISIBLE

        }

    }

    // Return the size of your dataset (invoked by the layout manager)
    override fun getItemCount(): Int {
        // A null list reports zero items, so onBindViewHolder never reads from it.
        return if (dataSet.isNullOrEmpty())
            0
        else
            dataSet.size
    }


}
