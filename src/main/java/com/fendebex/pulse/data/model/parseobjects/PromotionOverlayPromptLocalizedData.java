/*
 * Read-only view of one localized text set for an overlay prompt: a locale, title, subtitle, body
 * and up to two call-to-action buttons, each with a title and a URL string, plus a link back to
 * its prompt. Each getter reads the matching string field directly.
 */
package com.fendebex.pulse.data.model.parseobjects;

import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName("PromotionOverlayPromptLocalizedData")
public class PromotionOverlayPromptLocalizedData extends ParseObject {

    public PromotionOverlayPromptLocalizedData() {
    }

    public String getLocale() { return getString("locale"); }

    public PromotionOverlayPrompt getOverlayPrompt() {
        // The cast relies on Parse creating the linked object as a PromotionOverlayPrompt.
        return (PromotionOverlayPrompt)getParseObject("overlayPrompt");
    }

    public String getTitle() { return getString("title"); }

    public String getSubtitle()  { return getString("subtitle"); }

    public String getBodyText()  { return getString("bodyText"); }

    public String getCtaButtonTitle1() { return getString("ctaButtonTitle1"); }

    public String getCtaButtonURLString1() { return getString("ctaButtonURLString1"); }

    public String getCtaButtonTitle2() { return getString("ctaButtonTitle2"); }

    public String getCtaButtonURLString2() { return getString("ctaButtonURLString2"); }

}
