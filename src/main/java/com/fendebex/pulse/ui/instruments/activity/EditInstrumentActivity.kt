/*
 * Lets the current Parse user edit or delete one of their saved instruments. onCreate reads the
 * instrument id, a custom-instrument flag and a stored instrument count, then getInstrumentData
 * fetches the InstrumentForUser object in the background, fills the form and attaches text
 * watchers that turn the Save icon on or off. onResume checks the plus entitlement each time the
 * screen returns and locks or unlocks the optional fields through checkUserTypeAndApplyChanges.
 * Save, delete and photo changes all write to the shared instrumentForUser object, which the fetch
 * replaces with the server copy. After a successful save or delete, tracking is sent, a snackbar
 * shows for one second and the screen closes.
 */
package com.fendebex.pulse.ui.instruments.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.github.dhaval2404.imagepicker.ImagePicker
import com.parse.GetCallback
import com.parse.ParseException
import com.parse.ParseFile
import com.parse.ParseObject
import com.parse.ParseQuery
import com.parse.ParseUser
import com.fendebex.commons.R
import com.fendebex.commons.parse.sendErrorToFireBase
import com.fendebex.commons.parse.ParseUtils
import com.fendebex.commons.util.ColorsUtil
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.commons.util.SystembarUtils
import com.fendebex.commons.util.context.CommonAppContext
import com.fendebex.commons.util.context.ThemeManager
import com.fendebex.commons.util.material_dialogs.BasicMaterialDialog
import com.fendebex.commons.util.snackbar_manager.SnackBarManager
import com.fendebex.pulse.databinding.ActivityEditInstrumentBinding
import com.fendebex.pulse.databinding.PopupDialogPhotoSelectorBinding
import com.fendebex.pulse.ui.instruments.parse_model.InstrumentDefaultParseModel
import com.fendebex.pulse.ui.instruments.parse_model.InstrumentForUser
import com.fendebex.pulse.ui.instruments.utils.InstrumentRepository
import com.fendebex.pulse.ui.subscriptions.PaywallActivity
import com.fendebex.pulse.ui.subscriptions.new_paywall.PaywallSubscriptionManager
import com.fendebex.pulse.ui.tracking.util.TrackingManager
import com.fendebex.pulse.utilities.ImageUtilities
import com.fendebex.pulse.utilities.Utils
import java.io.File
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class EditInstrumentActivity : AppCompatActivity(), View.OnClickListener {
    private lateinit var binding: ActivityEditInstrumentBinding
    private var imageFile: File? = null
    /**
     * Gates the Save click in onClick. enableSaveButton and a successful image pick set it, and
     * only disableSaveButton clears it.
     */
    private var isSaveEnabled = false
    /**
     * Starts from the intent extra and is also set when the fetched default instrument has no
     * image. It decides whether the name field is editable and whether updateInstrument writes
     * customName.
     */
    private var addingCustomInstrument = false
    /**
     * Starts as a blank object and is replaced by the fetched one in getInstrumentData. Until the
     * fetch succeeds, save, delete and photo changes act on this blank object.
     */
    private var instrumentForUser: InstrumentForUser = InstrumentForUser()
    private var instrumentID: String? = null
    /**
     * Name shown after loading. disableSaveButton compares the name field with it to tell whether
     * the name was changed.
     */
    private var instrumentName: String? = null
    /**
     * nickname, brand and model hold the values loaded from the server, or empty strings when
     * absent. fieldsNotEmptyOrEdited uses them as the baseline for unsaved edits.
     */
    var nickname: String = ""
    var brand: String = ""
    var model: String = ""
    /**
     * onClick compares the count with > against this limit, so a stored count of 100 still saves
     * and 101 shows the failure dialog.
     */
    private val maxNumberOfInstruments = 100
    /**
     * Read once from shared preferences in onCreate and not changed in this class.
     */
    private var numberOfCurrentInstrumentsForUser = 0
    private var isFreeUser = false

    /**
     * Asks before discarding only when fieldsNotEmptyOrEdited reports a change. The dialog's first
     * action closes the screen, and any other choice keeps it open. Name and photo changes are not
     * considered, so they are dropped without a prompt.
     */
    private fun checkForBackPressed() {
        if (fieldsNotEmptyOrEdited()) {
            BasicMaterialDialog.getInstance(
                getString(R.string.DISCARD_INSTRUMENT_TITLE),
                getString(R.string.DISCARD_INSTRUMENT_CONTENT),
                R.drawable.ic_alert_discard,
                getString(R.string.DISCARD_BUTTON_YES),
                getString(R.string.DISCARD_BUTTON_NO),
                ContextCompat.getColor(this, ColorsUtil.getExpiredDealsValidationTextColor(this))
            ).apply {
                setAction1ClickListener { finish() }
                show(supportFragmentManager, "checkForBackPressed")
            }
        } else {
            finish()
        }
    }

    /**
     * Applies the plus or free layout. Free users get the unlock banner, dimmed labels, no photo
     * selector and disabled optional fields. Paid users get an optional suffix on each label hint.
     * The name field is editable only for custom instruments. This runs on every resume and again
     * when a loaded instrument turns out to be custom, so each step has to be repeatable.
     */
    private fun checkUserTypeAndApplyChanges() {
        binding.llInstrumentUnlockPlus.visibility = if (isFreeUser) View.VISIBLE else View.GONE
        binding.tvAddingInstrumentNickName.alpha = if (isFreeUser) 0.25f else 1.0f
        binding.tvAddingInstrumentModelName.alpha = if (isFreeUser) 0.25f else 1.0f
        binding.tvAddingInstrumentBrandName.alpha = if (isFreeUser) 0.25f else 1.0f
        if (isFreeUser) {
            binding.ivSelectPhoto.visibility = View.GONE
            binding.etAddingInstrumentNickName.apply {
                isEnabled = false
                isFocusable = false
            }
            binding.etAddingInstrumentModelName.apply {
                isEnabled = false
                isFocusable = false
            }
            binding.etAddingInstrumentBrandName.apply {
                isEnabled = false
                isFocusable = false
            }
        } else {
            // Each label hint is rebuilt from the field's own hint plus the suffix, so repeated
            // calls assign the same text instead of stacking suffixes.
            val optional = getString(R.string.SESSION_PLAN_OPTIONAL)
            val optionalGiven =
                binding.etAddingInstrumentBrandName.hint?.contains(optional) ?: false
            if (!optionalGiven) {
                binding.tvAddingInstrumentBrandName.hint =
                    binding.etAddingInstrumentBrandName.hint.toString() + " " + optional
            }
            val optionalGiven2 =
                binding.etAddingInstrumentModelName.hint?.contains(optional) ?: false
            if (!optionalGiven2) {
                binding.tvAddingInstrumentModelName.hint =
                    binding.etAddingInstrumentModelName.hint.toString() + " " + optional
            }
            val optionalGiven3 =
                binding.etAddingInstrumentNickName.hint?.contains(optional) ?: false
            if (!optionalGiven3) {
                binding.tvAddingInstrumentNickName.hint =
                    binding.etAddingInstrumentNickName.hint.toString() + " " + optional
            }
        }
        // Custom instruments can be renamed, so the name field is unlocked and given a placeholder
        // hint. Catalogue instruments keep their name read-only.
        if (addingCustomInstrument) {
            val placeholder = resources.getString(R.string.CUSTOM_INSTRUMENT_PLACEHOLDER)
            val placeholderGiven = binding.tvAddInstrumentName.hint?.contains(placeholder) ?: false
            if (!placeholderGiven) {
                binding.tvAddInstrumentName.hint =
                    resources.getString(R.string.CUSTOM_INSTRUMENT_PLACEHOLDER)
            }
            binding.tvAddInstrumentName.apply {
                isEnabled = true
                isFocusableInTouchMode = true
            }
        } else {
            binding.tvAddInstrumentName.apply {
                isEnabled = false
                isFocusableInTouchMode = false
            }
        }
    }

    /**
     * Copies only non-empty field text onto the object, so a cleared field keeps its previous
     * value. It then flags the object as deleted and passes it to the repository. On success,
     * tracking is sent and the screen closes one second after the snackbar. On failure, the error
     * is reported and the screen stays open.
     */
    private fun deleteInstrument() {
        instrumentForUser.user = ParseUser.getCurrentUser()
        if (binding.etAddingInstrumentBrandName.text != null && binding.etAddingInstrumentBrandName.text!!.isNotEmpty()) {
            instrumentForUser.brand = binding.etAddingInstrumentBrandName.text.toString()
        }
        if (binding.etAddingInstrumentNickName.text != null && binding.etAddingInstrumentNickName.text!!.isNotEmpty()) {
            instrumentForUser.nickname = binding.etAddingInstrumentNickName.text.toString()
        }
        if (binding.etAddingInstrumentModelName.text != null && binding.etAddingInstrumentModelName.text!!.isNotEmpty()) {
            instrumentForUser.model = binding.etAddingInstrumentModelName.text.toString()
        }
        instrumentForUser.isDeleted = true
        InstrumentRepository.getInstance().deleteInstrument(instrumentForUser, {
            TrackingManager.prepareNSendInstruments(this@EditInstrumentActivity, true)
            // The one-second delay runs in lifecycleScope so the snackbar is visible before
            // finish. It is cancelled if the activity is destroyed first.
            lifecycleScope.launch {
                val msg = with(R.string.INSTRUMENT_DELETED_POPUP_MESSAGE) {
                    resources.getString(this)
                }
                showSnack(msg)
                delay(1000)
                finish()
            }
        }) { e ->
            e.sendErrorToFireBase(this@EditInstrumentActivity)
        }
    }

    /**
     * Turns Save off only when all three optional fields are empty and the name equals the loaded
     * name. For example, if brand is cleared while nickname still holds "Red", the nickname check
     * returns early and Save stays on.
     */
    internal fun disableSaveButton() {
        if (binding.etAddingInstrumentBrandName.text?.isNotEmpty() == true) return
        if (binding.etAddingInstrumentNickName.text?.isNotEmpty() == true) return
        if (binding.etAddingInstrumentModelName.text?.isNotEmpty() == true) return
        if (binding.tvAddInstrumentName.text.toString() == instrumentName) {
            isSaveEnabled = false
            binding.toolbarAddInstrument.btnSave.setImageResource(com.fendebex.pulse.R.drawable.ic_save_disable)
        }
    }

    internal fun enableSaveButton() {
        isSaveEnabled = true
        binding.toolbarAddInstrument.btnSave.setImageResource(com.fendebex.pulse.R.drawable.ic_save)
    }

    /**
     * Reports unsaved edits by comparing each non-empty field with its loaded value. With a loaded
     * brand of "Yamaha", the text "Yamaha" gives false, "Yamaha X" gives true, and an emptied
     * field is skipped entirely.
     */
    private fun fieldsNotEmptyOrEdited(): Boolean {
        if (binding.etAddingInstrumentBrandName.text?.isNotEmpty() == true) {
            if (brand != binding.etAddingInstrumentBrandName.text.toString()) return true
        }
        if (binding.etAddingInstrumentModelName.text?.isNotEmpty() == true) {
            if (model != binding.etAddingInstrumentModelName.text.toString()) return true
        }
        if (binding.etAddingInstrumentNickName.text?.isNotEmpty() == true) {
            if (nickname != binding.etAddingInstrumentNickName.text.toString()) return true
        }
        return false
    }

    /**
     * Without an id nothing is loaded, and the form stays blank with a blank instrumentForUser.
     * The lookup is by object id but still restricted to the current user's non-deleted rows, so
     * any other object produces no result and the callback does nothing.
     */
    private fun getInstrumentData() {
        if (instrumentID.isNullOrEmpty()) return
        val query = ParseQuery.getQuery<ParseObject>("InstrumentForUser")
        query.whereEqualTo("user", ParseUser.getCurrentUser())
        query.whereEqualTo("isDeleted", false)
        // Including the defaultInstrument pointer makes its name map and image available in the
        // callback without a second fetch.
        query.include("defaultInstrument")
        query.orderByAscending("createdAt")
        query.include("family")

        query.getInBackground(
            instrumentID,
            object : GetCallback<ParseObject> {
                override fun done(instrument: ParseObject?, error: ParseException?) {
                    if (error == null && instrument != null) {
                        // A stored custom name wins. Otherwise the default instrument's name map
                        // is read by the device language code, for example "de", and a missing
                        // code or map falls back to "".
                        var nameOfInstrument = instrument.getString("customName")
                        val defaultInstrument = instrument.get(
                            "defaultInstrument"
                        ) as? InstrumentDefaultParseModel

                        if (nameOfInstrument.isNullOrEmpty()) {
                            val defaultInstrumentNamesObject =
                                defaultInstrument?.get("name")
                                    as? Map<*, *>
                            val defaultInstrumentNames =
                                defaultInstrumentNamesObject as Map<String?, String?>?
                            nameOfInstrument =
                                defaultInstrumentNames?.get(Locale.getDefault().language) ?: ""
                        }
                        nickname =
                            instrument.getString("nickname")
                                ?: ""

                        brand =
                            instrument.getString("brand") ?: ""

                        model =
                            instrument.getString("model") ?: ""

                        val parseUtils = ParseUtils()

                        // Shows the user's own image if one was uploaded, otherwise the catalogue
                        // image of the default instrument.
                        parseUtils.loadParseImageFromServer(
                            instrument.getParseFile("customImage")
                                ?: defaultInstrument?.image,
                            binding.ivAddInstrumentImage
                        )
                        // Not null here, because the fallback above always assigns a string.
                        instrumentName = nameOfInstrument!!

                        binding.tvAddInstrumentName.setText(instrumentName)
                        // An instrument whose default has no image is treated as custom, so the
                        // layout is reapplied to unlock the name field.
                        if (defaultInstrument?.image == null) {
                            addingCustomInstrument = true
                            checkUserTypeAndApplyChanges()
                        }
                        // setText runs before the watcher is attached, so filling in the loaded
                        // value does not switch Save on.
                        binding.etAddingInstrumentBrandName.apply {
                            setText(brand)
                            addTextChangedListener(object : TextWatcher {
                                override fun beforeTextChanged(
                                    s: CharSequence?,
                                    start: Int,
                                    count: Int,
                                    after: Int
                                ) {
                                }

                                override fun onTextChanged(
                                    s: CharSequence?,
                                    start: Int,
                                    before: Int,
                                    count: Int
                                ) {
                                }

                                // Typing enables Save. Emptying the field leaves the decision to
                                // disableSaveButton, which keeps Save on while any other field
                                // still has text.
                                override fun afterTextChanged(s: Editable?) {
                                    s?.let {
                                        if (s.isNotEmpty()) {
                                            enableSaveButton()
                                        } else {
                                            disableSaveButton()
                                        }
                                    }
                                }
                            })
                        }
                        binding.etAddingInstrumentNickName.apply {
                            setText(nickname)
                            addTextChangedListener(object : TextWatcher {
                                override fun beforeTextChanged(
                                    s: CharSequence?,
                                    start: Int,
                                    count: Int,
                                    after: Int
                                ) {
                                }

                                override fun onTextChanged(
                                    s: CharSequence?,
                                    start: Int,
                                    before: Int,
                                    count: Int
                                ) {
                                }

                                override fun afterTextChanged(s: Editable?) {
                                    s?.let {
                                        if (s.isNotEmpty()) {
                                            enableSaveButton()
                                        } else {
                                            disableSaveButton()
                                        }
                                    }
                                }
                            })
                        }
                        binding.etAddingInstrumentModelName.apply {
                            setText(model)
                            addTextChangedListener(object : TextWatcher {
                                override fun beforeTextChanged(
                                    s: CharSequence?,
                                    start: Int,
                                    count: Int,
                                    after: Int
                                ) {
                                }

                                override fun onTextChanged(
                                    s: CharSequence?,
                                    start: Int,
                                    before: Int,
                                    count: Int
                                ) {
                                }

                                override fun afterTextChanged(s: Editable?) {
                                    s?.let {
                                        if (s.isNotEmpty()) {
                                            enableSaveButton()
                                        } else {
                                            disableSaveButton()
                                        }
                                    }
                                }
                            })
                        }
                        // The name was already set before this watcher is added, so loading does
                        // not trigger it. An empty name changes nothing, a name that differs from
                        // the loaded name enables Save, and typing the original name back asks
                        // disableSaveButton.
                        binding.tvAddInstrumentName.apply {
                            addTextChangedListener(object : TextWatcher {
                                override fun beforeTextChanged(
                                    s: CharSequence?,
                                    start: Int,
                                    count: Int,
                                    after: Int
                                ) {
                                }

                                override fun onTextChanged(
                                    s: CharSequence?,
                                    start: Int,
                                    before: Int,
                                    count: Int
                                ) {
                                }

                                override fun afterTextChanged(s: Editable?) {
                                    s?.let {
                                        if (s.isNotEmpty()) {
                                            if (s.toString() != nameOfInstrument) {
                                                enableSaveButton()
                                            } else disableSaveButton()
                                        }
                                    }
                                }
                            })
                        }
                        // From this point, save, delete and photo changes modify the fetched
                        // object instead of the blank one.
                        instrumentForUser = instrument as InstrumentForUser
                    }
                }
            }
        )
    }

    /**
     * Reads the stored theme flag, which defaults to false when nothing has been stored.
     */
    private fun getLightTheme(): Boolean {
        return SharedPreferencesUtils.getBoolean(this, "light_theme", false)
    }

    private fun getNavigationBarColor(): Int =
        ColorsUtil.resolveColor(this, com.fendebex.commons.R.attr.neutral300)

    private fun setLightTheme(value: Boolean) {
        SharedPreferencesUtils.setBoolean(this, "light_theme", value)
    }

    /**
     * Deletion happens only through the dialog's first action. Dismissing or choosing the other
     * button leaves the instrument untouched.
     */
    private fun showDialogForDeleteInstrument() {
        BasicMaterialDialog.getInstance(
            getString(R.string.DELETE_INSTRUMENT_ALERT_TITLE),
            getString(R.string.VERIFICATION_BEFORE_DELETING_INSTRUMENT),
            R.drawable.ic_alert_discard,
            getString(R.string.LIBRARY_ACTIONSHEET_BUTTON_DELETE),
            getString(R.string.DEVICE_SETTINGS_ALERT_ACKNOWLEDGE_RESET_TO_FACTORY_SETTINGS),
            ContextCompat.getColor(this, ColorsUtil.getExpiredDealsValidationTextColor(this))
        ).apply {
            setAction1ClickListener {
                deleteInstrument()
            }
            show(supportFragmentManager, "checkForBackPressed")
        }
    }

    /**
     * Shows Pop Window below selector featuring three options relating to selecting Instrument image
     * */
    private fun showPopUpWindow() {
        // Each picker option asks for a square crop, a compression limit of 1024 and at most 1080
        // by 1080 pixels. The picked image comes back through onActivityResult.
        val popupBinding = PopupDialogPhotoSelectorBinding.inflate(layoutInflater)
        val popupWindow = PopupWindow(
            popupBinding.root,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        popupWindow.isOutsideTouchable = true // Allow touch outside to dismiss
        popupWindow.isFocusable = true

        // Set up listeners for TextViews inside the popup layout
        popupBinding.itemTakePhoto.setOnClickListener {
            // Handle "Take Photo" click action here
            ImagePicker.with(this)
                .crop(1f, 1f)
                .compress(1024)
                .maxResultSize(1080, 1080)
                .cameraOnly()
                .start()
            popupWindow.dismiss() // Dismiss popup on click
        }

        popupBinding.itemChoosePhoto.setOnClickListener {
            // Handle "Use cellphone photo" click action here
            ImagePicker.with(this)
                .crop(1f, 1f)
                .compress(1024)
                .maxResultSize(1080, 1080)
                .galleryOnly()
                .start()
            popupWindow.dismiss()
        }

        popupBinding.itemRemovePhoto.setOnClickListener {
            // Handle "Remove Photo" click action here
            binding.ivAddInstrumentImage.setImageResource(com.fendebex.pulse.R.drawable.ic_instruments_no_image_place_holder)
            // The preview is reset and the local file reference cleared.
            // instrumentForUser.customImage is removed as well.
            imageFile = null
            // This changes only the in-memory object. The removal reaches the server when
            // updateInstrument next saves it.
            instrumentForUser.remove("customImage")
            popupWindow.dismiss()
        }
        // Calculate position to show popup below the anchor view
        val location = IntArray(2)
        // The popup's y is the selector's top on screen plus its height. For example, a selector
        // at y 400 that is 48 pixels tall places the popup at 448.
        binding.ivSelectPhoto?.getLocationOnScreen(location)

        // Measure the width and height of the popup view
        popupBinding.root.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )

        // Show the popup horizontally centered, below the anchor view
        popupWindow.showAtLocation(
            /* parent = */ binding.ivSelectPhoto,
            /* gravity = */ Gravity.TOP or Gravity.CENTER,
            /* x = */ 0,
            /* y = */ location[1] + binding.ivSelectPhoto.height // Show below the anchor view
        )
    }

    /**
     * Shows a Snackbar message with a tick icon
     * */
    internal fun showSnack(messageToShow: String) {
        // The snackbar is attached to the screen's root constraint layout, which is looked up by
        // id on each call.
        val cl: ConstraintLayout = findViewById(com.fendebex.pulse.R.id.cl_edit_instrument)

        SnackBarManager.showSnackBarWithCustomIcon(
            com.fendebex.pulse.R.drawable.ic_snackbar_tick, messageToShow, parentView = cl
        )
    }

    /**
     * Updates the Instrument details user, brand, model, nickname, customName
     * and saves it with isDeleted set to false
     * */
    private fun updateInstrument() {
        // Like deleteInstrument, this copies only non-empty fields, so clearing a field does not
        // erase a stored value. customName is written only for custom instruments.
        instrumentForUser.user = ParseUser.getCurrentUser()
        Utils.hideKeyboard(this, binding.tvAddInstrumentName)
        if (binding.etAddingInstrumentBrandName.text != null && binding.etAddingInstrumentBrandName.text!!.isNotEmpty()) {
            instrumentForUser.brand = binding.etAddingInstrumentBrandName.text.toString()
        }
        if (binding.etAddingInstrumentNickName.text != null && binding.etAddingInstrumentNickName.text!!.isNotEmpty()) {
            instrumentForUser.nickname = binding.etAddingInstrumentNickName.text.toString()
        }
        if (binding.etAddingInstrumentModelName.text != null && binding.etAddingInstrumentModelName.text!!.isNotEmpty()) {
            instrumentForUser.model = binding.etAddingInstrumentModelName.text.toString()
        }
        if (binding.tvAddInstrumentName.text != null && binding.tvAddInstrumentName.text!!.isNotEmpty() && addingCustomInstrument) {
            instrumentForUser.customName = binding.tvAddInstrumentName.text.toString()
        }
        instrumentForUser.isDeleted = false
        instrumentForUser.saveInBackground() { e ->
            if (e != null) {
                e.sendErrorToFireBase(this@EditInstrumentActivity)
            }
            // Tracking is sent whether or not the save failed. Only a successful save shows the
            // snackbar and closes the screen, so after an error the user can try again.
            TrackingManager.prepareNSendInstruments(this, true)
            if (e == null) {
                lifecycleScope.launch {
                    val msg = with(R.string.USER_POPUP_INSTRUMENT_UPDATED) {
                        resources.getString(this)
                    }
                    showSnack(msg)
                    delay(1000)
                    finish()
                }
            }
        }
    }

    /**
     * Handles results by result code alone and ignores the request code. On success the picked
     * content is copied to image.jpg in the cache directory, which each pick overwrites. The bytes
     * are then read back from that copy and attached as customImage for the next save. The preview
     * uses the original URI.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            RESULT_OK -> {
                val fileUri = data?.data
                val file = File(this.cacheDir, "image.jpg")
                contentResolver.openInputStream(fileUri!!).use { input ->
                    file.outputStream().use { fileOut ->
                        input?.copyTo(fileOut)
                        fileOut.flush()
                    }
                }
                val imageBytes = ImageUtilities.getBytesFromUri(this, Uri.fromFile(file))
                val parseFile = ParseFile("image.jpg", imageBytes)
                instrumentForUser.customImage = parseFile
                isSaveEnabled = true
                binding.ivAddInstrumentImage.setImageURI(fileUri)
            }

            // Shows the picker's own error text. Any other result code, such as a cancelled pick,
            // is ignored.
            ImagePicker.RESULT_ERROR -> {
                Toast.makeText(this, ImagePicker.getError(data), Toast.LENGTH_SHORT).show()
            }

            else -> {
            }
        }
    }

    /**
     * Back presses go through the same discard check as the toolbar back button.
     */
    override fun onBackPressed() {
        checkForBackPressed()
    }

    /**
     * Handles clicks for the photo selector, the Save button and the delete button, which onCreate
     * registers with this activity.
     */
    override fun onClick(v: View) {
        when (v) {
            binding.ivSelectPhoto -> {
                showPopUpWindow()
            }

            binding.toolbarAddInstrument.btnSave -> {
                // A click while Save is disabled does nothing and gives no feedback.
                if (isSaveEnabled) {
                    // Check if current number of instruments for user is above maximum number allowed
                    if (numberOfCurrentInstrumentsForUser > maxNumberOfInstruments) {
                        BasicMaterialDialog.getInstance(
                            title = getString(R.string.INSTRUMENT_ADD_FAILED_TITLE),
                            description = getString(R.string.INSTRUMENT_ADD_FAILED_MESSAGE),
                            action1Title = getString(R.string.GENERAL_ACKNOWLEDGE)
                        ).show(supportFragmentManager, "checkForBackPressed")
                    } else {
                        updateInstrument()
                    }
                }
            }
            binding.btnDeleteInstrument -> {
                showDialogForDeleteInstrument()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is applied before super.onCreate so that the inflated views pick it up.
        ThemeManager.applyTheme(CommonAppContext.context)
        super.onCreate(savedInstanceState)
        binding = ActivityEditInstrumentBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The count is read before the fetch starts. The fetch itself is asynchronous, so the
        // listeners below are in place before its callback fills the form.
        numberOfCurrentInstrumentsForUser = SharedPreferencesUtils.getInt(
            this,
            "instruments_for_user_size", 0
        )
        instrumentID = intent?.getStringExtra("instrument_id")
        addingCustomInstrument = intent?.getBooleanExtra("custom_instrument", false) ?: false
        getInstrumentData()
        SystembarUtils.apply {
            setStatusBarCameraCutPadding(
                activity = this@EditInstrumentActivity,
                rootView = binding.root,
            )
            setNavigationBarTransparent(this@EditInstrumentActivity, getLightTheme())
            setStatusBarIconsTheme(this@EditInstrumentActivity)
            setStatusBarTransparent(this@EditInstrumentActivity, getLightTheme())
        }
        binding.toolbarAddInstrument.btnSave.visibility = View.VISIBLE
        // Save starts with the disabled icon, matching isSaveEnabled being false until an edit
        // occurs.
        binding.toolbarAddInstrument.btnSave.setImageResource(com.fendebex.pulse.R.drawable.ic_save_disable)
        binding.toolbarAddInstrument.headerTitle.text = resources.getString(
            R.string.EDIT_INSTRUMENT_TITLE
        )
        binding.btnInstrumentUnlock.tvPlusTitle.text = resources.getString(
            R.string.BUTTON_TITLE_UNLOCK
        )
        binding.toolbarAddInstrument.btnSave.setOnClickListener(this)
        binding.ivSelectPhoto.setOnClickListener(this)
        binding.toolbarAddInstrument.ivBack.setOnClickListener { checkForBackPressed() }

        // The unlock banner opens the paywall and closes this screen, dropping any unsaved edits
        // without a prompt.
        binding.btnInstrumentUnlock.layoutUnlockBanner.setOnClickListener {
            PaywallActivity.launch(this, 15, true, "Tracking-personalize-instruments", "General ad")
            finish()
        }
        binding.btnDeleteInstrument.setOnClickListener(this)
    }

    override fun onResume() {
        // Entitlement is checked again on every resume, so the field locking always follows the
        // current subscription state.
        isFreeUser = !PaywallSubscriptionManager.hasPlusEntitlement
        checkUserTypeAndApplyChanges()
        super.onResume()
    }
}
