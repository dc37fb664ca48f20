/*
 * Holds six attribute int values in one static array, in declared order; instances are blocked.
 */
package com.qualador.yyxcemf.adde;

public final class R$styleable {
  public static final int[] attributeIds = new int[] {
    2130903133, 
    2130903457, 
    2130903604, 
    2130904188, 
    2130904350, 
    2130904355
  };

  private R$styleable() {}
}
