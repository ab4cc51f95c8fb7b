/*
 * Holds a promotion overlay prompt from Parse and loads what is needed to show it.
 * retrieveRequiredData fetches the object if needed, then asks PromotionManager for localized data
 * with this object as the listener. onPromotionLocalizedDataLoaded stores that data and reports to
 * the saved listener either a PromotionOverlayPromptLoadedData or null, depending on
 * containsRequiredData. Promotion type and campaign fields are only passed along in that result,
 * so they need to be set before loading finishes. The background image is decoded from a bundled
 * drawable on each request.
 */
package com.fendebex.pulse.data.model.parseobjects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.parse.GetCallback;
import com.parse.ParseClassName;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.fendebex.commons.util.BitmapUtils;
import com.fendebex.commons.util.SbLog;
import com.fendebex.pulse.R;
import com.fendebex.pulse.data.model.pojos.PromotionOverlayPromptLoadedData;
import com.fendebex.pulse.data.model.pojos.PromotionType;
import com.fendebex.pulse.utilities.marketing.PromotionManager;

import java.util.Date;

@ParseClassName("PromotionOverlayPrompt")
public class PromotionOverlayPrompt extends ParseObject implements PromotionManager.LoadPromotionOverlayPromptLocalizedDataListener {

    public static final String TAG = "PromotionOverlayPrompt";

    /**
     * Set by retrieveRequiredData and called when localized data arrives; a later call replaces
     * it, so only the most recent listener is told.
     */
    private PromotionManager.LoadPromotionListener mListener = null;

    private ParseFile backgroundImageFile = null;
    /**
     * Null until onPromotionLocalizedDataLoaded runs or setLocalizedData is called.
     */
    private PromotionOverlayPromptLocalizedData localizedData = null;
    private Bitmap backgroundImage = null;

    /**
     * Stays UNKNOWN, with null campaign fields, until setPromotionTypeAndCampaignData is called.
     */
    private PromotionType promotionType = PromotionType.UNKNOWN;
    private String promotionCampaignId = null;
    private String promotionCampaignName = null;

    /*
     * ##########
     * Lifecycle
     * ##########
     */
    public PromotionOverlayPrompt() {
    }

    /*
     * ###############
     * Getters/Setters
     * ###############
     */
    // will return null if data was not loaded yet
    public PromotionOverlayPromptLocalizedData getLocalizedData() {
        return localizedData;
    }

    // decodes the bundled promotion image
    public Bitmap getBackgroundImage(Context context) {
        return retrieveBackgroundImageFromLocal(context);
    }

    public Date getExpirationDate() {
        return getDate("expirationDate");
    }

    public String getTextColorHexString() {
        return getString("textColor");
    }

    public PromotionType getPromotionType() {
        return promotionType;
    }

    public String getPromotionCampaignId() {
        return promotionCampaignId;
    }

    public void setLocalizedData(PromotionOverlayPromptLocalizedData localizedData) {
        this.localizedData = localizedData;
    }

    public void setPromotionTypeAndCampaignData(PromotionType type, String campaignId, String campaignName) {
        promotionType = type;
        promotionCampaignId = campaignId;
        promotionCampaignName = campaignName;
    }

    /*
     * #############
     * Loading Logic
     * #############
     */
    // Fetches the object if needed, then loads its localized data
    public void retrieveRequiredData(PromotionManager.LoadPromotionListener listener) {
        mListener = listener;

        // When the fetch fails, only an error is logged and the listener is never called, so
        // callers should not wait on a callback in that case.
        this.fetchIfNeededInBackground((GetCallback<ParseObject>) (object, e) -> {
                if (e == null && object != null) {
                    retrieveLocalizedData();
                } else {
                    SbLog.loge(TAG, "Could not fetch promotion overlay prompt in background");
                }
            });
    }

    private void retrieveBackgroundImage() {
        // The file reference is looked up once and cached; an IllegalStateException from
        // getParseFile is logged and leaves it null.
        if (backgroundImageFile == null) {
            try {
                backgroundImageFile = getParseFile("backgroundImageFile");
            } catch (IllegalStateException e) {
                SbLog.loge(TAG, e);
            }
        }

        if (backgroundImageFile == null) {
            SbLog.log(TAG,"backgroundImageFile is null");
            return;
        }

        byte[] data = null;
        try {
            // getData downloads the bytes and blocks the calling thread; a ParseException is
            // reported only when it has a message, and data stays null.
            data = backgroundImageFile.getData();
        } catch (ParseException e) {
            if (e.getMessage() != null) {
                SbLog.logToCloudNonFatalIssue(TAG, e.getMessage());
            }
        }

        if (data == null) {
            SbLog.log(TAG, "bitmap data is null");
            return;
        } else {
            SbLog.log(TAG, "bitmap data size: ${data.size}; data: $data");
        }

        // convert into Bitmap
        try {
            // decodeByteArray returns null for bytes it cannot decode, so backgroundImage can stay
            // null without any exception.
            backgroundImage = BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (ArrayIndexOutOfBoundsException e) {
            SbLog.logToCloudNonFatalIssue(TAG, e.toString());
        }
    }

    private Bitmap retrieveBackgroundImageFromLocal(Context context) {
        // Decodes a sampled bitmap from the bundled resource on each call and overwrites whatever
        // backgroundImage held before.
        backgroundImage = BitmapUtils.INSTANCE.decodeSampledBitmapFromResource(
            context.getResources(),
            R.drawable.april_promo);

        return backgroundImage;
    }

    private void retrieveLocalizedData() {
        // This object is both the prompt and the listener, so the result comes back through
        // onPromotionLocalizedDataLoaded.
        PromotionManager.INSTANCE.retrieveLocalizedDataUsingCurrentLocaleWithFallback(this, this);
    }

    /*
     * ###########
     * Delegations
     * ###########
     */
    @Override
    public void onPromotionLocalizedDataLoaded(PromotionOverlayPromptLocalizedData data) {
        localizedData = data;

        // With no listener the data is still stored, but no one is told.
        if (mListener != null) {
            if (containsRequiredData()) {
                PromotionOverlayPromptLoadedData promotionOverlayPromptLoadedData = new PromotionOverlayPromptLoadedData(this, promotionType, promotionCampaignId, promotionCampaignName);
                mListener.onPromotionLoaded(promotionOverlayPromptLoadedData);
            } else {
                mListener.onPromotionLoaded(null);
            }
        }
    }

    /**
     * Requires a title, a first button title and a first button URL. The second button is
     * optional, but its title and URL must both be present or both be absent; for example, a
     * second title with no second URL returns false.
     */
    private boolean containsRequiredData() {
        if (localizedData == null) {
            return false;
        }

        if (
            localizedData.getTitle() == null ||
            localizedData.getCtaButtonTitle1() == null ||
            localizedData.getCtaButtonURLString1() == null
            ) {
            return false;
        }

        if (
            localizedData.getCtaButtonTitle2() != null &&
                localizedData.getCtaButtonURLString2() == null) {
            return false;
        }

        if (localizedData.getCtaButtonURLString2() != null &&
            localizedData.getCtaButtonTitle2() == null) {
            return false;
        }

        return true;
    }

}
