/*
 * Shows a list of instrument titles in a RecyclerView, one row per name, and reports a tapped
 * row's id to an OnInstrumentTypeClickListener. Names and ids are parallel lists matched by index.
 * The row count comes from the names list alone, so the ids list must be at least as long.
 */
package com.fendebex.pulse.ui.instruments.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fendebex.pulse.R
import com.fendebex.pulse.ui.instruments.instrument_interface.OnInstrumentTypeClickListener

class InstrumentTypeListAdapter(
    private val listOfInstrumentNames: List<String>,
    val listener: OnInstrumentTypeClickListener,
    private val listOfInstrumentIds: List<String>
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return listOfInstrumentNames.size
    }

    /**
     * The cast holds because onCreateViewHolder only returns InstrumentTypeListViewHolder, and the
     * same position indexes both lists.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as InstrumentTypeListViewHolder).binInstrumentList(
            listOfInstrumentNames[position],
            listener, listOfInstrumentIds[position]
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_instruments_type_list, parent, false)

        return InstrumentTypeListViewHolder(view)
    }

    inner class InstrumentTypeListViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        fun binInstrumentList(
            title: String,
            listener: OnInstrumentTypeClickListener,
            id: String
        ) {

            val tvTitle = itemView.findViewById<TextView>(R.id.tv_instrument_list_title)
            tvTitle.text = title
            // The click passes null as the first argument, along with the id captured at bind
            // time, so a recycled row reports the id from its latest bind.
            itemView.setOnClickListener {
                listener.onInstrumentTypeSelected(null, id)
            }
        }
    }
}
