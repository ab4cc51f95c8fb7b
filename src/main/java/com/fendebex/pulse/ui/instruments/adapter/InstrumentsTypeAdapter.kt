/*
 * Shows instrument families as rows, each with a title and a nested vertical RecyclerView listing
 * that family's instrument titles. Binding a family builds a nested InstrumentTypeListAdapter from
 * the family's parallel title and id lists. The same OnInstrumentTypeClickListener is passed in,
 * so a tap on any nested row goes straight to the listener given here.
 */
package com.fendebex.pulse.ui.instruments.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fendebex.pulse.R
import com.fendebex.pulse.ui.instruments.instrument_interface.OnInstrumentTypeClickListener
import com.fendebex.pulse.ui.instruments.model.InstrumentTypesWithFamilyModel

class InstrumentsTypeAdapter(
    private val listOfInstrumentsType: List<InstrumentTypesWithFamilyModel>,
    val listener: OnInstrumentTypeClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return listOfInstrumentsType.size
    }

    /**
     * The cast holds because onCreateViewHolder only returns MainInstrumentsTypeViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as MainInstrumentsTypeViewHolder).bindMain(
            listOfInstrumentsType[position],
            listener
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_instrument_type, parent, false)

        return MainInstrumentsTypeViewHolder(view)
    }

    inner class MainInstrumentsTypeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindMain(item: InstrumentTypesWithFamilyModel, listener: OnInstrumentTypeClickListener) {
            val tvTitle = itemView.findViewById<TextView>(R.id.tv_instrument_family)
            tvTitle.text = item.instrumentFamilyTitle

            val rvInstrumentList: RecyclerView = itemView.findViewById(R.id.rv_instruments_type)
            // A new layout manager and adapter are set on every bind, replacing whatever a
            // recycled row held, so the nested list always matches the bound family.
            rvInstrumentList.layoutManager =
                LinearLayoutManager(itemView.context, RecyclerView.VERTICAL, false)
            rvInstrumentList.adapter = InstrumentTypeListAdapter(
                item.instrumentDefaultTitle,
                listener,
                item.instrumentDefaultIds
            )
        }
    }
}
