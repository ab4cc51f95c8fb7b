package com.fendebex.pulse.ui.base

import androidx.fragment.app.DialogFragment

/**
 * The base of the app's dialog fragments (the app review dialog, the promotion overlay prompt).
 */
abstract class BaseDialogFragment : DialogFragment()
