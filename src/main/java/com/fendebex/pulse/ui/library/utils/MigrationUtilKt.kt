package com.fendebex.pulse.ui.library.utils
