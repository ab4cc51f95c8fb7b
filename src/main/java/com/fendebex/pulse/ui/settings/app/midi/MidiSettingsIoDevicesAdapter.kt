/*
 * Shows the MIDI devices for one port direction in a RecyclerView. The rows are backed by a
 * SortedList whose callback turns every insert, remove, move and change into the matching adapter
 * notification. setMidiDevices filters an incoming device list down to this adapter's port type
 * and replaces the rows. setPlaceHolderRow swaps everything for one disabled placeholder row when
 * nothing matches, the input is empty or MIDI is off. isMidiEnabled and isPlaceHolderAdded are
 * shared state read by the binding, filtering and placeholder logic, and row taps reach the
 * listener with a connect-or-disconnect flag taken from the device's current state.
 */
package com.fendebex.pulse.ui.settings.app.midi

import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SortedList
import com.fendebex.commons.R
import com.fendebex.pulse.data.model.pojos.MidiDeviceConnectionStatus
import com.fendebex.pulse.data.model.pojos.SBMidiObject

/**
 * midiPortIoType fixes which port direction this adapter filters, shows status for and reports on
 * click; isMidiEnabled can later change through setMidiEnabled.
 */
class MidiSettingsIoDevicesAdapter(private val mListener: MidiIoInteractionListener?, private val midiPortIoType: SBMidiPortIoTypeEnum, private var isMidiEnabled: Boolean) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Assigned once in init; rows stay in compare order, which looks only at midiDeviceType.
     */
    private var midiDevices: SortedList<SBMidiObject>? = null
    /**
     * Records whether the placeholder is currently the list's content, so setPlaceHolderRow can
     * skip repeated requests.
     */
    private var isPlaceHolderAdded = false
    private val placeHolderText: String
    private val emptyMidiDevicesPlaceholder: SBMidiObject
    /**
     * Fixed at 0 and used as the only view type, so getItemViewType and onCreateViewHolder always
     * take the same branch.
     */
    private var midiDeviceType = 0
    private val TAG = MidiSettingsIoDevicesAdapter::class.java.simpleName

    init {
        // Other port types, such as INPUT_AND_OUTPUT, get a single space as placeholder text.
        placeHolderText =  when (midiPortIoType) {
            // The listener is cast to Fragment to reach resources, so for INPUT or OUTPUT it must
            // be a Fragment; a null or other listener makes the cast throw.
            SBMidiPortIoTypeEnum.INPUT -> (mListener as Fragment).resources.getString(R.string.MIDI_SETTINGS_TABLE_SECTION_INPUT_NO_INPUT_DEVICES)
            SBMidiPortIoTypeEnum.OUTPUT -> (mListener as Fragment).resources.getString(R.string.MIDI_SETTINGS_TABLE_SECTION_OUTPUT_NO_OUTPUT_DEVICES)
            else -> " "
        }

        // One shared instance, so the remove in setPlaceHolderRow is given the same object that
        // was added.
        emptyMidiDevicesPlaceholder = SBMidiObject(placeHolderText, -1, null, 200)
        // Each callback forwards SortedList changes straight to the RecyclerView notifications, so
        // list edits update only the affected rows.
        midiDevices = SortedList<SBMidiObject>(SBMidiObject::class.java, object : SortedList.Callback<SBMidiObject>() {
            override fun onMoved(fromPosition: Int, toPosition: Int) {
                notifyItemMoved(fromPosition, toPosition)
            }

            override fun onChanged(position: Int, count: Int) {
                notifyItemRangeChanged(position, count)
            }

            override fun onInserted(position: Int, count: Int) {
                notifyItemRangeInserted(position, count)
            }

            override fun onRemoved(position: Int, count: Int) {
                notifyItemRangeRemoved(position, count)
            }

            // Rows sort by midiDeviceType only; devices with the same type compare as equal.
            override fun compare(o1: SBMidiObject, o2: SBMidiObject): Int {
                return o1.midiDeviceType.compareTo(o2.midiDeviceType)
            }

            // Decides whether a matched row needs rebinding: any change in serial number, either
            // port's connection state, type, name or id fires onChanged.
            override fun areContentsTheSame(oldItem: SBMidiObject, newItem: SBMidiObject): Boolean {
                return oldItem.serialNumber == newItem.serialNumber &&
                        oldItem.inputPortConnectionState == newItem.inputPortConnectionState &&
                        oldItem.outputPortConnectionState == newItem.outputPortConnectionState &&
                        oldItem.midiDeviceType == newItem.midiDeviceType &&
                        oldItem.name == newItem.name &&
                        oldItem.id == newItem.id
            }

            // Identity relies on SBMidiObject equality, which SortedList uses to recognise the
            // same device among rows that compare equal.
            override fun areItemsTheSame(item1: SBMidiObject, item2: SBMidiObject): Boolean {
                return item1 == item2
            }
        })
        // With MIDI off from the start, the list opens showing only the placeholder.
        if (!isMidiEnabled) {
            setPlaceHolderRow(true)
        }
    }

    /**
     * Showing clears every device row before adding the placeholder, so it becomes the only row;
     * hiding removes just the placeholder and leaves other rows in place.
     */
    private fun setPlaceHolderRow(visible: Boolean) {

        // Does nothing when the requested state already holds, so the placeholder is not added
        // twice or removed when absent.
        if (visible != isPlaceHolderAdded) {
            if (visible){
                midiDevices?.clear()
                midiDevices?.add(emptyMidiDevicesPlaceholder)
            }else {
                midiDevices?.remove(emptyMidiDevicesPlaceholder)
            }
            if (midiDevices != null) {
                isPlaceHolderAdded = visible
            }
        }
    }

    override fun getItemCount(): Int {
        return if (midiDevices != null) midiDevices!!.size() else 0
    }

    /**
     * Every row reports the same type, whatever its position.
     */
    override fun getItemViewType(position: Int): Int {
        return midiDeviceType
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
       val viewType = getItemViewType(position)
        if(viewType == midiDeviceType) {
            val iconViewHolder = holder as IconTitleSubTextViewHolder
            //set text
            iconViewHolder.nameTextView.text = midiDevices!![position].name
            iconViewHolder.iconImageView.setImageResource(midiDevices!![position].getIconId())
            //hide views and buttons etc and do nothing on click
            if (midiDevices!![position].isPlaceholder()) {
                // Placeholder rows hide the icon, status, button and check and are disabled; the
                // early return skips click setup and status rendering.
                iconViewHolder.iconImageView.visibility = View.INVISIBLE
                iconViewHolder.statusTextView.visibility = View.GONE
                iconViewHolder.extButton.visibility = View.GONE
                iconViewHolder.checkImageView.visibility = View.GONE

                holder.itemView.isEnabled = false
                // Dimmed to 0.15 only while MIDI is off; a placeholder shown for an empty device
                // list stays fully opaque.
                if (!isMidiEnabled) {
                    holder.itemView.alpha = 0.15f
                } else {
                    holder.itemView.alpha = 1.0f
                }

                return
            } else {
                // Re-enabled because a recycled holder may have been disabled as a placeholder.
                holder.itemView.isEnabled = true

                holder.itemView.setOnClickListener{
                    // Reads the holder's position at click time rather than the bound position,
                    // since the SortedList may have moved rows after binding; NO_POSITION means
                    // the row is being removed.
                    val clickedPosition = holder.adapterPosition
                    if (clickedPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                    // isConnect is the inverse of the current state: tapping a connected or
                    // connecting row asks to disconnect, tapping an available one asks to connect.
                    mListener?.onRowClicked(!midiDevices!![clickedPosition].isConnectedOrConnecting(midiPortIoType), midiDevices!![clickedPosition], midiPortIoType)
                }
            }
            //a real device row: show status and icon
            iconViewHolder.statusTextView.visibility = View.VISIBLE
            // Visibility and alpha are restored because a recycled holder may come from a hidden,
            // dimmed placeholder row.
            iconViewHolder.iconImageView.visibility = View.VISIBLE
            holder.itemView.alpha = 1.0f

            // Status is read for this adapter's port direction, so a two-way device can show
            // different states in the input and output lists.
            val connectedOrConnectingOrDisconnected = midiDevices!![position].getConnectionStatusForPortIoType(midiPortIoType)
            when(connectedOrConnectingOrDisconnected){
                MidiDeviceConnectionStatus.DISCONNECTED -> {
                    iconViewHolder.setDisconnected()
                }
                MidiDeviceConnectionStatus.CONNECTING -> {
                    iconViewHolder.setConnecting()
                }
                MidiDeviceConnectionStatus.CONNECTED -> {
                    iconViewHolder.statusTextView.text = holder.itemView.context.resources.getString(R.string.DEVICE_STATUS_CONNECTED)
                    iconViewHolder.statusTextView.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.SBTeal))
                    iconViewHolder.checkImageView.visibility = View.VISIBLE
                    iconViewHolder.extButton.visibility = View.GONE
                }
                else -> {}
            }



        }



    }

    /**
     * Looks the row's views up once per holder; findViewById runs only when onCreateViewHolder
     * inflates a new row.
     */
    private inner class IconTitleSubTextViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var iconImageView: ImageView = itemView.findViewById(R.id.iconImageView)
        var nameTextView: TextView
        var statusTextView: TextView
        var extButton: Button
        var checkImageView: ImageView

        init {
            nameTextView = itemView.findViewById(R.id.textView)
            statusTextView = itemView.findViewById(R.id.subtextView)
            extButton = itemView.findViewById(R.id.extButton)
            checkImageView = itemView.findViewById(R.id.checkImageView)
        }

        /**
         * Shows the device as available in grey and hides the button and check, undoing a
         * connected look left on a recycled row.
         */
        fun setDisconnected() {
            statusTextView.text = itemView.context.resources.getString(R.string.MIDI_DEVICE_STATUS_AVAILABLE)
            statusTextView.setTextColor(ContextCompat.getColor(itemView.context, R.color.SBDividingGreyDark))
            extButton.visibility = View.GONE
            checkImageView.visibility = View.GONE
        }

        /**
         * Same layout as the disconnected state but with connecting text in blue.
         */
        fun setConnecting() {
            statusTextView.text = itemView.context.resources.getString(R.string.DEVICE_STATUS_CONNECTING)
            statusTextView.setTextColor(ContextCompat.getColor(itemView.context, R.color.SBBlue))
            extButton.visibility = View.GONE
            checkImageView.visibility = View.GONE
        }

        //ext button text color and background change for selected / unselected state
        fun setExtButtonAsSelected(isEnabled: Boolean) {
            // Selected uses the teal ripple with white text; unselected uses an outline and takes
            // its text color from the theme's SBPrimaryColor attribute, falling back to white, and
            // recycles the TypedArray after reading it.
            if (isEnabled) {
                extButton.isSelected = true
                extButton.setBackgroundResource(com.fendebex.pulse.R.drawable.ripple_btn_teal_enabled)
                extButton.setTextColor(ContextCompat.getColor(itemView.context, R.color.SBWhite))
            } else {
                extButton.isSelected = false
                extButton.setBackgroundResource(R.drawable.btn_outline)

                val attr = intArrayOf(R.attr.SBPrimaryColor)
                val ta = itemView.context.obtainStyledAttributes(attr)
                val accentColor = ta.getColor(0, ContextCompat.getColor(itemView.context, R.color.SBWhite))
                ta.recycle()

                extButton.setTextColor(accentColor)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Both branches inflate the same layout, so every row uses IconTitleSubTextViewHolder.
        if(viewType == midiDeviceType) {
            val itemView = LayoutInflater.from(parent.context).inflate(com.fendebex.commons.R.layout.row_settings_details_icon_text_subtext_button_icon, parent, false)
            return IconTitleSubTextViewHolder(itemView)
        }else{
            val itemView = LayoutInflater.from(parent.context).inflate(com.fendebex.commons.R.layout.row_settings_details_icon_text_subtext_button_icon, parent, false)
            return IconTitleSubTextViewHolder(itemView)
        }
    }

    /**
     * Input order does not matter because the SortedList reorders the rows by type.
     */
    fun setMidiDevices(midiDevices: ArrayList<SBMidiObject>) {

        // An empty list shows the placeholder even while MIDI is enabled.
        if (midiDevices.isEmpty()) {
            setPlaceHolderRow(true)
            return
        }

        // While MIDI is off, updates are ignored and the placeholder set by init or setMidiEnabled
        // stays.
        if (!isMidiEnabled){
            return
        }

        val tempList = ArrayList<SBMidiObject>()
        for(inputOrOutputNew in midiDevices){

            // Keeps devices that are two-way or match this adapter's direction, compared by
            // ordinal; for example, an OUTPUT adapter given input-only, output-only and two-way
            // devices keeps the last two.
            if((inputOrOutputNew.portIoType == SBMidiPortIoTypeEnum.INPUT_AND_OUTPUT.ordinal) || (inputOrOutputNew.portIoType == midiPortIoType.ordinal)){
                tempList.add(inputOrOutputNew)
            }
        }

        // With no matching device, this clears the list down to the placeholder. Otherwise it
        // removes the placeholder before the devices replace the earlier rows.
        setPlaceHolderRow(tempList.isEmpty())
        if (tempList.isNotEmpty()) {
            // replaceAll swaps the contents in one batch, reporting only the differences through
            // the callback.
            this.midiDevices?.replaceAll(tempList)
        }
        // A full rebind is posted 700 ms later on the calling thread's looper; a call from a
        // thread without a looper skips this step.
        Looper.myLooper()?.let {
            Handler(it).postDelayed(
                { notifyDataSetChanged() }, 700
            )
        }

    }

    /**
     * set default midi dropdown options when midi enabled or disabled
     */
    fun setMidiEnabled(isEnabled: Boolean) {
        // Enabling alone does not remove the placeholder; it stays until setMidiDevices delivers
        // matching devices.
        this.isMidiEnabled = isEnabled
        if (!isMidiEnabled) {
            setPlaceHolderRow(true)
        }
        // Rebinds all rows so the placeholder's alpha follows the new enabled state.
        notifyDataSetChanged()
    }

    /**
     * Receives each real-device row tap together with this adapter's port direction.
     */
    interface MidiIoInteractionListener {
        /**
         * called when row of each an input/output is clicked
         */
        fun onRowClicked(isConnect: Boolean, sbMidiObject: SBMidiObject, portIoType: SBMidiPortIoTypeEnum)
    }
}
