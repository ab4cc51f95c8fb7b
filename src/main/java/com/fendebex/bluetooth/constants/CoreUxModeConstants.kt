/*
 * Groups enums that name the device UX modes, the submodes of eight numbered screens and the menu
 * entries. The enums carry no values or behaviour, only constant names and their declaration
 * order. SbCoreUxMenu repeats part of SbCoreUxMode.
 */
package com.fendebex.bluetooth.constants

object CoreUxModeConstants {
    /**
     * Casing is mixed: METRONOME is upper case while the other constants are lower camel case, so
     * name-based lookups such as valueOf must match each constant's exact spelling.
     */
    enum class SbCoreUxMode {
        watch,
        menu,
        METRONOME,
        setlists,
        tuner,
        rhythm,
        decibels,
        stopwatch,
        timer,
        settings,
        overlay,
        poweroff,
        modeInvalid
    }

    /**
     * Holds 21 constants: BEFORE_EDIT, four set entries, then setBase1 through setBase16 in
     * numeric order.
     */
    enum class SbCoreUx1Submode {
        BEFORE_EDIT,
        setBpm,
        setNumerator,
        setDenominator,
        setSubdivision,
        setBase1,
        setBase2,
        setBase3,
        setBase4,
        setBase5,
        setBase6,
        setBase7,
        setBase8,
        setBase9,
        setBase10,
        setBase11,
        setBase12,
        setBase13,
        setBase14,
        setBase15,
        setBase16
    }


    enum class SbCoreUx2Submode {
        listName,
        songDetails
    }

    enum class SbCoreUx3Submode {
        profiles,
        tuning
    }

    enum class SbCoreUx4Submode {
        type
    }

    enum class SbCoreUx5Submode {
        setdb,
        warning
    }

    enum class SbCoreUx6Submode {
        start,
        running,
        pause
    }

    enum class SbCoreUx7Submode {
        setSecond,
        setMinute,
        setHour,
        setTime,
        tapToStart,
        tapToPause,
        twistToReset
    }

    enum class SbCoreUx8Submode {
        notification,
        setWrist,
        airplaneMode,
        forgetPaired,
        fcc,
        serialNumber,
        firmwareversion,
        notificationContent,
        setWristEdit,
        airplaneModeEdit,
        notificationEdit,
        fccView,
        serialNumberView,
        firmwareVersionView,
        forgetPairedConfirm
    }

    /**
     * Holds eight entries that keep the SbCoreUxMode order from METRONOME to settings, leaving out
     * watch, menu, overlay, poweroff and modeInvalid.
     */
    enum class SbCoreUxMenu {
        METRONOME,
        setlists,
        tuner,
        rhythm,
        decibels,
        stopwatch,
        timer,
        settings
    }
}
