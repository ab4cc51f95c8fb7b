package com.fendebex.devices.arch.syncable
