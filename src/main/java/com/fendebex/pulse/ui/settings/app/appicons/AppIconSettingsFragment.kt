/*
 * Shows the app icon picker as a Compose screen and switches the launcher icon when the user
 * confirms a choice. Compose state holds two icon lists and a loading flag. refreshIconRowsAsync
 * builds those lists on a background dispatcher, adds preview bitmaps from a lock-guarded cache,
 * and publishes them back on the main thread, so the screen recomposes. A click is gated by
 * subscription or unlock status and then opens a restart dialog. Confirming disables the current
 * launcher component, stores the new icon title and enables the new component.
 */
package com.fendebex.pulse.ui.settings.app.appicons

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.fendebex.commons.parse.ParseUtils
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.commons.util.material_dialogs.BasicMaterialDialog
import com.fendebex.home.v4.model.practice.PracticeLevelCalculator
import com.fendebex.pulse.ui.metronome.MainActivity
import com.fendebex.pulse.ui.settings.SettingsActivity
import com.fendebex.pulse.ui.settings.navigation.SettingsNavigationResultContract
import com.fendebex.pulse.ui.subscriptions.PaywallActivity
import com.fendebex.pulse.ui.subscriptions.new_paywall.PaywallSubscriptionManager
import com.fendebex.pulse.ui.tracking.util.PersonalHighScore
import com.fendebex.pulse.ui.tracking.util.PracticeLevelAppIconUnlockPolicy
import com.fendebex.pulse.ui.tracking.util.TrackingManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AppIconSettingsFragment : Fragment() {

    private val isSubscribed: Boolean
        get() = PaywallSubscriptionManager.hasPlusEntitlement

    /**
     * Stores the chosen icon's title rather than its code, because the setter is fed iconTitle.
     * When nothing is saved, the default is the localized classic display name.
     */
    private var appIconAlias: String
        get() = SharedPreferencesUtils.getString(
            context,
            "metronome_app_icon_settings",
            getString(com.fendebex.commons.R.string.APP_ICON_DISPLAY_NAME_CLASSIC)
        )
        set(value) {
            SharedPreferencesUtils.setString(context, "metronome_app_icon_settings", value)
        }
    /**
     * Compose reads these state fields inside setContent, so assigning them on the main thread in
     * refreshIconRowsAsync recomposes the screen.
     */
    private var iconSettingsList by mutableStateOf<List<IconSettingsItem>>(emptyList())
    private var practiceLevelIconSettingsList by mutableStateOf<List<IconSettingsItem>>(emptyList())
    private var isLoadingIconRows by mutableStateOf(true)
    /**
     * The job is kept so that each new refresh cancels the one still running, and an older result
     * can't overwrite a newer one.
     */
    private var refreshIconRowsJob: Job? = null
    /**
     * Keyed by (drawable resource, size in dp), so the same icon at 56 dp and 68 dp gets two
     * entries. Nothing in this class removes entries.
     */
    private val iconPreviewBitmapCache = mutableMapOf<Pair<Int, Int>, Bitmap>()
    /**
     * getOrPut runs on Dispatchers.Default, and a cancelled refresh can still be rendering while a
     * new one starts, so map access goes through this lock.
     */
    private val iconPreviewBitmapCacheLock = Any()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val context = requireContext()
        return ComposeView(context).apply {
            // The composition is released when the fragment's view lifecycle is destroyed, not
            // when the fragment itself goes away.
            setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
            )
            setContent {
                AppIconSettingsScreen(
                    appIcons = iconSettingsList,
                    practiceLevelIcons = practiceLevelIconSettingsList,
                    isSubscribed = isSubscribed,
                    isLoading = isLoadingIconRows,
                    onCloseClick = ::closeScreen,
                    onIconClick = ::handleIconClick,
                    hasMainNavigation = activity is MainActivity
                )
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Until the first load has filled a list, onViewCreated's own refresh is still pending, so
        // this skips it. Later resumes reload quietly to pick up changed subscription or level
        // state.
        if (iconSettingsList.isEmpty() && practiceLevelIconSettingsList.isEmpty()) {
            return
        }

        refreshIconRowsAsync(showLoading = false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The first refresh shows the spinner. The next two calls start async work whose callbacks
        // each trigger another silent refresh.
        refreshIconRowsAsync(showLoading = true)
        refreshPracticeLevelAnalytics()
        refreshPracticeLevelIconsWhenNeeded()

        // The back callback is only registered outside MainActivity. It is bound to
        // viewLifecycleOwner, so it is removed together with the view.
        if (activity !is MainActivity) {
            setOnBackPressedCallBack()
        }
    }

    private fun setOnBackPressedCallBack() {
        val onBackPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                closeScreen()
            }
        }
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, onBackPressedCallback)
    }

    private fun closeScreen() {
        // When SettingsActivity was opened straight to this screen, the whole activity closes
        // instead of popping back to the settings list. If popBackStack finds nothing to pop, the
        // activity is finished as well.
        if (activity is SettingsActivity && requireActivity().intent.getBooleanExtra("extra_open_app_icon_settings_directly", false)) {
            requireActivity().finish()
            return
        }
        if (!findNavController().popBackStack()) {
            requireActivity().finish()
        }
    }

    private fun refreshIconRowsAsync(showLoading: Boolean = false) {
        refreshIconRowsJob?.cancel()
        if (showLoading) {
            isLoadingIconRows = true
        }

        // The context, alias and level are read on the main thread while the fragment is attached,
        // because requireContext and currentPracticeLevel throw once it is detached.
        val context = requireContext()
        val selectedAlias = appIconAlias
        val currentLevel = currentPracticeLevel()

        refreshIconRowsJob = viewLifecycleOwner.lifecycleScope.launch {
            val (classicIcons, practiceLevelIcons) = withContext(Dispatchers.Default) {
                val classicIcons = IconSettingsItem.getIconSettingsList(context, selectedAlias)
                    .withCachedPreviewBitmaps(context, 56)
                val practiceLevelIcons = IconSettingsItem.getPracticeLevelIconSettingsList(
                    mContext = context,
                    currAppIconTitle = selectedAlias,
                    currentLevel = currentLevel
                ).withCachedPreviewBitmaps(context, 68)
                classicIcons to practiceLevelIcons
            }
            iconSettingsList = classicIcons
            practiceLevelIconSettingsList = practiceLevelIcons
            // The loading flag is set true only when showLoading asks for it, but every completed
            // refresh clears it.
            isLoadingIconRows = false
        }
    }

    private fun List<IconSettingsItem>.withCachedPreviewBitmaps(context: Context, sizeDp: Int): List<IconSettingsItem> =
        map { item ->
            item.copy(previewBitmap = cachedPreviewBitmap(context, item.iconId, sizeDp))
        }

    private fun cachedPreviewBitmap(context: Context, iconRes: Int, sizeDp: Int): Bitmap =
        synchronized(iconPreviewBitmapCacheLock) {
            iconPreviewBitmapCache.getOrPut(iconRes to sizeDp) {
                renderIconPreviewBitmap(context, iconRes, sizeDp)
            }
        }

    private fun renderIconPreviewBitmap(context: Context, iconRes: Int, sizeDp: Int): Bitmap {
        // For example, 56 dp on a screen with density 2.75 gives 154 px.
        val sizePx = (sizeDp * context.resources.displayMetrics.density).toInt()
        // The bitmap decode path is tried first. If it returns null, the drawable is drawn
        // stretched into a square. mutate keeps setBounds from changing drawable state shared with
        // other users. If no drawable loads, a transparent bitmap is returned.
        createSampledBitmapPreview(context, iconRes, sizePx)?.let { return it }

        val bitmap = Bitmap.createBitmap(sizePx, sizePx, Bitmap.Config.ARGB_8888)
        val drawable = AppCompatResources.getDrawable(context, iconRes)?.mutate()
        drawable?.setBounds(0, 0, sizePx, sizePx)
        drawable?.draw(Canvas(bitmap))
        return bitmap
    }

    private fun createSampledBitmapPreview(context: Context, iconRes: Int, sizePx: Int): Bitmap? {
        val boundsOptions = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeResource(context.resources, iconRes, boundsOptions)
        // A bounds-only decode leaves outWidth or outHeight at zero or less when the resource is
        // not a decodable bitmap, such as a vector drawable. That sends the caller to the drawable
        // fallback.
        if (boundsOptions.outWidth <= 0 || boundsOptions.outHeight <= 0) return null

        val decodeOptions = BitmapFactory.Options().apply {
            // For a 512x512 source and a 154 px target, the sample size is 2, so a 256x256 image
            // is decoded.
            inSampleSize = calculateInSampleSize(boundsOptions.outWidth, boundsOptions.outHeight, sizePx)
            inPreferredConfig = Bitmap.Config.ARGB_8888
        }
        val decodedBitmap = BitmapFactory.decodeResource(context.resources, iconRes, decodeOptions) ?: return null

        // Scale to fill a square of sizePx and center-crop the overflow
        val output = Bitmap.createBitmap(sizePx, sizePx, Bitmap.Config.ARGB_8888)
        // Taking the larger ratio makes the shorter side fill the square. For example, 256x128
        // scaled to 154 gives a scale of about 1.203 and a size of 308x154, so left is -77 and the
        // overflow is cropped evenly on both sides.
        val scale = maxOf(sizePx.toFloat() / decodedBitmap.width, sizePx.toFloat() / decodedBitmap.height)
        val scaledWidth = decodedBitmap.width * scale
        val scaledHeight = decodedBitmap.height * scale
        val left = (sizePx - scaledWidth) / 2f
        val top = (sizePx - scaledHeight) / 2f
        Canvas(output).drawBitmap(
            decodedBitmap,
            null,
            RectF(left, top, left + scaledWidth, top + scaledHeight),
            Paint(Paint.FILTER_BITMAP_FLAG)
        )
        // Only output is returned and cached, so the decoded intermediate is released here.
        if (decodedBitmap != output) {
            decodedBitmap.recycle()
        }
        return output
    }

    private fun calculateInSampleSize(width: Int, height: Int, targetSizePx: Int): Int {
        var sampleSize = 1
        // The sample size doubles only while both halved sides still reach the target. The decoded
        // image is therefore never smaller than the target on either axis, and the result is
        // always a power of two.
        while (height / (sampleSize * 2) >= targetSizePx && width / (sampleSize * 2) >= targetSizePx) {
            sampleSize *= 2
        }
        return sampleSize
    }

    private fun handleIconClick(icon: IconSettingsItem, sectionType: AppIconSection) {
        when (sectionType) {
            AppIconSection.Classic -> {
                // In the classic section, the first listed icon (matched by iconCode) is free and
                // every other icon needs a subscription. Without one, the paywall opens.
                if (icon.iconCode == iconSettingsList.firstOrNull()?.iconCode || isSubscribed) {
                    showAlertRestartApp(icon)
                } else {
                    openPaywall()
                }
            }

            AppIconSection.PracticeLevel -> {
                // Clicks on locked practice-level icons do nothing.
                if (icon.isUnlocked) {
                    showAlertRestartApp(icon)
                }
            }
        }
    }

    private fun refreshPracticeLevelIconsWhenNeeded() {
        // The high score is fetched only for registered users who don't have one cached yet. The
        // callback refreshes the rows so level-based unlocks use the fetched data.
        if (ParseUtils().isRegistered() && TrackingManager.personalHighScore == null) {
            PersonalHighScore.fetchPersonalHighScore(requireContext()) {
                // The callback can arrive after the fragment is detached or its view is destroyed.
                if (isAdded && view != null) {
                    refreshIconRowsAsync(showLoading = false)
                }
            }
        }
    }

    private fun refreshPracticeLevelAnalytics() {
        // When analytics finish refreshing, the rows reload silently, guarded like the high-score
        // callback.
        PracticeLevelCalculator.refreshAnalytics(requireContext()) {
            if (isAdded && view != null) {
                refreshIconRowsAsync(showLoading = false)
            }
        }
    }

    private fun currentPracticeLevel(): Int? {
        // This is null when no high score is loaded. The value, null or not, goes to the unlock
        // policy, and the policy's result is what the rows and the alias lookup use.
        val practiceLevel = TrackingManager.personalHighScore?.totalPracticeSessionTimeInMinutes?.let {
            PracticeLevelCalculator.getPracticeLevel(it)
        }

        return PracticeLevelAppIconUnlockPolicy.effectivePracticeLevel(requireContext(), practiceLevel)
    }

    private fun openPaywall() {
        PaywallActivity.launch(
            requireActivity(),
            11,
            true,
            "App-icon",
            "App icon"
        )
    }

    private fun showAlertRestartApp(iconSettingsItem: IconSettingsItem) {
        // The getString and requireActivity calls below need an attached fragment.
        if (context == null) return
        
        val alert = BasicMaterialDialog.getInstance(
            title = getString(com.fendebex.commons.R.string.APP_RESTART_REQUIRED),
            description = getString(
                com.fendebex.commons.R.string.APP_STOP_REQUIRED_MESSAGE,
                iconSettingsItem.iconTitle
            ),
            action1Title = getString(com.fendebex.commons.R.string.ALERT_RESTART_OPTION),
            action2Title = getString(com.fendebex.commons.R.string.DEVICE_SETTINGS_RESET_TO_DEFAULT_SETTINGS_ALERT_DECLINE)
        )
        
        alert.setAction1ClickListener {
            changeIconAndRestart(iconSettingsItem)
        }
        
        val activity = requireActivity()
        // The dialog is shown only in AppCompatActivity hosts. In any other host, the click does
        // nothing.
        if (activity is AppCompatActivity) {
            alert.show(activity.supportFragmentManager, "showAlertRestartApp")
        }
    }

    /**
     * The current component is resolved from the stored title before that title changes, so the
     * old title is needed first. If the lookup returns null, no component is disabled. Components
     * are named as the package string plus iconCode. Picking the icon that is already active
     * disables it and then enables it again, so it ends up enabled.
     */
    private fun changeIconAndRestart(iconSettingsItem: IconSettingsItem) {
        val context = requireContext()
        IconSettingsItem.getCurrSelectedAlias(
            mContext = context,
            currAppIconTitle = appIconAlias,
            currentLevel = currentPracticeLevel()
        )?.let {
            val componentNameEnable =
                ComponentName(context, "com.fendebex.pulse" + it.iconCode)
            activity?.packageManager?.setComponentEnabledSetting(
                componentNameEnable,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP
            )
        }

        appIconAlias = iconSettingsItem.iconTitle
        // Activate
        activity?.packageManager?.setComponentEnabledSetting(
            ComponentName(context, "com.fendebex.pulse" + iconSettingsItem.iconCode),
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
            PackageManager.DONT_KILL_APP
        )
        // The settings root is notified through the parent fragment manager, and the rows are then
        // reloaded so the selection shows the new icon.
        SettingsNavigationResultContract.publishRootRefresh(parentFragmentManager)
        refreshIconRowsAsync(showLoading = false)

    }

}
