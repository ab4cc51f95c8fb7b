package com.fendebex.devices;

public final class R {
    private R() {
    }
}
