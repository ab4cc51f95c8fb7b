package com.fendebex.pulse.services

// Route callback that does no extra work.
internal val metronomeModeToDeviceRoute: suspend () -> Unit = { }
