/*
 * Base for metronome fragments that loads two alpha animations in onCreate, builds the intent
 * filter of metronome and device actions, and hides the soft keyboard. animateToAlpha and its View
 * extension use those animations, so they can run only after onCreate.
 */
package com.fendebex.pulse.ui.metronome.metro

import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.fendebex.commons.util.ActivityUtils
import com.fendebex.pulse.R

open class BaseMetronomeFragment : Fragment() {
    /**
     * Both animations are lateinit and assigned in onCreate; reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var alphaOutaniimation: Animation
    lateinit var alphaInaniimation: Animation
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        alphaOutaniimation = AnimationUtils.loadAnimation(activity, R.anim.alpha_out_10_percentage)
        alphaInaniimation = AnimationUtils.loadAnimation(activity, R.anim.alpha_in_10_percentage)
    }

    /**
     * Builds a new filter on each call, holding thirteen action strings for metronome values,
     * ticks, songs and GATT connection states.
     */
    fun makeIntentFilter(): IntentFilter {
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.fendebex.pulse.ACTION_METRONOME_ON_OFF")
        intentFilter.addAction("com.fendebex.pulse.TICK")
        intentFilter.addAction("com.fendebex.pulse.BPM_RECEIVED")
        intentFilter.addAction("com.fendebex.pulse.TIMESIGNATURE_RECEIVED")
        intentFilter.addAction("com.fendebex.pulse.SUBDIVISIONS_RECEIVED")
        intentFilter.addAction("com.fendebex.pulse.ACCENTS_RECEIVED")
        intentFilter.addAction("com.fendebex.pulse.SONG_RECEIVED")
        intentFilter.addAction("com.fendebex.pulse.ACTION_GATT_CONNECTED")
        intentFilter.addAction("com.fendebex.pulse.ACTION_GATT_SEARCHING_STARTED")
        intentFilter.addAction("com.fendebex.pulse.ACTION_GATT_SETTING_UP")
        intentFilter.addAction("com.fendebex.pulse.ACTION_GATT_DISCONNECTED")
        intentFilter.addAction("com.fendebex.pulse.ACTION_GATT_DEVICE_CONNECTING")
        intentFilter.addAction("com.fendebex.pulse.ACTION_GATT_POWER_STATUS_CHANGED")
        return intentFilter
    }

    fun hideSoftwareKeyboard() {
        // Skipped when the fragment is not attached, since there is no activity then; the cast
        // expects the host to be an AppCompatActivity.
        if (isAdded) {
            ActivityUtils.hideSoftKeyboard(activity as AppCompatActivity?)
        }
    }

    /**
     * Without this JVM name the extension would compile to animateToAlpha(View, boolean) and clash
     * with the member method below.
     */
    @JvmName("animateViewToAlpha")
    fun View.animateToAlpha(toShow: Boolean) = animateToAlpha(this, toShow)

    /**
     * A true toShow starts the animation loaded from alpha_out_10_percentage, and false the one
     * from alpha_in_10_percentage.
     */
    fun animateToAlpha(view: View, toShow: Boolean) {
        if (toShow) {
            view.startAnimation(alphaOutaniimation)
        } else {
            view.startAnimation(alphaInaniimation)
        }
    }
}
