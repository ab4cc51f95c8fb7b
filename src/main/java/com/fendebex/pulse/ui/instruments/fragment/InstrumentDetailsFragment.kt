package com.fendebex.pulse.ui.instruments.fragment

/**
 * This is the page size, in items, for loading practice stats.
 */
private const val PRACTICE_STATS_PAGE_SIZE = 1000
