package com.fendebex.pulse.ui.settings.main

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.content.Intent
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.fendebex.commons.R
import com.fendebex.commons.util.ColorsUtil
import com.fendebex.commons.util.ContextUtils
import com.fendebex.commons.util.NetworkDialogUtils
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.commons.util.WebUtils
import com.fendebex.commons.util.context.CommonAppContext
import com.fendebex.devices.SbDevice
import com.fendebex.pulse.ui.devicerow.DeviceRowOnClickListener
import com.fendebex.pulse.ui.devicerow.DeviceViewHolder
import com.fendebex.pulse.ui.settings.device.fragments.utils.SettingsUrls
import com.fendebex.pulse.utilities.datastore.ParseUtilities
import com.fendebex.pulse.utilities.support.CustomerSupportUtils
import java.time.Year

/**
 * The MainSettingsAdapter class displays the MainSettings view information Title, icon & Subtitle.
 *
 * @property context Context of the application, allows access to application specific resources
 * @property rowInteractionListener Listener for row interactions, emits events when rows are clicked
 * @property devices List of devices to be displayed in MainSettings
 */

class MainSettingsAdapter(
  val context: Context?,
  private val rowInteractionListener: MainSettingRowInteractionListener?,
  private val devices: ArrayList<SbDevice>
) :
  RecyclerView.Adapter<RecyclerView.ViewHolder>() {
  private val TAG = this.javaClass.simpleName
  private val inflater = LayoutInflater.from(context)
  private var titles: Array<String> = arrayOf()
  /**
   * Filled once in init with the devices whose connectionState equals 4; later changes to devices
   * do not update it.
   */
  private var connectedDevices: ArrayList<SbDevice> = arrayListOf()
  /**
   * While true, no banner row exists and no row positions are shifted by one.
   */
  private val hideAdvertisementBanner = true
  /**
   * The user and app settings rows come before the first device row, so a device's adapter
   * position is its list index plus 2, e.g. devices[0] sits at position 2.
   */
  private val positionsBeforeDeviceRows = 2
  private var appSettingsDrawable: Drawable? = null
  private var userIcon: Drawable? = null
  /**
   * Taken from the first requested theme attribute, or black if it is missing or there is no
   * context; used to tint the add-device icon and the user placeholder.
   */
  private val tintColor: Int
  private var appSettingsText: String
  private var addASBPText: String

  /**
   * Fixed rows use negative view type ids and the banner uses 0, so each type maps to a single
   * branch in onCreateViewHolder.
   */
  companion object {
    private const val userType = -1
    private const val appSettingsType = -2
    private const val deviceSettingsType = -3
    private const val addASBPDeviceType = -4
    private const val supportType = -5
    private const val aboutType = -6
    private const val copyrightType = -7
    private const val whatIsASBPType = 0

    private const val userPosition = 0
    private const val appSettingsPosition = 1
    private const val addASBPDevicePosition = 2
    private const val supportPosition = 3
    private const val aboutPosition = 4
    private const val copyrightPosition = 5
  }

  /**
   * Resolves theme colors, light or dark icons and the row labels once, so binding never repeats
   * these lookups.
   */
  init {
    val colorAttrs = intArrayOf(
      R.attr.SBPrimaryColor,
      R.attr.device_drawable
    )
    val typedArrayColors = context?.obtainStyledAttributes(colorAttrs)
    // Reads the system light setting from the shared app context rather than the constructor
    // context, and picks the light or dark variant of both icons.
    val isLight: Boolean = ColorsUtil.isSystemLight(CommonAppContext.context)
    if (context != null) {
      appSettingsDrawable = if (isLight)
        ContextCompat.getDrawable(context, com.fendebex.pulse.R.drawable.ic_smartphone_light)
      else
        ContextCompat.getDrawable(context, com.fendebex.pulse.R.drawable.ic_smartphone_dark)

      userIcon = if (isLight)
        ContextCompat.getDrawable(
          context,
          com.fendebex.pulse.R.drawable.ic_main_settings_user_for_light
        )
      else
        ContextCompat.getDrawable(
          context,
          com.fendebex.pulse.R.drawable.ic_main_settings_user_for_dark
        )
    }

    tintColor = typedArrayColors?.getColor(
      0,
      Color.BLACK
    ) ?: Color.BLACK

    // The app settings and add-device labels come from the first two entries, and the array's size
    // also enters getItemCount.
    this.titles = context?.resources?.getStringArray(com.fendebex.pulse.R.array.NAV_DRAWER_LABELS) ?: arrayOf()

    appSettingsText = titles[0]
    addASBPText = titles[1]

    for (device in devices) {
      if (device.connectionState == 4) {
        connectedDevices.add(device)
      }
    }

    ParseUtilities.isRegistered()
    // The styled-attributes array is recycled only after the tint color has been read from it.
    typedArrayColors?.recycle()
  }

  /**
   * Offers a plain-text share of a fixed link through the system chooser; it does nothing if there
   * is no context.
   */
  private fun shareApp() {
    val sendIntent: Intent = Intent().apply {
      action = Intent.ACTION_SEND
      putExtra(
        Intent.EXTRA_TEXT,
        "https://www.vendor.example/pages/the-metronome-app"
      )
      type = "text/plain"
    }
    context?.startActivity(Intent.createChooser(sendIntent, ""))
  }

  /**
   * Device rows count only while registered, e.g. with 4 labels and 3 devices a registered user
   * sees 4 + 2 + 3 = 9 rows, an unregistered one 6.
   */
  override fun getItemCount(): Int {
    return if (ParseUtilities.isRegistered()) {
      titles.size + positionsBeforeDeviceRows + devices.size

    } else {
      titles.size + positionsBeforeDeviceRows
    }
  }

  override fun getItemViewType(position: Int): Int {
    var userPosition = 0
    var appSettingsPosition = 1
    var addASBPDevicePosition = 2
    var supportPosition = 3
    var aboutPosition = 4
    var copyrightPosition = 5

    if (!hideAdvertisementBanner) {
      if (position == 0) return whatIsASBPType
      userPosition++
      appSettingsPosition++
      addASBPDevicePosition++
      supportPosition++
      aboutPosition++
      copyrightPosition++
    }

    // The shift uses the same registration test as getItemCount, so the two agree on where device
    // rows end.
    if (devices.isNotEmpty() && ParseUtilities.isRegistered()) {
      addASBPDevicePosition += devices.size
      supportPosition += devices.size
      aboutPosition += devices.size
      copyrightPosition += devices.size
    }

    if (position == userPosition) {
      return userType
    } else if (position == appSettingsPosition) {
      return appSettingsType
    } else if (position == addASBPDevicePosition) {
      return addASBPDeviceType
    } else if (position == supportPosition) {
      return supportType
    } else if (position == aboutPosition) {
      return aboutType
    } else if (position == copyrightPosition) {
      return copyrightType
    }

    // Any position not claimed by a fixed row is treated as a device row.
    return deviceSettingsType
  }

  /**
   * Branches on the holder class rather than the view type, so each bind relies on
   * onCreateViewHolder having built the matching class.
   */
  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    val devicesCount = if (devices.isNotEmpty() && ParseUtilities.isRegistered()) {
      devices.size
    } else {
      0
    }

    val count = titles.size
    if (holder is UserViewHolder) {
      holder.imageView.setImageDrawable(userIcon)

      // A registered user gets their image or a tinted placeholder, name and email in a larger
      // detail text; otherwise login and register prompts in a smaller size. Both fall back to 16
      // pixels without a context.
      if (ParseUtilities.isRegistered()) {
        ParseUtilities.setUserImageOrTintPlaceholder(
          holder.imageView,
          tintColor
        )
        holder.titleView.text = ParseUtilities.getUserCompleteName()
        holder.detailsView.text = ParseUtilities.getUserEmail()
        holder.detailsView.setTextSize(
          TypedValue.COMPLEX_UNIT_PX,
          this.context?.resources?.getDimension(R.dimen.h2_text_size)
            ?: 16f
        )
      } else {
        holder.titleView.text =
          ContextUtils.getStringRes(
            context,
            R.string.MAIN_SETTINGS_MENU_ITEM_LOGIN_REGISTER
          )
        holder.detailsView.text =
          ContextUtils.getStringRes(context, R.string.MAIN_SETTINGS_MENU_ITEM_LOGIN_REGISTER_SUBTITLE)
        holder.detailsView.setTextSize(
          TypedValue.COMPLEX_UNIT_PX,
          this.context?.resources?.getDimension(R.dimen.text_small)
            ?: 16f
        )
      }

      holder.itemView.setOnClickListener {
        rowInteractionListener?.onUserInteraction()
      }
    } else if (holder is AppSettingsViewHolder) {
      holder.titleView.text = appSettingsText
      holder.imageView.setImageDrawable(appSettingsDrawable)
      holder.itemView.setOnClickListener { rowInteractionListener?.onAppSettingsInteraction() }
    } else if (holder is AddASBPViewHolder) {
      holder.imageView.setImageResource(com.fendebex.pulse.R.drawable.ic_main_settings_add_device)
      holder.imageView.setColorFilter(tintColor)
      // Padding is in raw pixels and shrinks the shared row layout's icon for the add-device row
      // only.
      holder.imageView.setPadding(10, 10, 10, 10)
      val titleText =
        ContextUtils.getStringRes(context, R.string.MAIN_SETTINGS_MENU_ITEM_SET_UP_DEVICE)
      holder.titleView.text = titleText
      holder.itemView.setOnClickListener { rowInteractionListener?.onAddASbDeviceInteraction() }
    } else if (holder is AdvertisementBannerViewHolder) {
      // The whole row and its button raise the same banner event.
      holder.itemView.setOnClickListener { rowInteractionListener?.onAdvertisementBannerInteraction() }
      holder.buttonView.setOnClickListener { rowInteractionListener?.onAdvertisementBannerInteraction() }
    } else if (holder is SupportViewHolder) {
      holder.bind()
    } else if (holder is AboutViewHolder) {
      holder.bind()
    } else if (holder is CopyRightViewHolder) {
      holder.bind()
    } else if (holder is DeviceViewHolder) {
      // Uses the holder's current adapter position, minus the two leading rows, to find the device
      // at bind time.
      val device = devices[holder.adapterPosition - positionsBeforeDeviceRows]
      holder.bindView(device, object : DeviceRowOnClickListener {
        override fun ignore() {}
        // Cancelling a connection runs the same steps as a disconnect.
        override fun onCancelConnection() {
          onDisconnect()
        }

        override fun onConnect() {
          rowInteractionListener?.onDeviceConnect(device)
        }

        // Records why the connection ended before telling the listener, then marks the device with
        // connectionState 0 and rebinds its row so the change shows at once.
        override fun onDisconnect() {
          SharedPreferencesUtils.setString(
            context,
            "device_connection_released_reason",
            "Device_Disconnected"
          )
          rowInteractionListener?.onDeviceDisconnect(device)
          device.connectionState = 0
          notifyItemChanged(holder.adapterPosition)
        }

        // Stores the removal reason and notifies the listener before the device leaves the shared
        // list.
        override fun onDelete() {
          SharedPreferencesUtils.setString(
            context,
            "device_connection_released_reason",
            "Device_Removed"
          )
          rowInteractionListener?.onDeviceDelete(device)
          // The position is captured before removal, since it feeds both notify calls afterwards.
          val removedPosition = holder.adapterPosition
          devices.remove(device)
          notifyItemRemoved(removedPosition)
          // Rebinds the rows from the removed position onward so later device rows and the
          // trailing fixed rows pick up their new positions; e.g. removing position 3 leaving 2
          // devices refreshes 4 rows from 3.
          notifyItemRangeChanged(removedPosition, positionsBeforeDeviceRows + devices.size)
        }

        override fun onNavigation() {
          rowInteractionListener?.onDeviceInteraction(device, holder.adapterPosition)
        }

        override fun onPowerOff() {
          SharedPreferencesUtils.setString(
            context,
            "device_connection_released_reason",
            "Device_Power_Off"
          )
          rowInteractionListener?.onDevicePowerOff(device)
        }
      }, false)
    }
  }

  /**
   * The app settings and add-device rows share one layout, and an unknown type falls back to an
   * app settings holder.
   */
  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    return when (viewType) {
      userType -> {
        val userView: View? = inflater.inflate(com.fendebex.pulse.R.layout.mainsettings_row_user, parent, false)
        UserViewHolder(userView!!)
      }

      appSettingsType -> {
        val appSettingsView: View? =
          LayoutInflater.from(parent.context).inflate(com.fendebex.pulse.R.layout.mainsettings_row_main, parent, false)
        AppSettingsViewHolder(appSettingsView!!)
      }

      deviceSettingsType -> {
        val view: View? =
          LayoutInflater.from(parent.context).inflate(com.fendebex.pulse.R.layout.mainsettings_row_device, parent, false)
        DeviceViewHolder(view!!, false)
      }

      addASBPDeviceType -> {
        val addASBPDeviceView: View? = LayoutInflater.from(parent.context)
          .inflate(com.fendebex.pulse.R.layout.mainsettings_row_main, parent, false)
        AddASBPViewHolder(addASBPDeviceView!!)
      }

      supportType -> {
        val supportView: View? =
          inflater.inflate(com.fendebex.pulse.R.layout.row_main_settings_support, parent, false)
        SupportViewHolder(supportView!!)
      }

      aboutType -> {
        val aboutView: View? = inflater.inflate(com.fendebex.pulse.R.layout.row_main_settings_about, parent, false)
        AboutViewHolder(aboutView!!)
      }

      copyrightType -> {
        val copyRightView: View? =
          inflater.inflate(com.fendebex.pulse.R.layout.row_main_settings_copyright, parent, false)
        CopyRightViewHolder(copyRightView!!)
      }

      whatIsASBPType -> {
        val view: View? =
          LayoutInflater.from(parent.context).inflate(com.fendebex.pulse.R.layout.mainsettings_row_advertisement_banner, parent, false)
        AdvertisementBannerViewHolder(view!!)
      }

      else -> {
        val appSettingsView: View? =
          LayoutInflater.from(parent.context).inflate(com.fendebex.pulse.R.layout.mainsettings_row_main, parent, false)
        AppSettingsViewHolder(appSettingsView!!)
      }
    }
  }

  /**
   * Removes every device whose MAC address matches the one of the given device.
   *
   * @param deviceToRemove device to be removed.
   */
  fun removeDevice(deviceToRemove: SbDevice?) {
    // Compares MAC addresses only, so every entry with that address goes; a null argument removes
    // entries whose address is null.
    devices.removeAll { data -> data.macAddress == deviceToRemove?.macAddress }
    // A full refresh is used since several rows may have gone and all later positions shift.
    notifyDataSetChanged()
  }

  /**
   * Goes through the devices list and updates or adds the devices matching the given MAC addresses.
   *
   * @param connectedDevices devices currently connected.
   */
  fun updateDevices(connectedDevices: List<SbDevice>?) {
    // Does nothing for an unregistered user, matching getItemCount, which then shows no device
    // rows.
    if(ParseUtilities.isRegistered()) {
      connectedDevices?.let {
        // First pass: for each incoming device, look for the first listed device with the same MAC
        // address.
        for (newDevice in it) {
          var result: SbDevice? = null
          var index = -1
          var isFound = false
          for ((i, currentDevice) in devices.withIndex()) {
            if (!isFound) {
              isFound = currentDevice.macAddress == newDevice.macAddress
              if (isFound) {
                index = i
                result = currentDevice
              }
            }
          }
          // A match writes the existing entry back in place, so this pass only schedules a rebind;
          // the incoming object is swapped in by the second pass below.
          if (isFound) {
            result?.let {
              devices[index] = it
              notifyItemChanged(index + positionsBeforeDeviceRows)
            }
          }
          // An unmatched device is appended unless an equal object is already listed, and inserted
          // after the last device row.
          if (!isFound) {
            if (!devices.contains(newDevice)) {
              devices.add(newDevice)
              notifyItemInserted(devices.size - 1 + positionsBeforeDeviceRows)
            }
          }
        }
      }

      // Second pass: each listed device is replaced by the first incoming device with the same
      // address. Every device row is notified whether or not it matched, and unmatched devices
      // stay in the list.
      for ((currentIndex, currentDevice) in devices.withIndex()) {
        var result: SbDevice? = null
        var index = -1
        var isFound = false
        connectedDevices?.let {
          for (newDevice in it) {
            if (!isFound) {
              isFound = currentDevice.macAddress == newDevice.macAddress
              if (isFound) {
                index = currentIndex
                result = newDevice
              }
            }
          }
        }
        if (isFound) {
          result?.let {
            devices[index] = it
            notifyItemChanged(index + positionsBeforeDeviceRows)
          }
        } else {
          notifyItemChanged(currentIndex + positionsBeforeDeviceRows)
        }
      }
    }
  }

  fun updateUser(isUserLoggedIn: Boolean) {
    // Device rows appear or disappear with the login state, and logout changes the user row, so
    // every row is refreshed in those cases.
    if (devices.isNotEmpty() || !isUserLoggedIn) {
      notifyDataSetChanged()
      return
    }
    // With no device rows and a logged-in user, only the user row needs a refresh: position 0, or
    // 1 when the banner is shown.
    if (isUserLoggedIn) {
      if (hideAdvertisementBanner) {
        notifyItemChanged(0)
      } else {
        notifyItemChanged(1)
      }
    }
  }

  inner class InfoViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    var imageView: ImageView = view.findViewById<View>(com.fendebex.pulse.R.id.imageView) as ImageView
    var titleView: TextView = view.findViewById<View>(com.fendebex.pulse.R.id.titleView) as TextView
  }

  inner class UserViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    var imageView: ImageView = view.findViewById<View>(com.fendebex.pulse.R.id.imageView) as ImageView
    var titleView: TextView = view.findViewById<View>(com.fendebex.pulse.R.id.titleView) as TextView
    var detailsView: TextView = view.findViewById<View>(com.fendebex.pulse.R.id.detailsView) as TextView
    /**
     * Looks up the row's root layout by id; onBindViewHolder sets its click listener on itemView
     * instead.
     */
    var userButton: ConstraintLayout =
      view.findViewById<View>(com.fendebex.pulse.R.id.SBSettingsRowView) as ConstraintLayout
  }

  inner class AppSettingsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    var imageView: ImageView = view.findViewById<View>(com.fendebex.pulse.R.id.imageView) as ImageView
    var titleView: TextView = view.findViewById<View>(com.fendebex.pulse.R.id.titleView) as TextView
  }

  inner class AboutViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Sets the click listeners again on every bind, replacing any set before on a reused holder.
     */
    fun bind() {
      // Opens the app's store page through an ACTION_VIEW intent, not through the listener.
      itemView.findViewById<ConstraintLayout>(com.fendebex.pulse.R.id.clRate).setOnClickListener {
        val intent = Intent(
          Intent.ACTION_VIEW, Uri
            .parse("https://play.google.com/store/apps/details?id=com.fendebex.pulse")
        )
        context?.startActivity(intent)
      }

      itemView.findViewById<ConstraintLayout>(com.fendebex.pulse.R.id.clWeb).setOnClickListener {
        rowInteractionListener?.onUrlToOpen("https://www.vendor.example/")
      }

      itemView.findViewById<ConstraintLayout>(com.fendebex.pulse.R.id.clShareApp).setOnClickListener {
        shareApp()
      }

      itemView.findViewById<ConstraintLayout>(com.fendebex.pulse.R.id.clTerms).setOnClickListener {
        rowInteractionListener?.onUrlToOpen(SettingsUrls.TERMS_OF_SERVICE)
      }

      itemView.findViewById<ConstraintLayout>(com.fendebex.pulse.R.id.clPrivacy).setOnClickListener {
        rowInteractionListener?.onUrlToOpen(SettingsUrls.PRIVACY_POLICY)
      }

      itemView.findViewById<ConstraintLayout>(com.fendebex.pulse.R.id.clWhatsNew).setOnClickListener {
        // Passes a fixed number to the listener; its meaning is decided by the listener.
        rowInteractionListener?.onAboutCLicked(75)
      }
    }
  }

  inner class SupportViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    fun bind() {
      itemView.findViewById<ConstraintLayout>(com.fendebex.pulse.R.id.clSuggestFeature).setOnClickListener {
        // The feature page opens only when the context is an AppCompatActivity, and only after the
        // internet check lets the block run; otherwise the click does nothing.
        val activity = context as? AppCompatActivity ?: return@setOnClickListener
        NetworkDialogUtils.runWithInternetCheck(activity) {
          WebUtils.loadInChromeCustomTab(activity, SettingsUrls.SUGGEST_A_FEATURE)
        }
      }

      itemView.findViewById<ConstraintLayout>(com.fendebex.pulse.R.id.clEmail).setOnClickListener {
        // The email flow gets the adapter's context, which may be null.
        CustomerSupportUtils.sendEmail(context)
      }
    }
  }

  inner class CopyRightViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    fun bind() {
      val tvCopyRight = itemView.findViewById<TextView>(com.fendebex.pulse.R.id.tvCopyRight)
      // Replaces the placeholders in the layout's own text with a fixed version string and the
      // current year from the system clock. A reused holder already holds the replaced text, so
      // rebinding changes nothing.
      val text = tvCopyRight.text.toString()
        .replace(
          "%d",
          "1.32.10"
        )
        .replace("%y", Year.now().toString())

      tvCopyRight.text = text
    }
  }

  inner class AddASBPViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    var imageView: ImageView = view.findViewById<View>(com.fendebex.pulse.R.id.imageView) as ImageView
    var titleView: TextView = view.findViewById<View>(com.fendebex.pulse.R.id.titleView) as TextView
  }

  inner class SeparatorViewHolder(view: View) : RecyclerView.ViewHolder(view)

  inner class AdvertisementBannerViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    var buttonView: Button = view.findViewById<View>(com.fendebex.pulse.R.id.advertisementBannerButton) as Button
  }
}
