/*
 * Shows past practice sessions in a RecyclerView, one row per PracticeTrackingSession with the
 * instrument title, image, day and duration; tapping a finished session calls onSessionClick.
 * Removal takes two steps: removeItem records the row and opens a confirmation dialog. Confirming
 * asks TrackingManager to delete the session, and only in its callback does the adapter drop the
 * item from the list it was given, notify the RecyclerView, show a snackbar and tell the host
 * activity. Declining rebinds the row at the stored position.
 */
package com.fendebex.pulse.ui.tracking.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.fendebex.commons.R
import com.fendebex.commons.parse.ParseUtils
import com.fendebex.commons.util.ColorsUtil
import com.fendebex.commons.util.material_dialogs.BasicMaterialDialog
import com.fendebex.commons.util.snackbar_manager.SnackBarManager
import com.fendebex.pulse.databinding.ItemAllPracticeSessionsSingleRowBinding
import com.fendebex.pulse.ui.base.App
import com.fendebex.pulse.ui.tracking.model.PracticeTrackingSession
import com.fendebex.pulse.ui.tracking.ui.activity.AllPracticeSessionsActivity
import com.fendebex.pulse.ui.tracking.util.TrackingManager
import com.fendebex.pulse.ui.tracking.util.stats.GetGroupSessions
import com.fendebex.pulse.ui.tracking.util.stats.GetSingleSessionDate
import java.util.Locale

class SingleOldSessionAdapter(
    private val listOfAllSessions: MutableList<PracticeTrackingSession>,
    val recyclerView: RecyclerView,
    val activity: Activity,
    val onSessionClick: (PracticeTrackingSession) -> Unit,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    inner class SingleOldSessionViewHolder(val binding: ItemAllPracticeSessionsSingleRowBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(
            item: PracticeTrackingSession,
        ) {
            with(binding) {

                // Title precedence is custom name, then nickname, model, brand, and finally the
                // default instrument's name for the device language; for example, an empty
                // customName with nickname "Old Red" shows "Old Red".
                tvAllPracticeSessionsInstrumentTitle.text =
                    item.instrumentForUser?.let {
                        when {
                            !it.customName.isNullOrEmpty() -> {
                                it.customName
                            }

                            !it.nickname.isNullOrEmpty() -> {
                                it.nickname
                            }

                            !it.model.isNullOrEmpty() -> {
                                it.model
                            }

                            !it.brand.isNullOrEmpty() -> {
                                it.brand
                            }

                            else -> {
                                it.defaultInstrument?.name?.get(Locale.getDefault().language)
                            }
                        }
                    }

                // Catches both a session with no instrumentForUser and one where every candidate
                // name is empty or missing.
                if (tvAllPracticeSessionsInstrumentTitle.text.isNullOrEmpty()) {
                    tvAllPracticeSessionsInstrumentTitle.text =
                        tvAllPracticeSessionsInstrumentTitle.resources.getString(
                            R.string.PRACTICE_TRACKING_INSTRUMENT_UNKNOWN
                        )
                }

                // Loads the user's custom image if set, otherwise the default instrument's image.
                ParseUtils().loadParseImageFromServer(
                    item.instrumentForUser?.customImage
                        ?: item.instrumentForUser?.defaultInstrument?.image,
                    ivAllPracticeSessionsInstrument
                )
                if (item.instrumentForUser?.customImage == null) {
                    ivAllPracticeSessionsInstrument.setImageResource(com.fendebex.pulse.R.drawable.ic_instruments_no_image_place_holder)
                }
                // A session without endDate returns here. Its day and time are cleared and its click
                // listener is removed.
                if (item.endDate == null) {
                    tvAllPracticeSessionsInstrumentDay.text = ""
                    tvAllPracticeSessionsInstrumentTime.text = ""
                    itemView.setOnClickListener(null)
                    return
                }
                // The elvis only unwraps the nullable endDate for the call; the null case already
                // returned above.
                tvAllPracticeSessionsInstrumentDay.text = GetSingleSessionDate.getDateInFormatOfMonthDay(item.endDate ?: return)
                if (!item.events.isNullOrEmpty()) {
                    // Sessions with events get their time from the event list plus the elapsed
                    // milliseconds; for example, 10:00 to 10:30 passes 1,800,000 ms, and the
                    // resulting playTime string is shown.
                    tvAllPracticeSessionsInstrumentTime.text = TrackingManager.getTotalPracticeTimeWithoutPause(item.events, item.endDate!!.time - item.startDate.time).playTime
                } else {
                    // Without events, the duration is simply the span from startDate to endDate,
                    // formatted by GetGroupSessions.
                    tvAllPracticeSessionsInstrumentTime.text =
                        GetGroupSessions.formatDuration(GetGroupSessions.calculateDuration(item.startDate, item.endDate ?: return), true)
                }
                itemView.setOnClickListener {
                    onSessionClick(item)
                }
            }
        }
    }

    override fun getItemCount(): Int = listOfAllSessions.size

    /**
     * Only SingleOldSessionViewHolder is ever created, so the safe cast just guards against other
     * holder types.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as? SingleOldSessionViewHolder)?.bind(listOfAllSessions[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return SingleOldSessionViewHolder(
            DataBindingUtil.inflate(
                LayoutInflater.from(parent.context),
                com.fendebex.pulse.R.layout.item_all_practice_sessions_single_row,
                parent,
                false
            )
        )
    }

    /**
     * Remembers the last row passed to removeItem; the cancel action uses this field to restore
     * that row.
     */
    private var removedItemPosition: Int = 0
    private var removedItemObject: PracticeTrackingSession = PracticeTrackingSession()

    /**
     * Reads the holder's position when the removal starts, before the dialog opens, and keeps both
     * that index and the session for the dialog actions.
     */
    fun removeItem(viewHolder: SingleOldSessionViewHolder) {
        removedItemPosition = viewHolder.absoluteAdapterPosition
        removedItemObject = listOfAllSessions[viewHolder.absoluteAdapterPosition]
        showDeleteDialog(removedItemObject, removedItemPosition)
    }

//  remove session
    private fun showDeleteDialog(itemToRemove: PracticeTrackingSession, position: Int) {
        val alertTitle = App.instance().resources.getString(R.string.DELETE_SESSION_ALERT_TITLE)
        val alertMessage = App.instance().resources.getString(R.string.DELETE_SESSION_ALERT_MESSAGE)
        val alertDelete = App.instance().resources.getString(R.string.LIBRARY_ACTIONSHEET_BUTTON_DELETE)
        val alertDismiss = App.instance().resources.getString(R.string.LIBRARY_ACTIONSHEET_DECLINE)
        val redColor = ContextCompat.getColor(activity, ColorsUtil.getExpiredDealsValidationTextColor(activity))
        val basicMaterialDialog = BasicMaterialDialog.getInstance(alertTitle, alertMessage, R.drawable.ic_alert_discard, alertDelete, alertDismiss, redColor)
        // The list entry is removed only after TrackingManager reports the deletion, so a failed
        // or pending delete leaves the row in place.
        basicMaterialDialog.setAction1ClickListener {
            TrackingManager.deleteSession(itemToRemove) {
                // Removes by the index captured when the dialog opened, so the list must not have
                // shifted in the meantime.
                listOfAllSessions.removeAt(position)
                this@SingleOldSessionAdapter.notifyItemRemoved(position)
                showEndAlert(recyclerView)
            }
        }
        basicMaterialDialog.setAction2ClickListener {
            // Rebinding the row makes it draw its normal bound content again after the user
            // declines.
            this@SingleOldSessionAdapter.notifyItemChanged(removedItemPosition)
        }
        (activity as? AppCompatActivity)?.let {
            basicMaterialDialog.show(it.supportFragmentManager, "delete session")
        }
    }

    /**
     * Shows the deleted confirmation anchored to the view passed in, which is the RecyclerView
     * when called after a delete.
     */
    private fun showEndAlert(itemView: View) {
        SnackBarManager.showSnackBarWithCustomIcon(
            com.fendebex.pulse.R.drawable.ic_snackbar_tick,
            itemView.context?.getString(R.string.PRACTICE_TRACKING_DELETED).toString(),
            view = itemView
        )
        (activity as? AllPracticeSessionsActivity)?.onSessionRemoved()
    }
}
