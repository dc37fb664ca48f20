/*
 * Declares no members; the private constructor blocks instantiation.
 */
package com.qualador.yyxcemf.adde;

public final class R$xml {
  private R$xml() {}
}
