/*
 * Holds the row count and the label shown under each CC row for the MIDI mapping list, plus the
 * enum that picks how a row is laid out. The adapter reads the count and passes the enum through,
 * and the view holder looks up the label by row position.
 */
package com.fendebex.pulse.ui.settings.app.midi

object MidiMappingConstants {


    /**
     * Used directly as the adapter's item count, so rows have positions 0 to 126 and the view
     * holder titles them CC1 to CC127.
     */
    const val numberOfCCValues = 127

    /**
     * Indexes the array directly with no bounds check. Position 0 gives "Modulation", shown under
     * the title CC1, and a position past the end of the array throws
     * ArrayIndexOutOfBoundsException.
     */
    fun getCCStringForPosition(position: Int) = ccStrings[position]

    /**
     * Entries are matched to rows purely by order, and most of them repeat the generic
     * "Controller". Inserting or removing an entry shifts every later label onto the wrong CC row,
     * so edits must keep each named entry at its index.
     */
    private val ccStrings =
        arrayOf("Modulation",
            "Breath",
            "Controller",
            "Foot Pedal",
            "Portamento Time",
            "Data Entry",
            "Volume",
            "Balance",
            "Controller",
            "Pan",
            "Expression",
            "Effect Control 1",
            "Effect Control 2",
            "Controller",
            "Controller",
            "Controller",
            "Controller",
            "Controller",
            "Controller",
            "Controller",
            "Controller",
            "Controller",
            "Controller",
            "Controller",
            "Controller",
            "Controller",
            "Controller",
            "Controller",
            "Controller",
            "Controller",
            "Controller",
            "Controller",
            "Controller",
            "Controller",
            "Controller",
            "Controller",
            "Controller",
            "Data Entry Fine",
            "Controller",
            "Controller",
            "Controller",
            "Controller",
            "Controller",
            "Controller",
            "Controller",
            "Controller",
            "Controller",
            "Controller",
            "Controller",
            "Controller",
            "Controller",
            "Controller",
            "Controller",
            "Controller",
            "Controller",
            "Controller",
            "Controller",
            "Controller",
            "Controller",
            "Controller",
            "Controller",
            "Controller",
            "Controller",
            "Hold Pedal",
            "Portamento On/Off",
            "Sustenuto Pedal",
            "Soft Pedal",
            "Legato Pedal",
            "Hold Pedal 2",
            "Controller",
            "Controller",
            "Controller",
            "Controller",
            "Controller",
            "Controller",
            "Controller",
            "Controller",
            "Controller",
            "Controller",
            "Controller",
            "Controller",
            "Controller",
            "Controller",
            "Controller",
            "Controller",
            "Controller",
            "Controller",
            "Controller",
            "Controller",
            "Controller",
            "Controller",
            "Controller",
            "Controller",
            "Controller",
            "Controller",
            "Data Entry Increment",
            "Data Entry Decrement",
            "NRPN LSB",
            "NRPN MSB",
            "RPN LSB",
            "RPN MSB",
            "Controller",
            "Controller",
            "Controller",
            "Controller",
            "Controller",
            "Controller",
            "Controller",
            "Controller",
            "Controller",
            "Controller",
            "Controller",
            "Controller",
            "Controller",
            "Controller",
            "Controller",
            "Controller",
            "Controller",
            "Controller",
            "Controller",
            "Controller",
            "Controller",
            "Controller",
            "Controller",
            "Controller",
            "Controller",
            "Controller",
            "Controller"
        )


    /**
     * Chooses the row layout in the view holder: WITH_CHECKBOX shows a checkbox and a subtext
     * label for single selection, and WITH_BUTTONS shows two toggle buttons and hides the checkbox
     * and subtext.
     */
    enum class MidiMappingTypeEnum {
        WITH_CHECKBOX, WITH_BUTTONS
    }


}
