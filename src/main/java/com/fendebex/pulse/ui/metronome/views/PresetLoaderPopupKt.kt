package com.fendebex.pulse.ui.metronome.views
