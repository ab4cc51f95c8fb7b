/*
 * Shows a not-connected screen with login and sign-up buttons and decides what back does while it
 * is shown. Two booleans from its arguments, set through newInstance, drive this behaviour.
 * allow_back controls whether back is honoured and whether a toolbar is set up, and first_time
 * makes back restart UserActivity in first-time mode. Button presses go as integer codes to the
 * host activity, which is cast to OnUserInteractionListener on attach and released on detach.
 */
package com.fendebex.pulse.ui.user

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.Fragment
import com.fendebex.pulse.databinding.FragmentUserNotConnectedBinding
import com.fendebex.pulse.ui.common.interfaces.OnKeyBackListener
import com.fendebex.pulse.ui.common.interfaces.OnUserInteractionListener
import com.fendebex.pulse.utilities.Utils

/**
 * A simple [Fragment] subclass.
 * Use the [UserNotConnectedFragment.newInstance] factory method to
 * create an instance of this fragment.
 */

class UserNotConnectedFragment : Fragment(), OnKeyBackListener {
    private var firstTime = false

    var listener: OnUserInteractionListener? = null
    private var allowBack = true

    /**
     * Returns true when back is swallowed because allowBack is false, or when UserActivity is
     * relaunched for the first-time flow; otherwise it finishes the activity and returns false.
     */
    override fun onBackPressed(): Boolean {
        if (!allowBack) {
            return true
        }
        if (firstTime) {
            activity?.let {
                val intent = Intent(it, UserActivity::class.java)
                intent.action = "com.fendebex.pulse.ACTION_USER_FIRST_TIME"
                intent.putExtra("com.fendebex.pulse.FIRST_TIME", firstTime)
                startActivity(intent)
                it.finish()
            }
            return true
        } else {
            activity?.finish()
            return false
        }
    }

    private lateinit var binding: FragmentUserNotConnectedBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        firstTime = arguments?.getBoolean(FIRST_TIME) ?: false
        // Without any arguments bundle, the defaults are not first time and back allowed.
        allowBack = arguments?.getBoolean(ALLOW_BACK) ?: true

        // Makes the status bar translucent on the host window so the layout can draw behind it;
        // this changes the whole activity window, not only this fragment.
        activity?.window?.let { window ->
            window.setFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
            )
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        }

        // Inflate the layout for this fragment
        binding = FragmentUserNotConnectedBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (allowBack) {
            (activity as UserActivity?)?.setUpToolBar(binding.toolbarLayout.blackToolbar)
        }
        // The login button sends 8 and the sign-up button sends 12; the host decides what each
        // code does.
        binding.goToLoginButton.setOnClickListener {
            listener?.OnFragmentInteraction(8)
        }
        binding.goToSignUpButton.setOnClickListener {
            listener?.OnFragmentInteraction(12)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        activity?.let {
            try {
                // If the host does not implement the interface, the failure goes to
                // Utils.throwClassCastException together with the host.
                listener = it as OnUserInteractionListener
            } catch (e: ClassCastException) {
                Utils.throwClassCastException(it,
                    "must implement OnUserInteractionListener")
            }
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so that clicks arriving after detach reach no activity.
        listener = null
    }

    companion object {
        private const val FIRST_TIME = "first_time"
        private const val ALLOW_BACK = "allow_back"

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @return A new instance of fragment UserNotConnectedFragment.
         */
        fun newInstance(firstTime: Boolean, allowBack: Boolean) =
            UserNotConnectedFragment().apply {
                arguments = Bundle().apply {
                    putBoolean(FIRST_TIME, firstTime)
                    putBoolean(ALLOW_BACK, allowBack)
                }
            }

        fun newInstance(firstTime: Boolean): Fragment = newInstance(firstTime, true)
    }
}
