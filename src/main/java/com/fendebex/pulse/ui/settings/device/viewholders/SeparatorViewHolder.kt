/*
 * Holds a separator row, which needs no binding, so the holder only wraps its view.
 */
package com.fendebex.pulse.ui.settings.device.viewholders

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class SeparatorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
