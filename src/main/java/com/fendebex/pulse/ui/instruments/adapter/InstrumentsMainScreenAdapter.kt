/*
 * Shows the user's instruments in a RecyclerView whose row 0 is a fixed "add instrument" entry;
 * the other rows can be reordered and deleted in edit mode. The adapter holds the mutable list.
 * moveItem reorders it in place, while deletions are only reported through
 * OnInstrumentListClickListener, so the caller must remove the item and notify the adapter itself.
 * changeEditMode rebinds every row so the move and delete icons show or hide. Each bind reads
 * absoluteAdapterPosition to treat row 0 differently.
 */
package com.fendebex.pulse.ui.instruments.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.fendebex.commons.R
import com.fendebex.commons.parse.ParseUtils
import com.fendebex.commons.util.gone
import com.fendebex.commons.util.visible
import com.fendebex.pulse.databinding.ItemInstrumentEditListBinding
import com.fendebex.pulse.ui.instruments.model.MyInstrumentsModel
import java.util.Locale

class InstrumentsMainScreenAdapter(private val listOfMyInstruments: MutableList<MyInstrumentsModel>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Receives all three callbacks, not only delete; until a listener is set, clicks do nothing.
     */
    private var onInstrumentListClickListener: OnInstrumentListClickListener? = null
    /**
     * Read during bind, so change it through changeEditMode; setting it directly leaves rows
     * already on screen unchanged until they rebind.
     */
    var isEditMode = false

    fun changeEditMode(isEditModeOn: Boolean) {
        this.isEditMode = isEditModeOn
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return listOfMyInstruments.size
    }

    /**
     * Moves by removing and reinserting. For example, from=3, to=1 takes the item at 3 and puts it
     * at 1, shifting the old items at 1 and 2 to 2 and 3. If either index is 0, the call does
     * nothing.
     */
    fun moveItem(from: Int, to: Int) {
        if (to != 0 && from != 0) { // Add Instrument can't be reordered
            listOfMyInstruments.add(to, listOfMyInstruments.removeAt(from))
            notifyItemMoved(from, to)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as InstrumentsViewHolder).bindInstrument(listOfMyInstruments[position])
        holder.binding.srLayout.setLockDrag(position == 0) // Lock dragging for first item
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = ItemInstrumentEditListBinding.inflate(LayoutInflater.from(parent.context))
        return InstrumentsViewHolder(binding)
    }

    fun setOnDeleteClickListener(listener: OnInstrumentListClickListener) {
        this.onInstrumentListClickListener = listener
    }

    inner class InstrumentsViewHolder(val binding: ItemInstrumentEditListBinding) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * Captured once per holder so each bind can reset the title color that row 0 may have
         * overridden, since holders are recycled between positions.
         */
        private val defaultTitleColors = binding.tvInstrumentTitle.textColors

        fun bindInstrument(myInstrumentItem: MyInstrumentsModel) {

            // A non-empty customName wins; otherwise the default instrument's name is looked up by
            // the current language code, such as "de", which gives null if that entry is absent.
            val title =
                if (!myInstrumentItem.customName.isNullOrEmpty()) myInstrumentItem.customName
                else myInstrumentItem.defaultInstrument?.name?.get(Locale.getDefault().language)
            binding.tvInstrumentTitle.text = title
            binding.tvInstrumentTitle.setTextColor(defaultTitleColors)

            // Only row 0 whose title equals ADD_INSTRUMENT_TITLE gets the highlight color; a row
            // with the same title elsewhere keeps the default color.
            if (title == binding.tvInstrumentTitle.context.resources.getString(
                    R.string.ADD_INSTRUMENT_TITLE
                )
            ) {
                if (absoluteAdapterPosition == 0) {
                    binding.tvInstrumentTitle.setTextColor(
                        binding.tvInstrumentTitle.context.getColor(
                            R.color.defaultHighlightColorDark
                        )
                    )
                }

            }

            // Requests the custom image, falling back to the default instrument's image; row 0 and
            // rows without a custom image then get a local drawable set right after this call.
            ParseUtils().loadParseImageFromServer(
                if (myInstrumentItem.customImage == null) myInstrumentItem.defaultInstrument?.image
                else myInstrumentItem.customImage,
                binding.ivInstrumentsIcon
            )

            if (absoluteAdapterPosition == 0) {
                binding.ivInstrumentsIcon.setImageResource(com.fendebex.pulse.R.drawable.ic_instruments_plus)
            } else {
                if (myInstrumentItem.customImage == null) {
                    binding.ivInstrumentsIcon.setImageResource(com.fendebex.pulse.R.drawable.ic_instruments_no_image_place_holder)
                }
            }

            if (myInstrumentItem.nickname.isNullOrEmpty()) {
                binding.tvInstrumentNickname.gone()
            } else {
                binding.tvInstrumentNickname.visible()
                binding.tvInstrumentNickname.text = myInstrumentItem.nickname
            }

            if (myInstrumentItem.brand.isNullOrEmpty()) {
                binding.tvInstrumentBrandName.gone()
            } else {
                binding.tvInstrumentBrandName.visible()
                binding.tvInstrumentBrandName.text = myInstrumentItem.brand
            }

            if (myInstrumentItem.model.isNullOrEmpty()) {
                binding.tvInstrumentModelName.gone()
            } else {
                binding.tvInstrumentModelName.visible()
                binding.tvInstrumentModelName.text = myInstrumentItem.model
            }

            // Move and delete icons show only in edit mode, and never on row 0.
            if (absoluteAdapterPosition == 0 || !isEditMode) {
                binding.ivMove.visibility = View.GONE
                binding.ivDelete.visibility = View.GONE
            } else {
                binding.ivMove.visibility = View.VISIBLE
                binding.ivDelete.visibility = View.VISIBLE

            }
            // The delete frame and the delete icon fire the same callback. NO_POSITION is checked
            // because the holder may be bound to no row, for example while being removed, and
            // indexing with -1 would throw.
            binding.flDelete.setOnClickListener {
                if (absoluteAdapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                onInstrumentListClickListener?.onDeleteClick(
                    absoluteAdapterPosition,
                    listOfMyInstruments[absoluteAdapterPosition]
                )
            }

            binding.ivDelete.setOnClickListener {
                if (absoluteAdapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                onInstrumentListClickListener?.onDeleteClick(
                    absoluteAdapterPosition,
                    listOfMyInstruments[absoluteAdapterPosition]
                )
            }

            // Row 0 asks to add an instrument; any other row passes its objectID, which may be
            // null, for editing.
            binding.clMain.setOnClickListener {
                if (absoluteAdapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                if (absoluteAdapterPosition == 0) {
                    onInstrumentListClickListener?.onAddInstrumentClicked()
                } else {
                    onInstrumentListClickListener?.onInstrumentEdit(listOfMyInstruments[absoluteAdapterPosition].objectID)
                }
            }
        }
    }

    /**
     * Set through setOnDeleteClickListener; positions passed to onDeleteClick are adapter
     * positions at the time of the click.
     */
    interface OnInstrumentListClickListener {
        fun onDeleteClick(position: Int, instrument: MyInstrumentsModel)
        fun onAddInstrumentClicked()
        fun onInstrumentEdit(objectID: String?)
    }
}
