/*
 * Lists the choices for an instrument's photo: take, choose or remove.
 */
package com.fendebex.pulse.ui.instruments.compose

internal enum class AddInstrumentPhotoAction {
    TAKE_PHOTO,
    CHOOSE_PHOTO,
    REMOVE_PHOTO
}
