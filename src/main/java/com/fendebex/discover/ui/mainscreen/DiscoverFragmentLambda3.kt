/*
 * Play services success listener that hands the function it wraps and the success value to
 * DiscoverFragment.invokeOnSuccess.
 */
package com.fendebex.discover.ui.mainscreen

import com.google.android.gms.tasks.OnSuccessListener

class DiscoverFragmentLambda3(private val function: Function1<Any, Any>): OnSuccessListener<Any> {
    override fun onSuccess(o: Any?) {
        DiscoverFragment.invokeOnSuccess(function, o)
    }
}
