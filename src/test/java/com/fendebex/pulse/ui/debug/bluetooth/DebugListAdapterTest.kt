/*
 * Drives DebugListAdapter inside a real RecyclerView. A header and a button-and-switch item are
 * set, and the list is measured and laid out so that their view holders bind. The test then checks
 * the second row's texts and switch state. Clicking the switch must reach the listener's
 * setValueForDebugKind with the row's adapter position, its type and the new checked state.
 */
package com.fendebex.pulse.ui.debug.bluetooth

import android.view.ContextThemeWrapper
import android.view.View
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fendebex.commons.debug.bluetooth.SbBleDebugType
import com.fendebex.pulse.R
import com.fendebex.pulse.databinding.BluetoothDebugListItemButtonAndSwitchBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The Bluetooth debug list shows a notifications row (button and switch) and hands its switch's changes to the listener. */
@RunWith(RobolectricTestRunner::class)
class DebugListAdapterTest {

    @Test
    fun aButtonAndSwitchRowShowsItsTextsAndSwitchAndReportsAToggle() {
        // Records each setValueForDebugKind call in order, so the final check covers both how many
        // calls came and their arguments.
        val changes = mutableListOf<Triple<Int, SbBleDebugType, Boolean>>()
        val adapter = DebugListAdapter(object : DebugItemActionListener {
            override fun setValueForDebugKind(position: Int, sbBleDebugType: SbBleDebugType, isChecked: Boolean) {
                changes += Triple(position, sbBleDebugType, isChecked)
            }
            override fun triggerForDebugKind(position: Int, sbBleDebugType: SbBleDebugType) {}
        })
        // The theme wrapper lets the inflated item layouts resolve attributes from the AppTheme
        // style.
        val list = RecyclerView(ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme))
        list.layoutManager = LinearLayoutManager(list.context)
        list.adapter = adapter
        adapter.setData(listOf(
            DebugItemHeader("Smartwatch", ""),
            DebugItemButtonAndSwitch("Notifications", "Allow access", "Open settings", true, SbBleDebugType.PUSH_NOTIFICATIONS)
        ))
        // Without an exact measure and layout the RecyclerView binds no rows, and
        // findViewHolderForAdapterPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)

        // Position 0 is the header, so position 1 is the button-and-switch item.
        val row = list.findViewHolderForAdapterPosition(1) as DebugListAdapter.DebugItemViewHolder
        val binding = row.binding as BluetoothDebugListItemButtonAndSwitchBinding
        assertEquals("Notifications", binding.tvTitle.text.toString())
        assertEquals("Allow access", binding.tvSubtitle.text.toString())
        assertEquals("Open settings", binding.btnNavigation.text.toString())
        val switch: SwitchCompat = binding.switchView
        assertTrue(switch.isChecked)

        switch.performClick()
        assertFalse(switch.isChecked)
        // Expects exactly one call, for position 1 and PUSH_NOTIFICATIONS, with false as the state
        // after toggling from true.
        assertEquals(listOf(Triple(1, SbBleDebugType.PUSH_NOTIFICATIONS, false)), changes)
    }
}
