/*
 * Shows a promotion as a cancelable dialog. newInstance stores the content in fields. onCreateView
 * inflates the layout and binds the texts and one or two call-to-action buttons, which pass their
 * URL to the listener when tapped. onViewCreated then scales the background bitmap to the laid-out
 * view, starts a countdown to the expiration date and, for campaigns, records an impression. The
 * content lives only in fields, not in arguments, so an instance recreated by the framework has no
 * background image and shows nothing. The bitmap is released in onDestroyView, and the timer and
 * listener in onDestroy.
 */
package com.fendebex.pulse.ui.marketing

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.CountDownTimer
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.fendebex.analytics.constants.PromotionCampaignCounters
import com.fendebex.commons.util.DateUtils
import com.fendebex.commons.util.visible
import com.fendebex.commons.R as CommonsR
import com.fendebex.pulse.R
import com.fendebex.pulse.data.model.pojos.PromotionType
import com.fendebex.pulse.ui.base.BaseDialogFragment
import com.fendebex.pulse.utilities.datastore.ParseUtilities
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

/*
    Dialog showing a promotion as an overlay prompt
 */
class PromotionOverlayPromptFragment : BaseDialogFragment() {
    /**
     * Receives button taps. It is cleared in onDestroy so it is not held past the fragment's
     * lifetime.
     */
    private var mListener: PromotionOverlayDialogListener? = null
    /**
     * Required: while it is null, neither onCreateView nor onViewCreated builds anything.
     * onDestroyView recycles it and sets it to null.
     */
    private var backgroundImage: Bitmap? = null
    private var promotionCampaignId: String? = null
    /**
     * newInstance always sets this to false. When it is true, onCreateView returns no view.
     */
    private var hasVideo: Boolean = false
    private var title: String? = null
    private var subtitle: String? = null
    private var bodyText: String? = null
    /**
     * Hex colour with or without a '#'. onCreateView rewrites it to the prefixed form.
     */
    private var textColor: String? = null
    /**
     * When this is null, no countdown starts and the timer view is left as the layout defines it.
     */
    private var expirationDate: Date? = null
    private var ctaButton1Title: String? = null
    private var ctaButton1Color: Int? = null
    private var ctaButton1Url: String? = null
    private var ctaButton2Title: String? = null
    private var ctaButton2Color: String? = null
    private var ctaButton2Url: String? = null
    private var countDownTimer: CountDownTimer? = null

    /**
     * Only CAMPAIGN triggers impression tracking in onViewCreated.
     */
    private var promotionType: PromotionType = PromotionType.UNKNOWN

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Nothing to show without a background image
        backgroundImage ?: return null
        isCancelable = true

        // When hasVideo is true the branch yields null, so the apply block is skipped and the
        // dialog has no content view.
        return if (!hasVideo) {
            inflater.inflate(R.layout.dialog_promotion_overlay_prompt, container, false)
        } else {
            // Videos are not supported
            null
        }?.apply {
            findViewById<TextView>(R.id.titleTextView)?.text = title

            findViewById<TextView>(R.id.subtitleTextView)?.text = subtitle

            val bodyTextView = findViewById<TextView>(R.id.bodyTextView)
            bodyTextView?.text = bodyText
            textColor?.run {
                val colorSpecifiedText =
                    if (this.contains("#")) this else "#${textColor}"
                // Writing the prefixed value back means a second onCreateView finds the '#' and
                // does not prefix it twice.
                textColor = colorSpecifiedText
                bodyTextView?.setTextColor(Color.parseColor(colorSpecifiedText))
            }

            val ctaButton1 = findViewById<Button>(R.id.ctaButton1)?.apply {
                text = ctaButton1Title
                setOnClickListener { mListener?.onCTAButtonClicked(ctaButton1Url) }
            }

            val ctaButton2 = findViewById<Button>(R.id.ctaButton2)
            // Button 2 is shown only when both its title and URL are non-blank. Otherwise it is
            // hidden and button 1 is centred on its own.
            if (!ctaButton2Title.isNullOrBlank() && !ctaButton2Url.isNullOrBlank()) {
                ctaButton2?.apply {
                    text = ctaButton2Title
                    setOnClickListener { mListener?.onCTAButtonClicked(ctaButton2Url) }
                }
            } else {
                // Only one button: hide the second one and center the first
                ctaButton2?.visibility = View.GONE
                ctaButton1?.apply {
                    gravity = Gravity.CENTER
                    textAlignment = View.TEXT_ALIGNMENT_CENTER
                    // Reassigning layoutParams after zeroing the side margins makes the parent lay
                    // the button out again with the new margins.
                    val params = layoutParams as ViewGroup.MarginLayoutParams?
                    params?.let { it ->
                        it.leftMargin = 0
                        it.rightMargin = 0
                        layoutParams = it
                    }
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        backgroundImage ?: return

        if (!hasVideo) {
            // for image
            // Scale the bitmap to fit dialog layout
            view.post {
                val matrix = Matrix()
                backgroundImage?.let {
                    // FILL scales each axis independently. For example, a 400x800 bitmap in a
                    // 1000x1000 view is stretched by 2.5 horizontally and 1.25 vertically, so its
                    // aspect ratio is not kept.
                    matrix.setRectToRect(
                        RectF(0f, 0f, it.width.toFloat(), it.height.toFloat()),
                        RectF(0f, 0f, view.width.toFloat(), view.height.toFloat()),
                        Matrix.ScaleToFit.FILL
                    )
                    // Produces a new bitmap sized to the view. The original stays in
                    // backgroundImage until onDestroyView.
                    val scaledBitmap = Bitmap.createBitmap(
                        it,
                        0,
                        0,
                        it.width,
                        it.height,
                        matrix,
                        false
                    )
                    val scaledDrawable =
                        BitmapDrawable(context?.resources, scaledBitmap)
                    view.findViewById<ImageView>(R.id.backgroundImageView)
                        ?.setImageDrawable(scaledDrawable)
                }
            }
        }

        // setup coutdown timer
        setupCounterView(view)

        // Track impression
        if (promotionType == PromotionType.CAMPAIGN) {
            // This is reached only after the background check passes, so a dialog without an image
            // records no impression.
            ParseUtilities.trackPromotionCampaignImpression(
                promotionCampaignId,
                PromotionCampaignCounters.OVERLAY_PROMPT
            )
        }
    }

    /**
     * Setup timer for the counter
     *
     * @param view Layout view
     *
     */
    private fun setupCounterView(view: View) {
        expirationDate?.let { expiration ->
            // show time view only if expiration date is specified
            view.findViewById<LinearLayout>(R.id.timerView)?.visible()
            val daysTextView = view.findViewById<TextView>(R.id.daysTextView)
            val hoursTextView = view.findViewById<TextView>(R.id.hoursTextView)
            val minTextView = view.findViewById<TextView>(R.id.minutesTextView)
            val secTextView = view.findViewById<TextView>(R.id.secondsTextView)

            // The duration is the time left at this moment. If the date has already passed it is
            // negative, and CountDownTimer then goes straight to onFinish, which shows zeros.
            countDownTimer = object : CountDownTimer(
                expiration.time - System.currentTimeMillis(),
                TimeUnit.SECONDS.toMillis(1)
            ) {
                override fun onTick(millisUntilFinished: Long) {
                    val calendar = Calendar.getInstance()

                    calendar.time = Date(millisUntilFinished)
                    // Days are the whole total, while hours, minutes and seconds are remainders.
                    // For example, 90061000 ms gives 1 day, 1 hour, 1 minute and 1 second.
                    var noOfDays = TimeUnit.MILLISECONDS.toDays(millisUntilFinished).toInt()
                    var hours = (TimeUnit.MILLISECONDS.toHours(millisUntilFinished) % 24).toInt()
                    var minutes = (TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60).toInt()
                    var seconds = (TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60).toInt()

                    if (noOfDays < 0) {
                        // Expiration already passed: stop and show zeros
                        countDownTimer?.cancel()
                        noOfDays = 0
                        hours = 0
                        minutes = 0
                        seconds = 0
                    }

                    // Add prefix zero for single digit
                    daysTextView?.text = prefixZeroIfSingleDigit(noOfDays)
                    hoursTextView?.text = prefixZeroIfSingleDigit(hours)
                    minTextView?.text = prefixZeroIfSingleDigit(minutes)
                    secTextView?.text = prefixZeroIfSingleDigit(seconds)
                }

                /**
                 * When countdown timer ends, display the default as all zeros
                 *
                 */
                override fun onFinish() {
                    // Every field shows the shared double-zero string resource.
                    val zero = getString(CommonsR.string.double_zero)
                    daysTextView?.text = zero
                    hoursTextView?.text = zero
                    minTextView?.text = zero
                    secTextView?.text = zero
                }
            }
            // Ticks arrive once per second on the thread that created the timer, and each tick
            // rewrites all four text views.
            countDownTimer?.start()
        }
    }

    /**
     * Prefix zero to single to double digits
     *
     * @param number Any integer to prefix
     *
     * @return String Prefixed with zero if single digit else the number
     */
    fun prefixZeroIfSingleDigit(number: Int): String {
        // Any value below 10 gets the prefix: 7 becomes "07", while 12 stays "12".
        return if (number < 10) "0$number" else number.toString()
    }

    /**
     * Release the background bitmap
     */
    override fun onDestroyView() {
        // After this, a later onCreateView on the same instance finds no image and returns no
        // view.
        backgroundImage?.let {
            if (!it.isRecycled) it.recycle()
            backgroundImage = null
        }
        super.onDestroyView()
    }

    override fun onDestroy() {
        mListener = null
        // Cancelling stops further onTick calls that would write into the text views of the
        // destroyed view.
        countDownTimer?.cancel()
        countDownTimer = null
        super.onDestroy()
    }

    /**
     * Called on an existing instance but returns a new one, leaving the receiver's own fields
     * unchanged.
     */
    fun newInstance(
        mListener: PromotionOverlayDialogListener?,
        backgroundImage: Bitmap?,
        title: String?,
        subtitle: String?,
        bodyText: String?,
        textColor: String?,
        expirationDate: Date?,
        ctaButton1Title: String?,
        ctaButton1Color: Int?,
        ctaButton1Url: String?,
        ctaButton2Title: String?,
        ctaButton2Color: String?,
        ctaButton2Url: String?,
        promotionType: PromotionType,
        promotionCampaignId: String?
    ): PromotionOverlayPromptFragment {
        // The values are kept only in fields, so they last only as long as this object.
        return PromotionOverlayPromptFragment().apply {
            hasVideo = false
            this.mListener = mListener
            this.backgroundImage = backgroundImage
            this.title = title
            this.subtitle = subtitle
            this.bodyText = bodyText
            this.textColor = textColor
            this.expirationDate = expirationDate
            this.ctaButton1Title = ctaButton1Title
            this.ctaButton1Color = ctaButton1Color
            this.ctaButton1Url = ctaButton1Url
            this.ctaButton2Title = ctaButton2Title
            this.ctaButton2Color = ctaButton2Color
            this.ctaButton2Url = ctaButton2Url
            this.promotionType = promotionType
            this.promotionCampaignId = promotionCampaignId
        }
    }

    interface PromotionOverlayDialogListener {
        fun onVideoClicked(url: String?)
        /**
         * Receives the URL of the tapped button, which may be null for button 1 because its URL is
         * not checked.
         */
        fun onCTAButtonClicked(url: String?)
    }
}
