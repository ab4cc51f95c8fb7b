/*
 * Builds the ordered rows for a what's-new list in three groups: new, updated and fixed. Each
 * group is a WhatsNewModel.Title row, with an icon, a localized heading and a tint, followed by
 * its Content rows. A row's group is known only from its position after a Title. The list is typed
 * ArrayList<Any>, so consumers must type-check each element. Only new-feature rows go through
 * formatNewFeature, which bolds the feature name. getVideoLink returns a fixed video API address.
 */
package com.fendebex.pulse.utilities.whatsnew

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import com.fendebex.commons.R
import com.fendebex.commons.util.ColorsUtil
import com.fendebex.commons.util.ContextUtils
import com.fendebex.commons.util.context.CommonAppContext
import com.fendebex.pulse.data.model.whatsnew.WhatsNewModel

object DataUtil {
    fun getWhatsNewData(context: Context): ArrayList<Any> {
        // The light or dark check reads CommonAppContext, not the passed context, and it only
        // picks the tint of the Updated and Fixed headings.
        val isUiSystemLight = ColorsUtil.isSystemLight(CommonAppContext.context)
        val whatsNewList = ArrayList<Any>()

        // The New heading uses the dark highlight color in both themes, unlike the other two
        // headings.
        whatsNewList.add(
            WhatsNewModel.Title(
                R.drawable.ic_whatsnew_plus,
                ContextUtils.getStringRes(
                    context,
                    R.string.DEVICE_SETTINGS_FIRMWARE_UPDATE_OPTION_NEW
                ),
                context.getColor(R.color.defaultHighlightColorDark)
            )
        )
        // Each new-feature string must read emoji, space, name, then ": " and the text, or
        // formatNewFeature leaves it unbolded.
        whatsNewList.add(
            WhatsNewModel.Content(
                formatNewFeature("🏆 Practice levels: Earn levels through practice, compare your progress with other musicians, and share your level.")
            )
        )

        whatsNewList.add(
            WhatsNewModel.Content(
                formatNewFeature("🧭 New app navigation: Move between Home, Library, Settings, Learn, and Shop using a new navigation bar and More menu.")
            )
        )
        // The curly apostrophe comes after the first ": ", so it does not shift the bold span.
        whatsNewList.add(
            WhatsNewModel.Content(
                formatNewFeature("🎨 Customize navigation: Registered Metronome Plus members can reorder destinations and choose how many appear in the navigation bar. Each account’s layout is saved on the device.")
            )
        )

        whatsNewList.add(
            WhatsNewModel.Content(
                formatNewFeature("🎵 Metronome accessory bar: Start or pause the metronome and see the loaded song or information from your active practice tool while browsing other screens in the app.")
            )
        )

        whatsNewList.add(
            WhatsNewModel.Content(
                formatNewFeature("⏱️ Practice tracking accessory bar: See your session timer, paused status, goal progress, and practice warnings while browsing other screens in the app. Tap the bar to return to your session.")
            )
        )

        // Every Content row added from here until the next Title belongs to the Updated group.
        whatsNewList.add(
            WhatsNewModel.Title(
                R.drawable.ic_whatsnew_updated,
                ContextUtils.getStringRes(
                    context,
                    R.string.DEVICE_SETTINGS_FIRMWARE_UPDATE_OPTION_UPDATED
                ),
                context.getColor(
                    if (isUiSystemLight) R.color.blueColorLight else R.color.blueColorDark
                )
            )
        )
        // Updated and Fixed rows pass a plain String, so no span is applied.
        whatsNewList.add(
            WhatsNewModel.Content(
                "The metronome opens over your current screen, and closing it returns you to where you left off."
            )
        )
        whatsNewList.add(
            WhatsNewModel.Content(
                "Switching tabs returns you to where you left off."
            )
        )
        whatsNewList.add(
            WhatsNewModel.Content(
                "The tempo wheel responds more smoothly."
            )
        )
        // The Fixed heading is tinted red, chosen by the same light flag as Updated.
        whatsNewList.add(
            WhatsNewModel.Title(
                R.drawable.ic_whatsnew_fixed,
                ContextUtils.getStringRes(
                    context,
                    R.string.DEVICE_SETTINGS_FIRMWARE_UPDATE_OPTION_FIXED
                ),
                context.getColor(
                    if (isUiSystemLight) R.color.redColorLight else R.color.redColorDark
                )
            )
        )
        whatsNewList.add(
            WhatsNewModel.Content(
                "Switching between Compose and Load no longer shows a stale tempo or animates beat markers in the wrong workspace."
            )
        )
        whatsNewList.add(
            WhatsNewModel.Content(
                "The metronome rhythm no longer changes when you switch audio outputs."
            )
        )
        whatsNewList.add(
            WhatsNewModel.Content(
                "Metronome timing no longer becomes incorrect after you return to the app from the background."
            )
        )
        whatsNewList.add(
            WhatsNewModel.Content(
                "The metronome no longer gets stuck waiting to start after Ableton Link disconnects."
            )
        )
        whatsNewList.add(
            WhatsNewModel.Content(
                "Completed practice sessions keep their saved goals, and active timers and goals restore when Android restarts the app."
            )
        )
        // The pieces are joined with +, and the space at the end of each piece keeps the words
        // apart.
        whatsNewList.add(
            WhatsNewModel.Content(
                "Wearables reconnect more reliably after Bluetooth is turned back on or " +
                    "saved pairing information is out of date; a failed connection " +
                    "attempt no longer prevents another attempt."
            )
        )
        whatsNewList.add(
            WhatsNewModel.Content(
                "Fixed crashes when loading songs, displaying metronome beat accents, opening video playback, and setting up a subscription."
            )
        )
        return whatsNewList
    }

    // Bolds the feature name between the leading emoji and the ": " separator
    private fun formatNewFeature(message: String): CharSequence {
        // For "🏆 Practice levels: ...", the emoji is two UTF-16 chars, so the space is at 2 and
        // featureStart is 3; the ": " is at 18, so the span covers "Practice levels".
        val featureStart = message.indexOf(' ') + 1
        val featureEnd = message.indexOf(": ")
        val formattedMessage = SpannableString(message).also {
            // If there is no space, indexOf gives -1 and featureStart is 0. If there is no ": " or
            // the colon comes before the first space, featureEnd is not greater than featureStart.
            // In both cases the text is returned unstyled.
            if (featureStart > 0 && featureEnd > featureStart) {
                // SPAN_EXCLUSIVE_EXCLUSIVE stops the bold from spreading to text inserted at
                // either edge.
                it.setSpan(StyleSpan(Typeface.BOLD), featureStart, featureEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        return formattedMessage
    }

    /**
     * The value is a constant and needs no context.
     */
    fun getVideoLink(): String {
        return "https://api.vimeo.com/me/videos/1235738633"
    }
}
