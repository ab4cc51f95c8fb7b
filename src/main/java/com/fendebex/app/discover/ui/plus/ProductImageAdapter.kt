/*
 * Binds a nullable list of deal images into a RecyclerView, one image per row, each row also
 * showing a perk label and an expired overlay. The perk text and expired flag are given once to
 * the adapter, so every row gets the same label and overlay state and only the image differs by
 * position.
 */
package com.fendebex.app.discover.ui.plus

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.fendebex.app.discover.R
import com.fendebex.app.discover.repository.model.PlusDealImage

class ProductImageAdapter(private val dataSet: List<PlusDealImage>?, private val perk: String?, private val isExpired: Boolean) :
    RecyclerView.Adapter<ProductImageAdapter.ViewHolder>() {

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.item_product_image, viewGroup, false)

        return ViewHolder(v)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val item = dataSet?.get(position)
        // The item is stored as a tag before the asynchronous fetch starts, so the callback can
        // tell whether this holder has since been rebound. Glide loads the data only if the tag is
        // still the same object (an identity check).
        viewHolder.imgProduct.setTag(R.id.img_product, item)
        item?.imageFile?.getDataInBackground { data, e ->
                if (viewHolder.imgProduct.getTag(R.id.img_product) === item) {
                    Glide.with(viewHolder.imgProduct).load(data).into(viewHolder.imgProduct)
                }
            }

        when {
            // A null or empty perk hides the discount label; any other perk is shown as its text.
            perk == null || perk.isEmpty() -> viewHolder.tvDiscount.visibility = View.GONE
            else -> viewHolder.tvDiscount.text = perk
        }
        if (isExpired) viewHolder.loutExpired.visibility = View.VISIBLE
    }

    override fun getItemCount(): Int {
        // A null list counts as zero rows.
        return if (dataSet != null && dataSet!!.size > 0) dataSet!!.size else 0
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tvDiscount: TextView = view.findViewById(R.id.tv_discount)
        var imgProduct: ImageView = view.findViewById(R.id.img_product)
        var loutExpired: RelativeLayout = view.findViewById(R.id.lout_expired)
    }
}
