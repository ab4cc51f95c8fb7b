/*
 * Provides three list-item lambdas for the magnetic tuner detail screen. Each one shows a
 * localized title and detail text through MagneticTunerDescription. Because each is an extension
 * on LazyItemScope, it can be passed directly as the content of an item in a lazy list.
 */
package com.fendebex.home.ui.details.accessory.compose

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.fendebex.commons.R as CR

/**
 * Holds the `@Composable` list item lambdas of the magnetic tuner detail screen as singletons.
 */
internal object MagneticTunerDetailScreenSingletons {

    /**
     * This item has no spacer above it, so it can open the list flush with the top.
     */
    internal val tuneWithPrecisionItem: @Composable LazyItemScope.() -> Unit =
        @Composable {
            MagneticTunerDescription(
                stringResource(id = CR.string.FIRST_STEPS_TITLE_4),
                stringResource(id = CR.string.MAGNETIC_TUNE_WITH_PRECISON_DETAIL)
            )
        }

    internal val mountsThreePackItem: @Composable LazyItemScope.() -> Unit =
        @Composable {
            // This 72 dp gap separates this section from the item before it. tuningClipItem uses
            // the same gap, so changing one without the other makes the sections unevenly spaced.
            Spacer(Modifier.height(72.dp))

            MagneticTunerDescription(
                stringResource(id = CR.string.MAGNETIC_TUNER_MOUNTS_THREE_PACK),
                stringResource(id = CR.string.MAGNETIC_TUNER_MOUNTS_THREE_PACK_DETAIL)
            )
        }

    internal val tuningClipItem: @Composable LazyItemScope.() -> Unit =
        @Composable {
            // Same 72 dp gap as mountsThreePackItem, placed above this section.
            Spacer(Modifier.height(72.dp))

            MagneticTunerDescription(
                stringResource(id = CR.string.MAGNETIC_TUNING_CLIP),
                stringResource(id = CR.string.MAGNETIC_TUNING_CLIP_DETAIL)
            )
        }
}
