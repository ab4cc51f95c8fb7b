package com.fendebex.pulse.utilities.deeplink

import com.fendebex.pulse.data.model.parseobjects.Setlist
import com.fendebex.pulse.data.model.parseobjects.Song

/**
 * Callbacks for the outcomes of handling an incoming dynamic link. Every argument may be null.
 */
interface HandleDynamicLinkListener {

    fun handleSubscribePlusLink(discountGroupId: String?)
    fun onHandleLinkLibrarySongSuccess(song: Song?)
    fun onHandleLinkLibrarySetlistSuccess(setlist: Setlist?)
    fun onLibraryFull(
        type: DeepLinkTypes?
    )

    /** Any other link type; hosts that don't route it ignore it. */
    fun handleOpenLink(type: DeepLinkTypes?) {}
}
