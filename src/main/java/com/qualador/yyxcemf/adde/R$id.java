/*
 * Holds 113 int fields, each named resId followed by the very number it is set to; for example
 * resId2131230991 holds 2131230991. The fields are blank finals filled in by the static block, not
 * compile-time constants. So any class that reads one first loads and initializes R$id, and the
 * values cannot appear as switch case labels. With only a private constructor, the static fields
 * are the class's sole use.
 */
package com.qualador.yyxcemf.adde;

public final class R$id {
  /**
   * Private, so R$id is never instantiated and serves only as a holder of static ints.
   */
  private R$id() {}

  static {
    // These assignments come before the declarations. Java allows this because a blank final named
    // on the left of an assignment is not a forbidden forward reference. Each field must be
    // assigned exactly once in this block, so dropping or doubling a line fails to compile. Each
    // line stores a literal, so their order has no effect on the values.
    resId2131230991 = 2131230991;
    resId2131231274 = 2131231274;
    resId2131230993 = 2131230993;
    resId2131231278 = 2131231278;
    resId2131230994 = 2131230994;
    resId2131231290 = 2131231290;
    resId2131231024 = 2131231024;
    resId2131231295 = 2131231295;
    resId2131231025 = 2131231025;
    resId2131231297 = 2131231297;
    resId2131231026 = 2131231026;
    resId2131231316 = 2131231316;
    resId2131231028 = 2131231028;
    resId2131231317 = 2131231317;
    resId2131231032 = 2131231032;
    resId2131231401 = 2131231401;
    resId2131231055 = 2131231055;
    resId2131231408 = 2131231408;
    resId2131231057 = 2131231057;
    resId2131231437 = 2131231437;
    resId2131231058 = 2131231058;
    resId2131231444 = 2131231444;
    resId2131231059 = 2131231059;
    resId2131231445 = 2131231445;
    resId2131231060 = 2131231060;
    resId2131231449 = 2131231449;
    resId2131231075 = 2131231075;
    resId2131231451 = 2131231451;
    resId2131231157 = 2131231157;
    resId2131231459 = 2131231459;
    resId2131231186 = 2131231186;
    resId2131231464 = 2131231464;
    resId2131231190 = 2131231190;
    resId2131231472 = 2131231472;
    resId2131231191 = 2131231191;
    resId2131231473 = 2131231473;
    resId2131231192 = 2131231192;
    resId2131231475 = 2131231475;
    resId2131231193 = 2131231193;
    resId2131231476 = 2131231476;
    resId2131231194 = 2131231194;
    resId2131231477 = 2131231477;
    resId2131231195 = 2131231195;
    resId2131231479 = 2131231479;
    resId2131231198 = 2131231198;
    resId2131231480 = 2131231480;
    resId2131231199 = 2131231199;
    resId2131231483 = 2131231483;
    resId2131231200 = 2131231200;
    resId2131231485 = 2131231485;
    resId2131231201 = 2131231201;
    resId2131231487 = 2131231487;
    resId2131230797 = 2131230797;
    resId2131231202 = 2131231202;
    resId2131231488 = 2131231488;
    resId2131230798 = 2131230798;
    resId2131231203 = 2131231203;
    resId2131231490 = 2131231490;
    resId2131230813 = 2131230813;
    resId2131231206 = 2131231206;
    resId2131231492 = 2131231492;
    resId2131230814 = 2131230814;
    resId2131231207 = 2131231207;
    resId2131231506 = 2131231506;
    resId2131230815 = 2131230815;
    resId2131231208 = 2131231208;
    resId2131231507 = 2131231507;
    resId2131230834 = 2131230834;
    resId2131231210 = 2131231210;
    resId2131231509 = 2131231509;
    resId2131230862 = 2131230862;
    resId2131231211 = 2131231211;
    resId2131231510 = 2131231510;
    resId2131230865 = 2131230865;
    resId2131231213 = 2131231213;
    resId2131231517 = 2131231517;
    resId2131230870 = 2131230870;
    resId2131231214 = 2131231214;
    resId2131231526 = 2131231526;
    resId2131230881 = 2131230881;
    resId2131231216 = 2131231216;
    resId2131230882 = 2131230882;
    resId2131231217 = 2131231217;
    resId2131230886 = 2131230886;
    resId2131231218 = 2131231218;
    resId2131230922 = 2131230922;
    resId2131231219 = 2131231219;
    resId2131230933 = 2131230933;
    resId2131231220 = 2131231220;
    resId2131230939 = 2131230939;
    resId2131231222 = 2131231222;
    resId2131230953 = 2131230953;
    resId2131231223 = 2131231223;
    resId2131230954 = 2131230954;
    resId2131231256 = 2131231256;
    resId2131230960 = 2131230960;
    resId2131231257 = 2131231257;
    resId2131230963 = 2131230963;
    resId2131231258 = 2131231258;
    resId2131230984 = 2131230984;
    resId2131231262 = 2131231262;
    resId2131230985 = 2131230985;
    resId2131231266 = 2131231266;
    resId2131230986 = 2131230986;
    resId2131231267 = 2131231267;
    resId2131230987 = 2131230987;
    resId2131231268 = 2131231268;
    resId2131230988 = 2131230988;
    resId2131231271 = 2131231271;
    resId2131230989 = 2131230989;
    resId2131231272 = 2131231272;
    resId2131230990 = 2131230990;
    // The largest value here, 2131231526, is below Integer.MAX_VALUE of 2147483647, so every
    // literal fits in an int without a long suffix.
    resId2131231273 = 2131231273;
  }

  /**
   * Declared without an initializer so the static block gives the value. An initializer here
   * alongside the assignment there would be a compile error.
   */
  public static final int resId2131230991;

  public static final int resId2131231274;

  public static final int resId2131230993;

  public static final int resId2131231278;

  public static final int resId2131230994;

  public static final int resId2131231290;

  public static final int resId2131231024;

  public static final int resId2131231295;

  public static final int resId2131231025;

  public static final int resId2131231297;

  public static final int resId2131231026;

  public static final int resId2131231316;

  public static final int resId2131231028;

  public static final int resId2131231317;

  public static final int resId2131231032;

  public static final int resId2131231401;

  public static final int resId2131231055;

  public static final int resId2131231408;

  public static final int resId2131231057;

  public static final int resId2131231437;

  public static final int resId2131231058;

  public static final int resId2131231444;

  public static final int resId2131231059;

  public static final int resId2131231445;

  public static final int resId2131231060;

  public static final int resId2131231449;

  public static final int resId2131231075;

  public static final int resId2131231451;

  public static final int resId2131231157;

  public static final int resId2131231459;

  public static final int resId2131231186;

  public static final int resId2131231464;

  public static final int resId2131231190;

  public static final int resId2131231472;

  public static final int resId2131231191;

  public static final int resId2131231473;

  public static final int resId2131231192;

  public static final int resId2131231475;

  public static final int resId2131231193;

  public static final int resId2131231476;

  public static final int resId2131231194;

  public static final int resId2131231477;

  public static final int resId2131231195;

  public static final int resId2131231479;

  public static final int resId2131231198;

  public static final int resId2131231480;

  public static final int resId2131231199;

  public static final int resId2131231483;

  public static final int resId2131231200;

  public static final int resId2131231485;

  public static final int resId2131231201;

  public static final int resId2131231487;

  public static final int resId2131230797;

  public static final int resId2131231202;

  public static final int resId2131231488;

  public static final int resId2131230798;

  public static final int resId2131231203;

  public static final int resId2131231490;

  public static final int resId2131230813;

  public static final int resId2131231206;

  public static final int resId2131231492;

  public static final int resId2131230814;

  public static final int resId2131231207;

  public static final int resId2131231506;

  public static final int resId2131230815;

  public static final int resId2131231208;

  public static final int resId2131231507;

  public static final int resId2131230834;

  public static final int resId2131231210;

  public static final int resId2131231509;

  public static final int resId2131230862;

  public static final int resId2131231211;

  public static final int resId2131231510;

  public static final int resId2131230865;

  public static final int resId2131231213;

  public static final int resId2131231517;

  public static final int resId2131230870;

  public static final int resId2131231214;

  public static final int resId2131231526;

  public static final int resId2131230881;

  public static final int resId2131231216;

  public static final int resId2131230882;

  public static final int resId2131231217;

  public static final int resId2131230886;

  public static final int resId2131231218;

  public static final int resId2131230922;

  public static final int resId2131231219;

  public static final int resId2131230933;

  public static final int resId2131231220;

  public static final int resId2131230939;

  public static final int resId2131231222;

  public static final int resId2131230953;

  public static final int resId2131231223;

  public static final int resId2131230954;

  public static final int resId2131231256;

  public static final int resId2131230960;

  public static final int resId2131231257;

  public static final int resId2131230963;

  public static final int resId2131231258;

  public static final int resId2131230984;

  public static final int resId2131231262;

  public static final int resId2131230985;

  public static final int resId2131231266;

  public static final int resId2131230986;

  public static final int resId2131231267;

  public static final int resId2131230987;

  public static final int resId2131231268;

  public static final int resId2131230988;

  public static final int resId2131231271;

  public static final int resId2131230989;

  public static final int resId2131231272;

  public static final int resId2131230990;

  /**
   * Last of the 113 fields; adding an id needs both a declaration here and exactly one assignment
   * in the static block.
   */
  public static final int resId2131231273;
}
