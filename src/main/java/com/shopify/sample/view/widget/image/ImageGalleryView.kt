/*
 * Horizontal list of image URLs shown one per page. PagerSnapHelper settles each swipe on a single
 * image, and the inline adapter binds each position by loading its URL into a ShopifyDraweeView.
 * renderImages replaces the list wholesale and scrolls to the wanted image.
 */
package com.shopify.sample.view.widget.image

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * A row of product images, swiped one at a time.
 */
class ImageGalleryView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : RecyclerView(context, attrs) {

    private val images = mutableListOf<String>()

    init {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        PagerSnapHelper().attachToRecyclerView(this)
        adapter = object : Adapter<ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
                val imageView = ShopifyDraweeView(parent.context).apply {
                    // Width is the parent's, or MATCH_PARENT while the parent is still 0 wide.
                    // Height is 300dp, for example 600 px at density 2.0.
                    layoutParams = LayoutParams(parent.width.takeIf { it > 0 } ?: LayoutParams.MATCH_PARENT,
                        (300 * resources.displayMetrics.density).toInt())
                }
                return object : ViewHolder(imageView) {}
            }

            override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                (holder.itemView as ShopifyDraweeView).loadShopifyImage(images[position])
            }

            override fun getItemCount(): Int = images.size
        }
    }

    /**
     * Shows these images in order, at selectedImageUrl when it is one of them, else at the first.
     */
    fun renderImages(images: List<String>, selectedImageUrl: String? = null) {
        this.images.clear()
        this.images.addAll(images)
        @Suppress("NotifyDataSetChanged")
        adapter?.notifyDataSetChanged()
        // indexOf gives -1 for a null or absent URL, which is coerced to 0, so the first image
        // shows.
        scrollToPosition(images.indexOf(selectedImageUrl).coerceAtLeast(0))
    }
}
