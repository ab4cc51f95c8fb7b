/*
 * Holds the state of an accent settings screen as LiveData: three stored setting items, the number
 * of the selected one, and flags that mirror the selected item's switches and colour for the view.
 * One of initaliseDefaultSettings, goBackToDefaultSettings or intialiseSettings must fill all
 * three items before anything else runs, because the getters and bmClicked unwrap them with !!.
 * Switch changes pass through applyMarkerFieldFromSwitch, which builds a new item for the selected
 * slot, recomputes veOff and republishes the mirror flags. bmClicked changes the slot and
 * republishes the flags. Colour changes edit the selected item in place and reset the five colour
 * flags through setColorSelection.
 */
package com.fendebex.pulse.ui.settings.app.accent

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.fendebex.pulse.utilities.Constants

class AccentSettingFragmentViewModel : ViewModel() {

    val accentSettingsOne = MutableLiveData<AccentSettingsItem>()
    val accentSettingsTwo = MutableLiveData<AccentSettingsItem>()
    val accentSettingsThree = MutableLiveData<AccentSettingsItem>()

    /**
     * Slot number 1 to 3. The getters treat any other value, null included, as slot one, but
     * applyMarkerFieldFromSwitch then stores its result in no slot.
     */
    var accentSettingsSelected: MutableLiveData<Int> = MutableLiveData<Int>()

    /**
     * These mirror the fields of the selected item and are rewritten after each selection or
     * switch change.
     */
    val swAccent = MutableLiveData<Boolean>()
    val swDisplayVal = MutableLiveData<Boolean>()
    val swBeatcounter = MutableLiveData<Boolean>()
    val swCameraLED = MutableLiveData<Boolean>()
    val swVeOff = MutableLiveData<Boolean>()
    /**
     * Written only when the camera LED switch changes, whereas swCameraLED also follows slot
     * changes.
     */
    val cameraLedOption = MutableLiveData<Boolean>()

    /**
     * bmClicked with 1, 2 or 3 leaves exactly one of these true. Any other position leaves them as
     * they were.
     */
    val swOneChecked = MutableLiveData<Boolean>()
    val swTwoChecked = MutableLiveData<Boolean>()
    val swThreeChecked = MutableLiveData<Boolean>()

    var selAccentHighlight = MutableLiveData<Int>()

    /**
     * One flag per colour constant. setColorSelection keeps at most one of them true.
     */
    val selDefaultHighlightColor = MutableLiveData<Boolean>()
    val selBluewHighlightColor = MutableLiveData<Boolean>()
    val selPurpleHighlightColor = MutableLiveData<Boolean>()
    val selRedHighlightColor = MutableLiveData<Boolean>()
    val selOrangeHighlightColor = MutableLiveData<Boolean>()

    val visualSettingsStatus = MutableLiveData<Boolean>()

    companion object {
        // These are the only field ids applyMarkerFieldFromSwitch acts on. Any other id returns
        // without a change.
        const val MARKER_FIELD_ACCENT_MARKER = 1
        const val MARKER_FIELD_DISPLAY_FLASH = 2
        const val MARKER_FIELD_BEAT_COUNTER = 3
        const val MARKER_FIELD_CAMERA_LED = 4
    }

    // Marks the item as off when none of its visual indicators is enabled
    private fun checkForOff(item: AccentSettingsItem): AccentSettingsItem{
        // veOff is always recomputed here, so the value copied from the old item never survives.
        // For example, if the camera LED was the only one on and is turned off, all four flags are
        // false and veOff becomes true.
        item.veOff = item.accentMarker==false && item.displayVal==false && item.beatCounter==false && item.cameraLED == false

        return item
    }

    fun applyMarkerFieldFromSwitch(fieldId: Int, status: Boolean){


        val currentRouteItem = getSelectedAccentSettingsItem()
        var changedRouteItem : AccentSettingsItem

        // Returns early when the field already equals status, so setting a switch to its current
        // value publishes nothing.
        when (fieldId) {
            MARKER_FIELD_ACCENT_MARKER -> {
                if (currentRouteItem.accentMarker == status)
                    return
            }
            MARKER_FIELD_DISPLAY_FLASH -> {
                if (currentRouteItem.displayVal == status)
                    return
            }
            MARKER_FIELD_BEAT_COUNTER -> {
                if (currentRouteItem.beatCounter == status)
                    return
            }
            MARKER_FIELD_CAMERA_LED -> {
                if (currentRouteItem.cameraLED == status)
                    return
            }
            else -> return
        }


        // Builds a new item instead of mutating the stored one. The copied veOff is only a
        // placeholder that checkForOff then replaces.
        when (fieldId) {
            MARKER_FIELD_ACCENT_MARKER -> {
                changedRouteItem = AccentSettingsItem(status, currentRouteItem.displayVal, currentRouteItem.beatCounter, currentRouteItem.cameraLED, currentRouteItem.veOff, currentRouteItem.accentColor)
                changedRouteItem = checkForOff(changedRouteItem)
            }
            MARKER_FIELD_DISPLAY_FLASH -> {
                changedRouteItem = AccentSettingsItem(currentRouteItem.accentMarker, status, currentRouteItem.beatCounter, currentRouteItem.cameraLED, currentRouteItem.veOff, currentRouteItem.accentColor)
                changedRouteItem = checkForOff(changedRouteItem)
            }
            MARKER_FIELD_BEAT_COUNTER -> {
                changedRouteItem = AccentSettingsItem(currentRouteItem.accentMarker, currentRouteItem.displayVal, status, currentRouteItem.cameraLED, currentRouteItem.veOff, currentRouteItem.accentColor)
                changedRouteItem = checkForOff(changedRouteItem)
            }
            MARKER_FIELD_CAMERA_LED -> {
                changedRouteItem = AccentSettingsItem(currentRouteItem.accentMarker, currentRouteItem.displayVal, currentRouteItem.beatCounter, status, currentRouteItem.veOff, currentRouteItem.accentColor)
                // Published before checkForOff, and only for the camera LED field.
                cameraLedOption.value = changedRouteItem.cameraLED
                changedRouteItem = checkForOff(changedRouteItem)
            }
            else -> return
        }

        // With a selection outside 1 to 3 the change is stored nowhere, yet the switch flags below
        // still show it.
        when (accentSettingsSelected.value) {
            1 -> {
                accentSettingsOne.value = changedRouteItem
            }
            2 -> {
                accentSettingsTwo.value = changedRouteItem
            }
            3 -> {
                accentSettingsThree.value = changedRouteItem
            }
        }

        swAccent.value = changedRouteItem.accentMarker
        swDisplayVal.value = changedRouteItem.displayVal
        swBeatcounter.value = changedRouteItem.beatCounter
        swCameraLED.value = changedRouteItem.cameraLED
        swVeOff.value = changedRouteItem.veOff

        setColorSelection(changedRouteItem.accentColor)

    }

    /**
     * Returns the LiveData holder itself, so callers such as selAccentColor can write back to it
     * and notify observers of that slot.
     */
    fun getSelectedItem(): MutableLiveData<AccentSettingsItem> {
        return when (accentSettingsSelected.value) {
            1 -> {
                accentSettingsOne
            }
            2 -> {
                accentSettingsTwo
            }
            3 -> {
                accentSettingsThree
            }
            else -> {
                accentSettingsOne
            }
        }
    }

    /**
     * Throws a NullPointerException if the chosen slot was never filled.
     */
    fun getSelectedAccentSettingsItem(): AccentSettingsItem {
        return when (accentSettingsSelected.value) {
            1 -> {
                accentSettingsOne.value!!
            }
            2 -> {
                accentSettingsTwo.value!!
            }
            3 -> {
                accentSettingsThree.value!!
            }
            else -> {
                accentSettingsOne.value!!
            }
        }
    }

    /**
     * The position is stored even when it is out of range. For example, position 5 shows slot
     * one's values, leaves the three checked flags unchanged and sets accentSettingsSelected to 5.
     */
    fun bmClicked(position: Int) {

        var toDisplay: AccentSettingsItem?

        accentSettingsSelected.value = position

        when (position) {
            1 -> {
                toDisplay = accentSettingsOne.value
                swOneChecked.value = true
                swTwoChecked.value = false
                swThreeChecked.value = false

            }
            2 -> {
                    toDisplay = accentSettingsTwo.value
                    swOneChecked.value = false
                    swTwoChecked.value = true
                    swThreeChecked.value = false
            }
            3 -> {
                    toDisplay = accentSettingsThree.value
                    swOneChecked.value = false
                    swTwoChecked.value = false
                    swThreeChecked.value = true
            }
            else -> {
                toDisplay = accentSettingsOne.value
            }
        }

        // The !! throws if the chosen slot holds no item.
        swAccent.value = toDisplay!!.accentMarker
        swDisplayVal.value = toDisplay.displayVal
        swBeatcounter.value = toDisplay.beatCounter
        swCameraLED.value = toDisplay.cameraLED
        swVeOff.value = toDisplay.veOff

        setColorSelection(toDisplay.accentColor)
    }

    fun selAccentColor(color: Int) {

        // Changes the selected item in place rather than copying it.
        val changeTo = getSelectedItem();

        changeTo.value!!.accentColor = color;

        // Reassigning the same object is what makes LiveData notify observers, since mutating a
        // field does not.
        changeTo.value = changeTo.value

        setColorSelection(color)

    }

    /**
     * Clears all five flags, then sets one. A colour matching none of the five constants leaves
     * all of them false.
     */
    fun setColorSelection(color: Int) {
        selDefaultHighlightColor.value = false
        selBluewHighlightColor.value = false
        selPurpleHighlightColor.value = false
        selRedHighlightColor.value = false
        selOrangeHighlightColor.value = false

        when (color) {
            Constants.TICK_COLOR_0 -> {
                selDefaultHighlightColor.value = true

            }
            Constants.TICK_COLOR_1 -> {
                    selBluewHighlightColor.value = true
            }
            Constants.TICK_COLOR_2 -> {
                    selPurpleHighlightColor.value = true
            }
            Constants.TICK_COLOR_3 -> {
                    selRedHighlightColor.value = true
            }
            Constants.TICK_COLOR_4 -> {
                    selOrangeHighlightColor.value = true
            }
        }
    }

    fun onAccentVisualMasterSwitchCheckedChanged(status: Boolean) {

        // Skips the write when the value is unchanged, so observers are not notified again.
        if (visualSettingsStatus.value == status)
            return

        visualSettingsStatus.value = status
    }

    fun initaliseDefaultSettings(vStatus: Boolean) {

        visualSettingsStatus.value = vStatus
        accentSettingsSelected.value = 1

        // Each read of defaultSettingItem creates a new instance, so the three slots never share
        // an object that selAccentColor's in-place edit would change together.
        accentSettingsOne.value = AccentSettingsItem.defaultSettingItem
        accentSettingsTwo.value = AccentSettingsItem.defaultSettingItem
        accentSettingsThree.value = AccentSettingsItem.defaultSettingItem

        selectValuesOfObject(accentSettingsOne!!)

    }

    fun goBackToDefaultSettings() {

        accentSettingsSelected.value = 1

        // Unlike defaultSettingItem, every marker here is off, veOff is true, and the colour is
        // TICK_COLOR_NULL.
        accentSettingsOne.value = AccentSettingsItem(false, false, false, false, true, Constants.TICK_COLOR_NULL)
        accentSettingsTwo.value = AccentSettingsItem(false, false, false, false, true, Constants.TICK_COLOR_NULL)
        accentSettingsThree.value = AccentSettingsItem(false, false, false, false, true, Constants.TICK_COLOR_NULL)

        accentSettingsSelected.value = 1

        swOneChecked.value = true
        swTwoChecked.value = false
        swThreeChecked.value = false

        selectValuesOfObject(accentSettingsOne!!)
    }

    /**
     * Sets swOneChecked but does not clear the other two checked flags. Every shown caller passes
     * slot one.
     */
    private fun selectValuesOfObject(bmObject: MutableLiveData<AccentSettingsItem>) {
        swAccent.value = bmObject!!.value!!.accentMarker
        swDisplayVal.value = bmObject.value!!.displayVal
        swBeatcounter.value = bmObject.value!!.beatCounter
        swCameraLED.value = bmObject.value!!.cameraLED
        swVeOff.value = bmObject.value!!.veOff
        swOneChecked.value = true

        setColorSelection(bmObject.value!!.accentColor)
    }

    /**
     * The three items are stored as given, without checkForOff, so their veOff values are trusted
     * as passed.
     */
    fun intialiseSettings(vStatus: Boolean, _mOne: AccentSettingsItem, _mTwo: AccentSettingsItem, _mThree: AccentSettingsItem) {

        accentSettingsSelected.value = 1
        visualSettingsStatus.value = vStatus

        accentSettingsOne.value = _mOne
        accentSettingsTwo.value = _mTwo
        accentSettingsThree.value = _mThree

        selectValuesOfObject(accentSettingsOne!!)
    }
}
