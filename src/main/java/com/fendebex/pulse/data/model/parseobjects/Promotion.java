/*
 * Parse object for a promotion whose only accessor returns its linked overlay prompt, cast to
 * PromotionOverlayPrompt.
 */
package com.fendebex.pulse.data.model.parseobjects;

import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName("Promotion")
public class Promotion extends ParseObject {

    public Promotion() {
    }

    public PromotionOverlayPrompt getOverlayPrompt() {
        return (PromotionOverlayPrompt)getParseObject("overlayPrompt");
    }

}
