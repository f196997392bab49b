/*
 * Unsigned SML integer whose getVal casts the inherited value to short.
 */
package org.obmetec.jsml.structures;

/** Unsigned integer (nominal 8 bit). */
public class Unsigned8 extends SMLInteger
{
  @Override
  boolean isSigned()
  {
    return false;
  }

  public short getVal()
  {
    return (short) value;
  }
}
