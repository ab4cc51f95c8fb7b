package com.fendebex.analytics;

public final class R {
  private R() {
  }
}
