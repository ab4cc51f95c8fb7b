package com.fendebex.fonts;

/** Font Resources */
public final class R {
  private R() {}

  public static final class font {
    private font() {}

    public static int inter_bold = 0x7f090002;
    public static int inter_medium = 0x7f090003;
    public static int inter_regular = 0x7f090004;
    public static int inter_semibold = 0x7f090005;
    public static int inter_w400 = 0x7f090006;
    public static int inter_w500 = 0x7f090007;
    public static int inter_w600 = 0x7f090008;
    public static int inter_w700 = 0x7f090009;
    public static int merriweather_bold = 0x7f09000a;
    public static int merriweather_regular = 0x7f09000b;
    public static int merriweather_w700 = 0x7f09000c;
  }
}
