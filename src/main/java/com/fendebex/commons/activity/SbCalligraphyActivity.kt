/*
 * Declares an open, empty base activity built on AppCompatActivity.
 */
package com.fendebex.commons.activity

import androidx.appcompat.app.AppCompatActivity

open class SbCalligraphyActivity : AppCompatActivity()
