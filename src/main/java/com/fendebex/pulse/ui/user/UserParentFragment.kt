/*
 * Hosts the user sign-up and profile screens in a child container, and keeps the current Parse
 * user as state that all its accessors share. The getters and setters only read or change that
 * local user object. Nothing reaches the server until saveUser, the email setter or signUpMore
 * saves in the background. newInstance packs the launch flags that onCreate reads, and
 * onViewCreated adds the first child screen. onBackPressed pops child screens before it decides
 * whether leaving is allowed. After a successful save, signUpMore calls userSignUp, which posts a
 * sign-up event and passes deviceType to the hosting UserActivity.
 */
package com.fendebex.pulse.ui.user

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.parse.ParseFile
import com.parse.ParseUser
import com.parse.SaveCallback
import com.fendebex.commons.parse.sendErrorToFireBase
import com.fendebex.commons.util.SbLog
import com.fendebex.pulse.R
import com.fendebex.pulse.ui.common.interfaces.OnFragmentInteractionListener
import com.fendebex.pulse.ui.common.interfaces.OnKeyBackListener
import com.fendebex.pulse.utilities.Utils
import com.fendebex.pulse.utilities.datastore.ParseUtilities
import java.util.Date

class UserParentFragment : Fragment, OnKeyBackListener {
    private var imageData: ByteArray? = null
    var imageUri: Uri? = null
    /**
     * Captured once when the fragment is constructed. If there is no current user, every getter
     * returns null, false or "" and every setter does nothing.
     */
    var user: ParseUser? = ParseUtilities.getCurrentUser()

    var name: String?
        get() = user?.getString("completeName")
        set(name) {
            // A null name is ignored, so this setter can never clear the stored value. The other
            // String and Date setters below follow the same rule.
            if (name != null) {
                user?.put("completeName", name)
            }
        }

    var email: String
        get() {
            // Falls back to "" both when user is null and when the user has no email, so callers
            // never see null.
            var lEmail: String? = user?.email
            if (lEmail == null) {
                lEmail = ""
            }
            return lEmail
        }
        set(email) {
            // Kept so the failure branch of the callback can put the previous address back on the
            // local object.
            val oldEmail = user?.email

            user?.email = email
            // The email is changed locally first and then saved, so until the callback runs the
            // object holds the new address.
            user?.saveInBackground(SaveCallback { e ->
                if (e != null) {
                    e.sendErrorToFireBase(context)
                }
                if (e == null) {
                    // The callback runs later, when the fragment may already be detached.
                    // childFragmentManager is only touched while isAdded is true.
                    if (isAdded) {
                        val childFragment = childFragmentManager.findFragmentById(R.id.fragmentContainer)
                        // Only the change-email screen is popped, so a save finishing while
                        // another child is on top leaves that child in place.
                        if (childFragment is UserChangeEmailFragment) {
                            childFragmentManager.popBackStack()
                        }
                    }
                } else {
                    SbLog.log("show message that email exists")
                    // Restore the previous address when the save fails
                    user?.email = oldEmail
                }
            })
        }

    fun getInstrument(): String? {
        return user?.getString("instrument")
    }

    fun setInstrument(instrument: String?) {
        if (instrument != null) {
            user?.put("instrument", instrument)
        }
    }

    /**
     * The custom value goes to its own key, "customInstrument", and does not replace "instrument".
     */
    fun setCustomInstrument(instrument: String?) {
        if (instrument != null) {
            user?.put("customInstrument", instrument)
        }
    }

    fun getMusicStyle(): String? {
        return user?.getString("musicStyle")
    }

    fun setMusicStyle(style: String?) {
        if (style != null) {
            user?.put("musicStyle", style)
        }
    }

    fun setCustomStyle(style: String?) {
        if (style != null) {
            user?.put("customMusicStyle", style)
        }
    }

    fun getLevel(): String? {
        return user?.getString("levelOfExpertise")
    }

    fun setLevel(level: String?) {
        if (level != null) {
            user?.put("levelOfExpertise", level)
        }
    }

    fun getEducator(): Boolean {
        // The elvis only covers a null user. When the key is missing, Parse's getBoolean gives
        // false.
        return user?.getBoolean("musicTeacher") ?: false
    }

    fun setEducator(isEducator: Boolean) {
        user?.put("musicTeacher", isEducator)
    }

    fun getMemberOfMusicGroup(): Boolean {
        return user?.getBoolean("musicGroup") ?: false
    }

    fun setMemberOfGroup(isMember: Boolean) {
        user?.put("musicGroup", isMember)
    }

    fun getNewsLetterPermission(): Boolean {
        return user?.getBoolean("newsletterSignup") ?: false
    }

    fun setNewsLetterPermission(send: Boolean) {
        user?.put("newsletterSignup", send)
    }

    fun getBirthday(): Date? {
        return user?.getDate("birthday")
    }

    fun setBirthday(birthday: Date?) {
        if (birthday != null) {
            user?.put("birthday", birthday)
        }
    }

    fun getGender(): String? {
        return user?.getString("gender")
    }

    fun setGender(gender: String?) {
        if (gender != null) {
            user?.put("gender", gender)
        }
    }

    fun getCountry(): String? {
        return user?.getString("country")
    }

    fun setCountry(country: String?) {
        if (country != null) {
            user?.put("country", country)
        }
    }

    /**
     * These defaults stay in effect when the fragment has no arguments bundle at all.
     */
    private var firstTime: Boolean = false
    private var allowBack: Boolean = true
    private var deviceType: Int = 0
    var listener: OnFragmentInteractionListener? = null

    constructor()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            // The elvis fallbacks only apply if arguments is null, which cannot happen inside this
            // check. A bundle without ALLOW_BACK therefore yields false from Bundle.getBoolean,
            // not true. A bundle without DEVICE_TYPE yields 0.
            firstTime = arguments?.getBoolean(FIRST_TIME) ?: false
            allowBack = arguments?.getBoolean(ALLOW_BACK) ?: true
            deviceType = arguments?.getInt(DEVICE_TYPE) ?: 0
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_user_signup_parent, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // This hard cast throws if the host is not an AppCompatActivity.
        val actionBar = (activity as AppCompatActivity).supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true)
            actionBar.setDisplayHomeAsUpEnabled(true)
        }
        // This runs only on first creation. After a restore, the child fragment manager brings
        // back its own child, and adding another would stack a duplicate.
        if (savedInstanceState == null) {
            childFragmentManager.beginTransaction().add(R.id.fragmentContainer, UserSignUpFragment.newInstance(false, true, deviceType)).commit()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // The cast fails when the host does not implement the interface, and that failure is
            // rethrown through Utils with an explanatory message.
            listener = activity as OnFragmentInteractionListener?
        } catch (e: ClassCastException) {
            Utils.throwClassCastException(activity, "must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        // Cleared so the fragment holds no reference to the activity after detaching.
        listener = null
        super.onDetach()
    }

    /**
     * Returning true means the back press was handled here. For example, with two child entries it
     * pops one and returns true. With none and allowBack false, it swallows the press. With
     * firstTime set, it starts the wearable-selection screen and finishes this activity. Otherwise
     * it returns false so the host handles back.
     */
    override fun onBackPressed(): Boolean {
        if (childFragmentManager.backStackEntryCount > 0) {
            childFragmentManager.popBackStack()
        } else {
            if (!allowBack) {
                return true
            } else if (firstTime) {
                val activity = Intent(activity, UserActivity::class.java)
                activity.action = "com.fendebex.pulse.ACTION_USER_SELECT_WEARABLE"
                activity.putExtra("com.fendebex.pulse.FIRST_TIME", firstTime)
                activity.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                // The OR keeps FLAG_ACTIVITY_NEW_TASK from the previous line and adds CLEAR_TOP to
                // it.
                activity.flags = activity.flags or Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(activity)
                this.activity?.finish()
            } else {
                return false
            }
        }
        return true
    }

    /**
     * rowID names the setup step just confirmed (16 from UserInstrumentFragment): the change is
     * saved and the step closed. IDs not listed here do nothing.
     */
    fun onOKClick(rowID: Int) {
        if (rowID == 16) {
            saveUser()
            // The pop happens right away; it does not wait for the background save to finish.
            childFragmentManager.popBackStack()
        }
    }

    /**
     * A failure is only reported; the unsaved changes stay on the local user object.
     */
    private fun saveUser() {
        user?.saveInBackground(SaveCallback { e ->
            if (e != null) {
                e.sendErrorToFireBase(context)
            }
        })
    }

    /**
     * Does nothing unless the user is registered. With image bytes present, the image file is
     * uploaded first, then attached to the current user, and then the user is saved. Only after
     * both succeed does userSignUp run. Without an image, only the user is saved.
     */
    fun signUpMore() {
        if (ParseUtilities.isRegistered()) {
            if (imageData != null) {
                val imageFile = ParseFile("image.jpg", imageData!!, "image/jpeg")

                imageFile.saveInBackground(SaveCallback { e ->
                    if (e != null) {
                        e.sendErrorToFireBase(context)
                    }
                    if (e == null) {
                        // This re-reads the current user from ParseUtilities instead of using the
                        // user field.
                        ParseUtilities.getCurrentUser()?.also {
                            it.put("imageFile", imageFile)
                            it.saveInBackground(SaveCallback { e ->
                                if (e != null) {
                                    e.sendErrorToFireBase(context)
                                }
                                if (e == null) {
                                    userSignUp()
                                } else {
                                    SbLog.log(e)
                                }
                            })
                        }
                    }
                })
            } else {
                user?.saveInBackground(SaveCallback { e ->
                    if (e != null) {
                        e.sendErrorToFireBase(context)
                    }
                    if (e == null) {
                        userSignUp()
                    } else {
                        SbLog.log(e)
                    }
                })
            }
        }
    }

    private fun postSignUpEvent() {
        UserEventHub.clearUserAuthReplayCache()
        UserEventHub.emitUserAuth("sign_up", true)
    }

    private fun userSignUp() {
        postSignUpEvent()
        Log.d("MC_", "userSignUp called with $deviceType on UserParentFragment")
        val activity = this.activity
        // A safe cast: if the host is not a UserActivity or the fragment is detached, only the
        // event and the log happen.
        val userActivity = activity as? UserActivity
        userActivity?.onUserAuthenticated(deviceType)
    }

    companion object {
        private const val USER_SIGNED_IN = "signed_in"
        private const val FIRST_TIME = "first_time"
        private const val ALLOW_BACK = "allow_back"
        private const val DEVICE_TYPE = "device_type"


        /**
         * Builds the arguments bundle whose FIRST_TIME, ALLOW_BACK and DEVICE_TYPE entries
         * onCreate reads back.
         */
        fun newInstance(userSignedIn: Boolean, firstTime: Boolean, allowBack: Boolean, deviceType: Int): UserParentFragment {

            val fragment = UserParentFragment()
            val args = Bundle()
            args.putBoolean(USER_SIGNED_IN, userSignedIn)
            args.putBoolean(FIRST_TIME, firstTime)
            args.putBoolean(ALLOW_BACK, allowBack)
            args.putInt(DEVICE_TYPE, deviceType)
            fragment.arguments = args
            return fragment
        }
    }

}
