// Stand-in for DxLoadingButton (com.dx.dxloadingbutton.lib, served only by JitPack): a button that turns into a
// loading state. A plain button: while loading or after success it takes no clicks; cancel and reset give it back.
// `mCurrentState` keeps its name because the app writes it by reflection (3 = loading).
package com.dx.dxloadingbutton.lib

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

open class LoadingButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatButton(context, attrs) {

    private var mCurrentState = STATE_BUTTON

    fun startLoading() = setState(STATE_LOADING)

    fun loadingSuccessful() = setState(STATE_SUCCESS)

    fun cancelLoading() {
        if (mCurrentState == STATE_LOADING) setState(STATE_BUTTON)
    }

    fun reset() = setState(STATE_BUTTON)

    private fun setState(state: Int) {
        mCurrentState = state
        isClickable = state == STATE_BUTTON
    }

    private companion object {
        const val STATE_BUTTON = 0
        const val STATE_LOADING = 3
        const val STATE_SUCCESS = 4
    }
}
