/*
 * An image-style metronome button that can be marked selected, which tints its image with the
 * highlight colour. It reapplies that tint or the default styling after every layout pass. An open
 * sub-menu is shown through the parent's pressed state.
 */
package com.fendebex.pulse.ui.metronome.views

import android.content.Context
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import com.fendebex.commons.R

class MetronomeContextButton(context: Context, attrs: AttributeSet) :
    MetronomeButton(context, attrs) {

    private var contextItemSelected = false
    private var contextSubMeniOpened = false

    /**
     * Stores the flag so that onLayout can reapply the matching colour after the parent's setup
     * restyles the image button.
     */
    fun setContextButtonSelected(mContextItemSelected: Boolean) {
        this.contextItemSelected = mContextItemSelected
        if (mContextItemSelected) {
            setButtonToSelectedColor()
        } else {
            setButtonToNormalColor()
        }
    }

    /**
     * Tints the image with the highlight colour
     */
    private fun setButtonToSelectedColor() {
        imageButton.setColorFilter(
            ContextCompat.getColor(
                context,
                R.color.defaultHighlightColorDark
            )
        )
    }

    /**
     * Runs after the first-measure setup, so the selected filter overrides what setImageButton
     * applied.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (contextItemSelected) {
            setButtonToSelectedColor()
        } else {
            setButtonToNormalColor()
        }
    }

    fun setContextSubMenuOpened(subMenuOpened: Boolean) {
        setButtonPressed(subMenuOpened)
    }

    /**
     * Restores the default tint resources and reruns the image setup, which also resets padding,
     * background, image and the click handler.
     */
    private fun setButtonToNormalColor() {
        this.btnTintDarkRes = com.fendebex.pulse.R.color.metronome_btn_tint_dark
        this.btnTintLightRes = com.fendebex.pulse.R.color.metronome_btn_tint_light

        setImageButton()
    }
}
