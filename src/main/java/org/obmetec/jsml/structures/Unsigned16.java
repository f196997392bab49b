/*
 * Unsigned SML integer whose getVal casts the inherited value to int.
 */
package org.obmetec.jsml.structures;

/** Unsigned integer (nominal 16 bit). */
public class Unsigned16 extends SMLInteger
{
  @Override
  boolean isSigned()
  {
    return false;
  }

  public int getVal()
  {
    return (int) value;
  }
}
