/*
 * Base activity for the app's screens. At creation it reads the source-screen extra and the
 * Ableton Link flags, turns on sustained performance mode where the device supports it, and runs a
 * block of event collectors each time the activity reaches STARTED; `repeatOnLifecycle` cancels
 * that block when the activity drops below STARTED. Device hub payloads become snackbars or
 * dialogs, and each device handler first checks whether the activity is finishing or destroyed. A
 * promotion goes from `loadPromotionFromNavigator` through `PromotionManager` back to
 * `onPromotionLoaded`, which shows the overlay fragment; that fragment's button and video
 * callbacks also land here. App review requests and Ableton Link peer counts are handled here too,
 * and preferences record what has been shown.
 */
package com.fendebex.pulse.ui.base

import android.app.Activity
import android.app.Instrumentation
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle

import com.afollestad.materialdialogs.AlertDialogWrapper
import com.fendebex.commons.util.ContextUtils
import com.fendebex.commons.util.SbLog
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.commons.util.VersionUtils
import com.fendebex.commons.util.WebUtils
import com.fendebex.commons.util.material_dialogs.BasicMaterialDialog
import com.fendebex.commons.util.snackbar_manager.SnackBarManager
import com.fendebex.devices.constants.SbDeviceType
import com.fendebex.devices.events.DeviceEventHub
import com.fendebex.pulse.R
import com.fendebex.pulse.data.model.parseobjects.PromotionOverlayPrompt
import com.fendebex.pulse.data.model.parseobjects.PromotionOverlayPromptLocalizedData
import com.fendebex.pulse.data.model.pojos.PromotionOverlayPromptLoadedData
import com.fendebex.pulse.data.model.pojos.PromotionPayload
import com.fendebex.pulse.data.model.pojos.PromotionType
import com.fendebex.pulse.services.SbNotificationBackgroundService
import com.fendebex.pulse.ui.appreview.AppFeedbackUtil
import com.fendebex.pulse.ui.appreview.AppReviewNavigatorEventHub
import com.fendebex.pulse.ui.marketing.PromotionOverlayPromptFragment
import com.fendebex.pulse.utilities.MovableFloatingActionButton
import com.fendebex.pulse.utilities.Utils
import com.fendebex.pulse.utilities.analytics.KlaviyoEventTracker
import com.fendebex.pulse.utilities.marketing.PromotionManager

import java.util.Date
import java.util.Objects
import java.util.Timer

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Implements both listener interfaces so `PromotionManager` and the overlay fragment can call back
 * into whichever subclass is running.
 */
open class BaseActivity : ManagerActivity(), PromotionManager.LoadPromotionListener,
	PromotionOverlayPromptFragment.PromotionOverlayDialogListener {

	/**
	 * Filled from the "from_key" intent extra in `onCreate`, and 0 when that extra is absent.
	 */
	var fromScreen = 0
	var floatingActionButton: MovableFloatingActionButton? = null
	/**
	 * When set, this is used as the snackbar parent before any view lookup. It is also passed
	 * directly, even when null, for Ableton Link snackbars.
	 */
	@JvmField
	var parentLayout: ViewGroup? = null
	/**
	 * Passed as-is to the positive button of the reconnection-failed dialog, so it can be null
	 * there.
	 */
	@JvmField
	var reconnectionFailedDialogOkClickListener: DialogInterface.OnClickListener? = null
	private val appFeedbackUtil = AppFeedbackUtil()
	private var instrumentation: Instrumentation? = null
	private var fakeTouchTimer: Timer? = null

	/**
	 * Turning the flag off also clears `isAbletonLinkConnected`. Turning it on leaves that value
	 * unchanged.
	 */
	var isAbletonLinkEnabled = false
		set(abletonLinkEnabled) {
			field = abletonLinkEnabled
			if (!abletonLinkEnabled) {
				isAbletonLinkConnected = false
			}
		}
	/**
	 * The setter above is the only place that resets this when the feature is turned off.
	 */
	var isAbletonLinkConnected = false

	var isAbletonLinkInAppNotificationsEnabled = true

	/**
	 * Holds the last peer count that was handled, so a repeat of the same count is ignored.
	 */
	var abletonPeersConnected = 0

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
        fromScreen = intent.getIntExtra("from_key", 0)
        // The enabled flag must be read before the connected flag. The setter would otherwise
        // clear the connected value already loaded from preferences whenever the feature is off.
        isAbletonLinkEnabled = SharedPreferencesUtils.getBoolean(this, "ableton_link_enabled", false)
        isAbletonLinkConnected = SharedPreferencesUtils.getBoolean(this, "ableton_link_connected", false)
        isAbletonLinkInAppNotificationsEnabled = SharedPreferencesUtils.getBoolean(this, "ableton_link_in_app_notifications_enabled", true)

        // Sustained performance mode needs API 24, which is why this runs only on Nougat and
        // later.
        if (VersionUtils.isNougatOrUp()) {
			setSustainedPerformanceModeEnabledIfSupported()
		}

        // Runs in `lifecycleScope`, so it ends at destroy. Each return to STARTED runs
        // `onCreateScope` again from scratch.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                onCreateScope()
            }
        }
	}

    /** The event collectors that run while the activity is started (see onCreateScope). */
    internal fun CoroutineScope.onCreateScopeBody() {
        // Each suspending collector gets its own `launch` so that none of them blocks the ones
        // after it. The two helpers that take a scope are given this scope instead.
        launch { collectShowPromotionRequests() }
        collectDeviceEvents(this)
        launchAbletonLinkCollectors(this@BaseActivity)
        launch { collectShowAppReviewRequests() }
    }

    override fun onStart() {
		super.onStart()
		val appContext = applicationContext
		// Runs on every start, not only the first, so the service is checked each time a screen
		// becomes visible.
		SbNotificationBackgroundService.startSbNotificationServiceIfNeeded(appContext, false)
	}

	override fun onResume() {
		super.onResume()
		// Registration here is paired with the unregister in `onPause`, so the listener is only
		// active while the activity is resumed.
		appFeedbackUtil.registerTriggerChangeListener(applicationContext)
		removeFloatingButtonToChangeTheme()
	}

	override fun onPause() {
		appFeedbackUtil.unregisterTriggerChangeListener(applicationContext)
		super.onPause()
	}

	open fun onDeviceConnected(payload: DeviceEventHub.ConnectionPayload) {
		// Events can arrive while the activity is going away, and UI must not be attached in that
		// case.
		if (isDestroyed || isFinishing) {
			return
		}

		SnackBarManager.deviceConnected(resolveSnackbarParent(), payload.name, resources)
	}

	open fun onDeviceDisconnected(payload: DeviceEventHub.DisconnectionPayload) {
		if (isDestroyed || isFinishing) {
			return
		}

		// The `intended` flag from the payload selects which disconnection snackbar text is shown.
		SnackBarManager.deviceDisconnected(payload.intended, resolveSnackbarParent(), payload.name, this.resources)
	}

	open fun onDisconnectionPowerOff(payload: DeviceEventHub.DisconnectionPowerOffPayload) {
		if (isDestroyed || isFinishing) {
			return
		}

		// A power-off is reported through the same snackbar as a disconnection the user intended.
		SnackBarManager.deviceDisconnected(true, resolveSnackbarParent(), payload.name, this.resources)
	}

	/**
	 * Picks a parent in this order: `parentLayout`, then `mainFragmentContainer`, then the first
	 * child of the content view if that child is a `ViewGroup`, then the content view itself. For
	 * example, if neither of the first two exists and the content's first child is a
	 * `LinearLayout`, that layout is returned.
	 */
	private fun resolveSnackbarParent(): ViewGroup? {
		if (parentLayout != null) {
			return parentLayout
		}

		var snackbarParent: ViewGroup? = findViewById(R.id.mainFragmentContainer)
		if (snackbarParent != null) {
			return snackbarParent
		}

		// Fall back to the first child of the content view, or the content view itself
		snackbarParent = findViewById(android.R.id.content)
		val contentRoot = snackbarParent?.getChildAt(0) as? ViewGroup
		if (contentRoot != null) {
			snackbarParent = contentRoot
		}

		return snackbarParent
	}

	open fun onReconnectionFailed(payload: DeviceEventHub.ReconnectionFailedPayload) {
		if (isDestroyed || isFinishing) {
			return
		}

		// Android still holds a bond for this device; offer the Bluetooth settings instead.
		if (payload.androidBondStillPresent) {
			showAndroidBondStillPresentDialog()
			return
		}

		val deviceType = payload.deviceType
		val errorMessage: String
		// Core, Core2 and Spark devices get the pairing-failed text, and Pulse gets the not-found
		// text. Unknown and all other types get the connect-first instruction.
		when (deviceType) {
			SbDeviceType.CORE_DEVICE,
			SbDeviceType.CORE2_DEVICE,
			SbDeviceType.SPARK_DEVICE -> errorMessage = this.resources.getString(com.fendebex.commons.R.string.ALERT_MESSAGE_BLUETOOTH_PAIRING_FAILED)
			SbDeviceType.PULSE_DEVICE -> errorMessage = this.resources.getString(com.fendebex.commons.R.string.DEVICE_ALERT_MESSAGE_NOT_FOUND)
			SbDeviceType.UNKNOWN_DEVICE -> errorMessage = this.resources.getString(com.fendebex.commons.R.string.ONBOARDING_CONNECT_YOUR_FENDEBEX_PULSE_FIRST_INSTRUCTION)
			else -> errorMessage = this.resources.getString(com.fendebex.commons.R.string.ONBOARDING_CONNECT_YOUR_FENDEBEX_PULSE_FIRST_INSTRUCTION)
		}

		val dialogBuilder = AlertDialogWrapper.Builder(this)
		// The device name is joined directly to the string resource, with no separator added here.
		dialogBuilder.setTitle(payload.name + this.resources.getString(com.fendebex.commons.R.string.DEVICE_POPUP_DEVICE_DISCONNECTED_INVOLUNTARILY))
		dialogBuilder.setMessage(errorMessage)
		dialogBuilder.setPositiveButton(com.fendebex.commons.R.string.DEVICE_ALERT_NOT_FOUND_TO_RECONNECT_AFFIRMATIVE_ACTION, reconnectionFailedDialogOkClickListener)
		// The decline button has no listener of its own.
		dialogBuilder.setNegativeButton(com.fendebex.commons.R.string.DEVICE_SETTINGS_ACTIONSHEET_DECLINE, null)
		val dialog = dialogBuilder.create()
		dialog.show()
	}

	open fun onConnectionAttemptFailure(payload: DeviceEventHub.ConnectionAttemptFailurePayload) {
		if (isDestroyed || isFinishing) {
			return
		}

		// Only the bond-still-present case produces UI; any other connection failure is ignored
		// here.
		if (payload.androidBondStillPresent) {
			// Posted to the decor view; the activity may be gone by the time it runs.
			window.decorView.post {
				// The check is repeated because the posted block may run after the activity has
				// started finishing.
				if (isDestroyed || isFinishing) return@post
				showAndroidBondStillPresentDialog()
			}
		}
	}

	/**
	 * The acknowledge action opens the system Bluetooth settings, and the decline action has no
	 * listener set.
	 */
	private fun showAndroidBondStillPresentDialog() {
		val bondDialog = BasicMaterialDialog.getInstance(
			resources.getString(com.fendebex.commons.R.string.ALERT_TITLE_COULD_NOT_CONNECT),
			resources.getString(com.fendebex.commons.R.string.ALERT_MESSAGE_COULD_NOT_CONNECT_ANDROID),
			null,
			getString(com.fendebex.commons.R.string.GENERAL_ACKNOWLEDGE),
			getString(com.fendebex.commons.R.string.GENERAL_DECLINE),
			null)
		bondDialog.setAction1ClickListener {
			startActivity(Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS))
		}
		bondDialog.show(supportFragmentManager, "AndroidBondStillPresent")
	}

	open fun onDeviceLowBattery(payload: DeviceEventHub.DeviceLowBatteryPayload) {
		SbLog.log(TAG, "DeviceLowBattery (hub) caught")

		// The dialog is shown only when this window has focus and the app reports foreground
		// activities. This keeps the dialog from appearing on a background screen.
		if (isDestroyed || !hasWindowFocus() || !(application as App).hasForegroundActivities()) {
			return
		}

		// The title is formatted with the device name and the message with the battery percentage.
		val deviceLowBatteryTitle = this.resources.getString(com.fendebex.commons.R.string.ALERT_TITLE_WEARABLE_LOW_BATTERY, payload.deviceName)
		val deviceLowBatteryMessage = this.resources.getString(com.fendebex.commons.R.string.ALERT_MESSAGE_WEARABLE_BATTERY_REMAINING, payload.batteryPercentage)
		val lowBatteryDialog = BasicMaterialDialog.getInstance(deviceLowBatteryTitle, deviceLowBatteryMessage, R.drawable.ic_battery_low_dialog_alert_icon, getString(com.fendebex.commons.R.string.GENERAL_ACKNOWLEDGE), null, null)
		lowBatteryDialog.setAction1ClickListener {
		}
		lowBatteryDialog.show(supportFragmentManager, "DeviceLowBatteryEvent")
	}

	internal fun handleShowAppReviewRequest(request: AppReviewNavigatorEventHub.ShowAppReviewRequest) {
		// Requests whose criteria are not met are dropped without any effect.
		if (!request.criteriaMet) {
			return
		}

		val context: Context = this
		val looper = Objects.requireNonNull(Looper.myLooper())
		val handler: Handler? = if (looper != null) Handler(looper) else null
		// Without a delay the review shows at once. Otherwise it is posted 300 ms later on the
		// current thread's looper.
		if (!request.showWithDelay) {
			showAppReviewAndDisableUntilAppUpdate(context)
			return
		}

		// The delayed call goes through a helper that checks the activity state again when it
		// runs, since the activity may have finished during the delay.
		handler?.postDelayed({ showAppReviewAndDisableUntilAppUpdate(context) }, 300L)
	}

	private fun insertFloatingButtonToChangeTheme() {
	}

	private fun removeFloatingButtonToChangeTheme() {
	}

	private fun createFloatingActionButton() {
		floatingActionButton = MovableFloatingActionButton(this)
		val layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
		layoutParams.gravity = Gravity.END
		layoutParams.setMargins(0, 100, 100, 0)
		floatingActionButton!!.layoutParams = layoutParams
		floatingActionButton!!.customSize = 150
		floatingActionButton!!.setImageResource(R.drawable.checkmark)
		floatingActionButton!!.setOnClickListener {
			if (SharedPreferencesUtils.getBoolean(this, "light_theme", false)) {
				SharedPreferencesUtils.setBoolean(this, "light_theme", false)
				this.recreate()
			} else {
				SharedPreferencesUtils.setBoolean(this, "light_theme", true)
				this.recreate()
			}

		}
	}

	/**
	 * For example, going from 0 to 2 peers stores 2, records the peer-connected event and may show
	 * a snackbar, while a second report of 2 returns early. Going from 2 to 0 stores 0 and skips
	 * tracking, but the snackbar can still show.
	 */
	internal fun handleAbletonLinkNumPeers(peersConnected: Int) {
		if (isDestroyed || isFinishing || abletonPeersConnected == peersConnected) {
			return
		}

		abletonPeersConnected = peersConnected
		if (peersConnected > 0) {
			KlaviyoEventTracker.trackAbletonLinkPeerConnectedIfNeeded()
		}

		// The snackbar needs both the feature and its in-app notifications to be turned on.
		if (isAbletonLinkEnabled && isAbletonLinkInAppNotificationsEnabled) {
			SnackBarManager.abletonLinksConnected(parentLayout, peersConnected, resources)
		}
	}

	private fun showAppReviewAndDisableUntilAppUpdate(context: Context) {
		// The review is shown only on a live activity. The prompt preference is turned off only
		// after it has been shown, so a skipped attempt leaves it enabled.
		if (context is Activity && !context.isDestroyed && !context.isFinishing) {
			appFeedbackUtil.showInAppReview(context)
			SharedPreferencesUtils.setBoolean(applicationContext, "app_review_prompt_enabled", false)
		}
	}

	private fun setSustainedPerformanceModeEnabledIfSupported() {
		// The service lookup and the window are both null-checked before the support query is
		// made.
		val powerManager = this.getSystemService(Context.POWER_SERVICE) as PowerManager?
		if (powerManager != null && this.window != null && powerManager.isSustainedPerformanceModeSupported) {
			this.window.setSustainedPerformanceMode(true)
		}

	}

	internal fun loadPromotionFromNavigator(payload: PromotionPayload?) {
		// Loading needs network connectivity plus a non-null `objectId` and `modelVersion`.
		// Otherwise the payload is silently dropped.
		if (ContextUtils.isConnected(this) && payload?.objectId != null && payload.modelVersion != null) {
			PromotionManager.loadMarketingPromotionData(this, payload)
		}
	}

	override fun onPromotionLoaded(promotionData: PromotionOverlayPromptLoadedData?) {
		// Missing data or a missing prompt ends the call before any campaign preferences are
		// written.
		val promotionOverlayPrompt = promotionData?.promotionOverlayPrompt ?: return

		if ((application as App).hasForegroundActivities() && !isDestroyed && !isFinishing) {
			showMarketingPromotionDialog(promotionOverlayPrompt)
		}

		// Campaign preferences are written even when the dialog was not shown because the app was
		// in the background.
		if (promotionData.promotionType == PromotionType.CAMPAIGN) {
			val promotionCampaignId = promotionData.promotionCampaignId
			if (promotionCampaignId != null) {
				SharedPreferencesUtils.setString(applicationContext, "lastShownPromotionCampaign", promotionCampaignId)
			}

			val promotionCampaignName = promotionData.promotionCampaignName
			if (promotionCampaignName != null) {
				SharedPreferencesUtils.setString(applicationContext, "active_campaign_name", promotionCampaignName)
				SharedPreferencesUtils.setLong(applicationContext, "active_campaign_time_date", Date().time)
				// Only this exact campaign name resets the stored data version to 0.
				if (promotionCampaignName == "Pulse 40% Discount") {
					SharedPreferencesUtils.setInt(applicationContext, "discover_section_dummy_data_version", 0)
				}
			}
		}
	}

	private fun showMarketingPromotionDialog(promotionOverlayPrompt: PromotionOverlayPrompt) {
		SbLog.logBreadCrumb(TAG, "showMarketingPromotionDialog", null)

		if (isDestroyed || isFinishing) {
			return
		}

		// A prompt with no localized data shows nothing.
		val localizedData: PromotionOverlayPromptLocalizedData = promotionOverlayPrompt.localizedData ?: return
		val backgroundImage: Bitmap? = promotionOverlayPrompt.getBackgroundImage(applicationContext)
		// Both button icon arguments are null, so the buttons get only their titles and URLs.
		PromotionOverlayPromptFragment().newInstance(
			this,
			backgroundImage,
			localizedData.title,
			localizedData.subtitle,
			localizedData.bodyText,
			promotionOverlayPrompt.textColorHexString,
			promotionOverlayPrompt.expirationDate,
			localizedData.ctaButtonTitle1,
			null,
			localizedData.ctaButtonURLString1,
			localizedData.ctaButtonTitle2,
			null,
			localizedData.ctaButtonURLString2,
			promotionOverlayPrompt.promotionType,
			promotionOverlayPrompt.promotionCampaignId
		).show(supportFragmentManager, "promotionOverlayPromptFragment")
	}

	override fun onCTAButtonClicked(url: String?) {
		// A null URL from the fragment is ignored rather than opened.
		if (url != null) {
			WebUtils.openWebsiteInBrowser(url, this)
		}
	}

	override fun onVideoClicked(url: String?) {
		// As with the CTA buttons, nothing happens for a null URL.
		if (url != null) {
			Utils.openYouTubeVideoWithApiOrBrowser(url, this)
		}
	}
}
