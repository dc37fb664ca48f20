/*
 * Declares no members; the private constructor blocks instantiation.
 */
package com.qualador.yyxcemf.adde;

public final class R$animator {
  private R$animator() {}
}
