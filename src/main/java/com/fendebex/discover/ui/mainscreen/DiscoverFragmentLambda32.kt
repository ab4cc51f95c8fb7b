/*
 * Dialog button listener with no fragment, which passes only the dialog and the button value to
 * DiscoverFragment.onDialogCancelled.
 */
package com.fendebex.discover.ui.mainscreen

import android.content.DialogInterface

class DiscoverFragmentLambda32: DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface?, i: Int) {
        DiscoverFragment.onDialogCancelled(di, i)
    }
}
