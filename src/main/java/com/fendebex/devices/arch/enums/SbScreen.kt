/*
 * Lists screens and gives each a capitalized display name through an exhaustive when.
 */
package com.fendebex.devices.arch.enums

enum class SbScreen {
    undefined, watch, metronome, tuner;

    fun getNameOfScreen(): String {
        return when(this){
            undefined -> "Undefined"
            watch -> "Watch"
            metronome -> "Metronome"
            tuner -> "Tuner"
        }
    }
}
