/*
 * Converts a String into a new Editable using the default Editable factory.
 */
package com.fendebex.pulse.utilities.extension

import android.text.Editable

fun String.toEditable(): Editable =  Editable.Factory.getInstance().newEditable(this)
