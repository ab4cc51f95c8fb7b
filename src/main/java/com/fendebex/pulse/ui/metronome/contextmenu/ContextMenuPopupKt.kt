package com.fendebex.pulse.ui.metronome.contextmenu
