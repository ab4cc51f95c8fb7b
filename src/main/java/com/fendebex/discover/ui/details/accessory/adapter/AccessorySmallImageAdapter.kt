/*
 * Shows a list of accessory models as rows of the row_accessory_straps layout, one row per list
 * element. Each holder gets the shared click listener when it is created. It is then bound to the
 * model at its position.
 */
package com.fendebex.discover.ui.details.accessory.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.fendebex.discover.R
import com.fendebex.discover.ui.details.accessory.listeners.AccessoryItemClick
import com.fendebex.discover.ui.details.accessory.model.AccessoryModel
import com.fendebex.discover.ui.details.accessory.viewholders.AccessorySmallImagesViewHolder

class AccessorySmallImageAdapter(val context: Context, val imageSlides: List<AccessoryModel>,
								 val listener: AccessoryItemClick) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
	override fun getItemCount(): Int {
		return imageSlides.size
	}


	/**
	 * The cast holds because onCreateViewHolder creates only AccessorySmallImagesViewHolder, and
	 * there is a single view type.
	 */
	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		(holder as AccessorySmallImagesViewHolder).bind(imageSlides[position])
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		return AccessorySmallImagesViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_accessory_straps, parent, false), listener)
	}
}
