/*
 * Stateless helpers that take the first folding feature from a window layout and sort it into a
 * posture. classifyPosture tests tabletop, then book, then flat. So a half-opened hinge is named
 * by its orientation, a flat one becomes FLAT_WITH_FOLD, and null or any other state gives NONE.
 * Each predicate returns false for null.
 */
package com.fendebex.pulse.utilities.foldables

import androidx.window.layout.FoldingFeature
import androidx.window.layout.WindowLayoutInfo

object FoldableWindowInfoHelper {

    enum class Posture { NONE, FLAT_WITH_FOLD, TABLETOP, BOOK }

    fun getFoldingFeature(info: WindowLayoutInfo?): FoldingFeature? {
        // Gives null when info is null or has no FoldingFeature; when there are several, only the
        // first in list order is used.
        return info?.displayFeatures
            ?.filterIsInstance<FoldingFeature>()
            ?.firstOrNull()
    }

    fun isSeparating(foldingFeature: FoldingFeature?): Boolean =
        foldingFeature?.isSeparating == true

    fun isTabletop(foldingFeature: FoldingFeature?): Boolean =
        foldingFeature?.state == FoldingFeature.State.HALF_OPENED &&
            foldingFeature.orientation == FoldingFeature.Orientation.HORIZONTAL

    fun isBook(foldingFeature: FoldingFeature?): Boolean =
        foldingFeature?.state == FoldingFeature.State.HALF_OPENED &&
            foldingFeature.orientation == FoldingFeature.Orientation.VERTICAL

    fun isFlatWithFold(foldingFeature: FoldingFeature?): Boolean =
        foldingFeature?.state == FoldingFeature.State.FLAT

    fun classifyPosture(foldingFeature: FoldingFeature?): Posture {
        if (foldingFeature == null) return Posture.NONE
        return when {
            isTabletop(foldingFeature) -> Posture.TABLETOP
            isBook(foldingFeature) -> Posture.BOOK
            isFlatWithFold(foldingFeature) -> Posture.FLAT_WITH_FOLD
            else -> Posture.NONE
        }
    }
}
