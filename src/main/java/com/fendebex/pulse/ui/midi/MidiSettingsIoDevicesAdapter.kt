/*
 * Feeds a RecyclerView with MIDI device rows for one port direction, keeping them in a SortedList
 * whose callbacks forward each insert, removal, move and change to the adapter's notify methods.
 * Callers push device lists through setMidiDevices and the MIDI on/off state through
 * setMidiEnabled. Either can swap the rows for a single placeholder row built from a localized "no
 * devices" string. onBindViewHolder styles each row from its connection status for this adapter's
 * direction, and a row click tells the listener whether to connect or disconnect the device. The
 * placeholder flag, the enabled flag and the SortedList are the state these methods share.
 */
package com.fendebex.pulse.ui.midi

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.os.Handler
import android.os.Looper
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SortedList
import com.fendebex.commons.R
import com.fendebex.pulse.data.model.pojos.MidiDeviceConnectionStatus
import com.fendebex.pulse.data.model.pojos.SBMidiObject

class MidiSettingsIoDevicesAdapter(
    private val mListener: MidiIoInteractionListener?,
    private val midiPortIoType: SBMidiPortIoTypeEnum,
    isMidiEnabled: Boolean
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val TAG = MidiSettingsIoDevicesAdapter::class.java.simpleName

    private val placeHolderText: String

    private val emptyMidiDevicesPlaceholder: SBMidiObject

    /**
     * True while the list holds the placeholder row; setPlaceHolderRow updates it only once the
     * SortedList exists.
     */
    private var isPlaceHolderAdded: Boolean = false

    /**
     * Read at bind time for the placeholder's alpha, and by setMidiDevices to drop non-empty lists
     * while MIDI is off.
     */
    private var isMidiEnabled: Boolean

    init {
        this.isMidiEnabled = isMidiEnabled
        // For INPUT and OUTPUT the listener must be a non-null Fragment, because its resources
        // supply the placeholder text; any other port type gets a single space.
        placeHolderText = when (midiPortIoType) {
            SBMidiPortIoTypeEnum.INPUT -> (mListener as Fragment).resources.getString(
                R.string.MIDI_SETTINGS_TABLE_SECTION_INPUT_NO_INPUT_DEVICES
            )
            SBMidiPortIoTypeEnum.OUTPUT -> (mListener as Fragment).resources.getString(
                R.string.MIDI_SETTINGS_TABLE_SECTION_OUTPUT_NO_OUTPUT_DEVICES
            )
            else -> " "
        }

        // One shared placeholder instance, so setPlaceHolderRow can later remove exactly this row.
        emptyMidiDevicesPlaceholder = SBMidiObject(placeHolderText, -1, null, 200)
    }

    /**
     * Acts only when the requested state differs from the flag. Adding clears every device row
     * first, so the list then holds just the placeholder. Removing takes out only the placeholder
     * and leaves the refill to the caller. Each step reaches the RecyclerView through the
     * SortedList callbacks.
     */
    private fun setPlaceHolderRow(shouldAdd: Boolean) {
        if (shouldAdd != isPlaceHolderAdded) {
            if (shouldAdd) {
                midiDevices?.clear()
                midiDevices?.add(emptyMidiDevicesPlaceholder)
            } else {
                midiDevices?.remove(emptyMidiDevicesPlaceholder)
            }
            if (midiDevices != null) {
                isPlaceHolderAdded = shouldAdd
            }
        }
    }

    interface MidiIoInteractionListener {
        /**
         * connect is the negation of isConnectedOrConnecting for this adapter's direction, as
         * computed in onBindViewHolder.
         */
        fun onRowClicked(connect: Boolean, sbMidiObject: SBMidiObject, portIoType: SBMidiPortIoTypeEnum)
    }

    /**
     * Kotlin runs initializers and init blocks in declaration order, so this is still null during
     * the first init block and is set only by the second.
     */
    private var midiDevices: SortedList<SBMidiObject>? = null

    /**
     * The only view type; getItemViewType returns it for every position.
     */
    private val midiDeviceType = 0

    init {
        midiDevices =
            SortedList(SBMidiObject::class.java, object : SortedList.Callback<SBMidiObject>() {
                // Rows are ordered by midiDeviceType alone, ascending.
                override fun compare(a: SBMidiObject, b: SBMidiObject): Int {
                    return a.midiDeviceType.compareTo(b.midiDeviceType)
                }

                // Each callback maps to the matching RecyclerView notify call, so list mutations
                // update only the affected rows.
                override fun onInserted(position: Int, count: Int) {
                    notifyItemRangeInserted(position, count)
                }

                override fun onRemoved(position: Int, count: Int) {
                    notifyItemRangeRemoved(position, count)
                }

                override fun onMoved(fromPosition: Int, toPosition: Int) {
                    notifyItemMoved(fromPosition, toPosition)
                }

                override fun onChanged(position: Int, count: Int) {
                    notifyItemRangeChanged(position, count)
                }

                override fun areItemsTheSame(item1: SBMidiObject, item2: SBMidiObject): Boolean {
                    return item1 == item2
                }

                // After replaceAll, a row judged the same item but differing in any of these six
                // fields goes through onChanged and is rebound.
                override fun areContentsTheSame(
                    old: SBMidiObject,
                    new: SBMidiObject
                ): Boolean {
                    return old.serialNumber == new.serialNumber
                            && old.inputPortConnectionState == new.inputPortConnectionState
                            && old.outputPortConnectionState == new.outputPortConnectionState
                            && old.midiDeviceType == new.midiDeviceType
                            && old.name == new.name
                            && old.id == new.id
                }
            })

        // Runs after the SortedList exists, so an adapter created with MIDI disabled starts with
        // only the placeholder row.
        if (!isMidiEnabled) {
            setPlaceHolderRow(true);
        }
    }

    override fun getItemViewType(position: Int): Int {
        return midiDeviceType
    }

    override fun getItemCount(): Int {
        return midiDevices?.size() ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        if (viewType == midiDeviceType) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.row_settings_details_icon_text_subtext_button_icon, parent, false)
            return IconTitleSubTextViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.row_settings_details_icon_text_subtext_button_icon, parent, false)
            return IconTitleSubTextViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            midiDeviceType -> {
                val midiViewHolder = holder as IconTitleSubTextViewHolder
                midiViewHolder.nameTextView.text = midiDevices!![position].name
                midiViewHolder.iconImageView.setImageResource(midiDevices!![position].iconId)

                if (midiDevices!![position].isPlaceholder()) {
                    // placeholder row, no devices to show
                    midiViewHolder.iconImageView.visibility = View.INVISIBLE
                    // The icon stays invisible but keeps its space while these views leave the
                    // layout; holders are recycled, so the device branch must set each of them
                    // again.
                    midiViewHolder.statusTextView.visibility = View.GONE
                    midiViewHolder.extButton.visibility = View.GONE
                    midiViewHolder.checkImageView.visibility = View.GONE

                    // The disabled placeholder takes no clicks, and its alpha shows the MIDI
                    // state: 0.15 when off, fully opaque when on.
                    holder.itemView.isEnabled = false
                    if (!isMidiEnabled) {
                        holder.itemView.alpha = 0.15f
                    } else {
                        holder.itemView.alpha = 1f
                    }
                } else {
                    // inside here when there are devices
                    holder.itemView.isEnabled = true
                    // Position is read at click time, not bind time, because SortedList inserts
                    // and moves can shift the row after binding; on NO_POSITION the click is
                    // dropped.
                    holder.itemView.setOnClickListener {
                        val clickedPosition = holder.adapterPosition
                        if (clickedPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                        mListener?.onRowClicked(
                            !(midiDevices!![clickedPosition].isConnectedOrConnecting(midiPortIoType)),
                            midiDevices!![clickedPosition],
                            midiPortIoType
                        )
                    }

                    // Restores views and alpha a recycled holder may still carry from the
                    // placeholder row.
                    midiViewHolder.statusTextView.visibility = View.VISIBLE
                    midiViewHolder.iconImageView.visibility = View.VISIBLE
                    holder.itemView.alpha = 1f
                    when (midiDevices!![position].getConnectionStatusForPortIoType(
                        midiPortIoType
                    )) {

                        MidiDeviceConnectionStatus.DISCONNECTED -> {
                            midiViewHolder.setDisconnected()
                        }
                        MidiDeviceConnectionStatus.CONNECTING -> {
                            midiViewHolder.setConnecting()
                        }
                        MidiDeviceConnectionStatus.CONNECTED -> {
                            midiViewHolder.statusTextView.text =
                                holder.itemView.context.resources.getString(R.string.DEVICE_STATUS_CONNECTED)
                            midiViewHolder.statusTextView.setTextColor(
                                ContextCompat.getColor(
                                    holder.itemView.context,
                                    R.color.SBTeal
                                )
                            )

                            // Only the connected state shows the check mark; setConnecting and
                            // setDisconnected hide it.
                            midiViewHolder.checkImageView.visibility = View.VISIBLE
                            midiViewHolder.extButton.visibility = View.GONE
                        }
                        else -> {

                        }
                    }
                }
            }
        }
    }

    /**
     * An empty list always ends with only the placeholder, even while MIDI is disabled; a
     * non-empty list is ignored while disabled and the current rows stay.
     */
    fun setMidiDevices(midiDevices: ArrayList<SBMidiObject>) {
        if (midiDevices.isEmpty()) {
            // all devices disconnected from phone
            setPlaceHolderRow(true)
        } else {
            // there are devices, if midi is disabled we just return
            if (!isMidiEnabled) {
                return;
            }

            // new list with midi type
            val midiObjectsWithMidiPortType = ArrayList<SBMidiObject>()
            for (midiObject in midiDevices) {
                // portIoType is compared with enum ordinals: UNKNOWN 0, INPUT 1, OUTPUT 2,
                // INPUT_AND_OUTPUT 3. An OUTPUT adapter keeps devices with 2 or 3 and drops those
                // with 1 or 0, so reordering SBMidiPortIoTypeEnum changes which devices appear.
                if (midiObject.portIoType == SBMidiPortIoTypeEnum.INPUT_AND_OUTPUT.ordinal ||
                    midiObject.portIoType == this.midiPortIoType.ordinal
                ) {

                    midiObjectsWithMidiPortType.add(midiObject)
                }
            }

            // set placeholder true/false depending on # of devices
            setPlaceHolderRow(midiObjectsWithMidiPortType.isEmpty())
            // Earlier device rows are replaced by the new list; rows equal by == keep their place.
            if (midiObjectsWithMidiPortType.isNotEmpty()) {
                // The placeholder was removed just above, so the flag stays in step with the list;
                // when nothing matched, this is skipped and the placeholder remains the only row.
                this.midiDevices?.replaceAll(midiObjectsWithMidiPortType)
            }

            // Posts a full rebind 700 ms later on the calling thread's Looper, after the
            // SortedList's item notifications; without a Looper nothing is posted. Each call posts
            // its own refresh.
            Looper.myLooper()?.let {
                Handler(it).postDelayed({
                    notifyDataSetChanged()
                }, 700)
            }
        }
    }

    /**
     * Looks up the five row views once, when the holder is created.
     */
    private inner class IconTitleSubTextViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var iconImageView: ImageView = itemView.findViewById(R.id.iconImageView)
        var nameTextView: TextView = itemView.findViewById(R.id.textView)
        var statusTextView: TextView = itemView.findViewById(R.id.subtextView)
        var extButton: Button = itemView.findViewById(R.id.extButton)
        var checkImageView: ImageView = itemView.findViewById(R.id.checkImageView)

        fun setConnecting() {
            statusTextView.text =
                itemView.context.resources.getString(R.string.DEVICE_STATUS_CONNECTING)
            statusTextView.setTextColor(
                ContextCompat.getColor(
                    itemView.context,
                    R.color.SBBlue
                )
            )
            extButton.visibility = View.GONE
            checkImageView.visibility = View.GONE
        }

        fun setDisconnected() {
            statusTextView.text =
                itemView.context.resources.getString(R.string.MIDI_DEVICE_STATUS_AVAILABLE)
            statusTextView.setTextColor(
                ContextCompat.getColor(
                    itemView.context,
                    R.color.SBDividingGreyDark
                )
            )
            extButton.visibility = View.GONE
            checkImageView.visibility = View.GONE
        }

        /**
         * Selected gets a teal ripple background with white text; unselected gets an outline
         * background with the theme's SBPrimaryColor, or SBWhite when the theme lacks it.
         */
        fun setExtButtonAsSelected(isSelected: Boolean) {
            if (isSelected) {
                this.extButton.isSelected = true
                this.extButton.setBackgroundResource(com.fendebex.pulse.R.drawable.ripple_btn_teal_enabled)
                this.extButton.setTextColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.SBWhite
                    )
                )
            } else {
                this.extButton.isSelected = false
                this.extButton.setBackgroundResource(R.drawable.btn_outline)
                val attr = intArrayOf(R.attr.SBPrimaryColor)
                val ta = itemView.context.obtainStyledAttributes(attr)
                val textColor = ta.getColor(0, ContextCompat.getColor(itemView.context, R.color.SBWhite))
                // The TypedArray is recycled right after the color is read, as
                // obtainStyledAttributes requires.
                ta.recycle()
                this.extButton.setTextColor(textColor)
            }
        }
    }

    /**
     * Disabling leaves the placeholder alone in the list. Enabling keeps the current rows, so
     * devices return only on the next non-empty setMidiDevices call.
     */
    fun setMidiEnabled(isEnabled: Boolean) {
        isMidiEnabled = isEnabled;

        if (!isEnabled) {
            // only the placeholder row is shown while MIDI is disabled
            setPlaceHolderRow(true)
        }

        // A full refresh is needed because the placeholder's alpha depends on isMidiEnabled, and
        // the SortedList reports nothing when its contents did not change.
        notifyDataSetChanged()
    }
}
