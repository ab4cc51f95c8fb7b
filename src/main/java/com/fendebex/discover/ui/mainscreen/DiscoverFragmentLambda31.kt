/*
 * Dialog button listener that forwards the fragment, the dialog and the clicked button value to
 * DiscoverFragment.onDialogConfirmed.
 */
package com.fendebex.discover.ui.mainscreen

import android.content.DialogInterface

class DiscoverFragmentLambda31(private val fragment: DiscoverFragment): DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface?, i: Int) {
        DiscoverFragment.onDialogConfirmed(fragment, di, i)
    }
}
