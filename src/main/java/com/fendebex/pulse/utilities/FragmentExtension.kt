package com.fendebex.pulse.utilities

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/**
 * Get a safe context from a fragment, or null if it is not attached
 */
fun Fragment.safeContext(): Context? {
  // Unlike safeActivity, this also requires a non-null host activity.
  return if (isAdded && !isDetached && activity != null) {
    context
  } else {
    null
  }
}

/**
 * Get a safe activity from a fragment, or null if it is not attached
 */
fun Fragment.safeActivity(): FragmentActivity? {
  // Null when not added or when detached. The activity itself may still be null.
  return if (isAdded && !isDetached) {
    activity
  } else {
    null
  }
}
