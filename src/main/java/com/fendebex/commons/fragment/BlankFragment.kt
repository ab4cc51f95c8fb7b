package com.fendebex.commons.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * A simple [Fragment] subclass.
 *
 */
class BlankFragment : Fragment() {

    /**
     * Returning null gives this fragment no view, so adding it to a container shows nothing.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // No view for this fragment
        return null
    }
}
