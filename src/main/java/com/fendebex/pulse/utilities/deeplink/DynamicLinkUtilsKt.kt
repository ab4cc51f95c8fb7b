package com.fendebex.pulse.utilities.deeplink
