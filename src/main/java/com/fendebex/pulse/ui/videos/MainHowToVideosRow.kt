package com.fendebex.pulse.ui.videos

import androidx.annotation.DrawableRes

/** One device row of the how-to videos list; fragmentId is the interaction its tap reports. */
data class MainHowToVideosRow(val title: String, @DrawableRes val image: Int, val fragmentId: Int)
