/*
 * Unsigned SML integer whose getVal returns the inherited value cast to int.
 */
package org.obmetec.jsml.structures;

/** Unsigned integer (nominal 32 bit). */
public class Unsigned32 extends SMLInteger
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
